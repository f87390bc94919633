package oracle.dbtools.extension.mdb.command;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

/**
 * The ids of the mdb command, its subcommands and options; each is also its help key in Help.
 */
public enum MDBSymbols implements Id {
    MDB,
    LIST,
    COPY,
    FILE,
    TABLES,
    VIEWS,
    TABLE,
    PREFIX,
    MODE
}
