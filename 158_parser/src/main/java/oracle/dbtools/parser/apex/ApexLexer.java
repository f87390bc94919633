/*
 * Deprecated Lexer subclass that keeps the old entry points and forwards every parse and doParse
 * call to ApexLexer1 with the same arguments, so both give the same token lists.
 */
package oracle.dbtools.parser.apex;

import java.util.List;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;

/**
 * @deprecated Use {@link ApexLexer1#parse(String)} directly.
 */
@Deprecated
public final class ApexLexer extends Lexer {

  public static List<LexerToken> parse(final String input) {
    return ApexLexer1.parse(input);
  }

  public static List<LexerToken> parse(final String input,
      final boolean includeCommentsAndWhitespace) {
    return ApexLexer1.parse(input, includeCommentsAndWhitespace);
  }

  @Override
  public List<LexerToken> doParse(final String input) {
    return ApexLexer1.parse(input);
  }

}
