package oracle.dbtools.parser.antlr;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;

/**
 * Placeholder adapter from generated ANTLR tokens to Oracle Lightweight SQL Parser tokens.
 */
public final class AntlrLexerAdapter {

  public static List<LexerToken> convert(String input) {
    List<LexerToken> result = new ArrayList<>();
    return result;
  }
}
