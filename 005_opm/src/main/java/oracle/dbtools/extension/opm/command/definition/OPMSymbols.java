package oracle.dbtools.extension.opm.command.definition;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

/**
   * OPM symbol definitions for the parser system
   * 
   * This enum defines all the symbols (keywords, options, types) used by the OPM extension.
   */
public enum OPMSymbols implements Id {
    /**
     * Entries are used as parser ids and compared by identity, so they must not be duplicated or
     * renamed casually.
     */
    OPM,
    SEARCH,
    LIST,
    INSTALL,
    METADATA,
    NAME,
    VERSION,
    DEBUG,
    VERBOSE,
    /**
     * Grammar rule ids for search and metadata, whose arguments are parsed as literal text.
     */
    SEARCH_RULE,
    METADATA_RULE
}
