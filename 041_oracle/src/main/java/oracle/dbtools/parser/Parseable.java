package oracle.dbtools.parser;

import java.util.List;

/**
 * A parser that gives the parse tree of a token list.
 */
public interface Parseable {
    ParseNode parse(List<LexerToken> tokens);
}
