package oracle.dbtools.parser;

/**
 * The kinds of {@link LexerToken}.
 */
public enum Token {
    IDENTIFIER, DIGITS, QUOTED_STRING, DQUOTED_STRING, BQUOTED_STRING, OPERATION, WS, COMMENT, LINE_COMMENT,
    INCOMPLETE, UNKNOWN,
    /** A command of the command line (the lexer itself does not tell them apart). */
    DBTOOLS_COMMAND
}
