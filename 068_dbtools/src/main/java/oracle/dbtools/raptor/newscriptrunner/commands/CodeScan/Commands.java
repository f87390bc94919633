package oracle.dbtools.raptor.newscriptrunner.commands.CodeScan;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

/**
 * The command the codescan extension handles.
 */
public enum Commands implements Id {
    CODESCAN;
}
