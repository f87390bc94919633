/*
 * Single-pass hand-written lexer that turns APEX definition text into LexerTokens carrying start
 * and end offsets. lex walks the string with one position and one pending key. When ':' follows an
 * identifier, that identifier becomes the key, and opaqueValueEnd may cut the next value into one
 * HTML_CODE token for HTML, JavaScript, CSS or static-value keys. Other branches find help blocks,
 * comments, URLs, fenced and quoted strings, substitutions, decimals and identifiers, each through
 * a helper that returns an end offset or -1. Every token passes through add, which drops
 * whitespace and comments unless they are requested.
 */
package oracle.dbtools.parser.apex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;

public final class ApexLexer1 extends Lexer {

  /**
   * Keys whose value htmlEnd cuts out as one HTML_CODE token.
   */
  private static final Set<String> HTML_VALUES = Set.of("additionalText", "headerText", "htmlCode",
      "htmlExpression", "linkText", "postText");

  /**
   * Keys whose unquoted value runs to the end of the line as JavaScript.
   */
  private static final Set<String> JAVA_SCRIPT_VALUES =
      Set.of("javaScriptExpression", "jsCode", "jsExpression");

  /**
   * Keys whose unquoted value is taken as opaque text up to the line end.
   */
  private static final Set<String> OPAQUE_LINE_VALUES = Set.of("inline", "cssStyling",
      "staticValues");

  /**
   * Keys whose value may start after whitespace following the colon; the whitespace branch of lex
   * then takes the whitespace and the value together as one HTML_CODE token.
   */
  private static final Set<String> LEADING_WHITESPACE_OPAQUE_VALUES = Set.of("javaScriptExpression",
      "jsCode", "jsExpression", "executeWhenPageLoads", "staticValues");

  /**
   * Condition names containing =, !, < or >; conditionValueEnd keeps each one as a single
   * IDENTIFIER instead of splitting it at those characters.
   */
  private static final Set<String> CONDITION_VALUES = Set.of("request=Value", "itemColumn=value",
      "itemColumn!=value", "itemColumn>value", "itemColumn>=value", "itemColumn<value",
      "itemColumn<=value", "itemColumnIsNull", "itemColumnIsNotNull", "itemColumnIsInList",
      "itemColumnIsNotInList", "item=value", "item!=value", "item>value", "item>=value",
      "item<value", "item<=value", "itemIsNull", "itemIsNotNull", "itemIsInList",
      "itemIsNotInList");

  public static List<LexerToken> parse(final String input) {
    return parse(input, false);
  }

  public static List<LexerToken> parse(final String input,
      final boolean includeCommentsAndWhitespace) {
    // A fresh instance per call; lex keeps all of its state in locals.
    return new ApexLexer1().lex(input, includeCommentsAndWhitespace);
  }

  @Override
  public List<LexerToken> doParse(final String input) {
    return parse(input);
  }

  @Override
  public List<LexerToken> doParse(final String input, final boolean includeCommentsAndWhitespace) {
    return parse(input, includeCommentsAndWhitespace);
  }

  private List<LexerToken> lex(final String input,
      final boolean includeCommentsAndWhitespace) {
    final List<LexerToken> result = new ArrayList<>();

    int pos = 0;
    // Key taken from the identifier before the last ':'. Whitespace, comments, plain identifiers
    // and '@' leave it in place, and the other value branches clear it, so it only shapes the
    // value right after the colon.
    String nextValueKey = null;
    while (pos < input.length()) {
      // "help" in any case, at the start or after whitespace, followed by optional whitespace and
      // '{' opens a help block. Everything up to its matching '}' becomes one WS token, dropped
      // unless whitespace is requested. "helper {" does not qualify because 'e' follows "help".
      if (startsWithIgnoreCase(input, pos, "help") && isHelpBlockStart(input, pos)) {
        final int end = closingBrace(input, pos + "help".length());
        add(result, input, pos, end, Token.WS, includeCommentsAndWhitespace);
        pos = end;
        nextValueKey = null;
        continue;
      }

      final char c = input.charAt(pos);

      if (isWhitespace(c)) {
        // The value must be unquoted, must not open a ``` fence, and must end past its first
        // non-whitespace character. For "jsCode:  alert(1)\n" the token is "  alert(1)", leading
        // spaces included, ending before the newline.
        if (nextValueKey != null && LEADING_WHITESPACE_OPAQUE_VALUES.contains(nextValueKey)
            && hasUnquotedValue(input, pos)
            && !startsWith(input, nextNonWhitespace(input, pos), "```")
            && opaqueValueEnd(input, pos, nextValueKey) > nextNonWhitespace(input, pos)) {
          final int end = opaqueValueEnd(input, pos, nextValueKey);
          add(result, input, pos, end, Token.HTML_CODE, includeCommentsAndWhitespace);
          pos = end;
          nextValueKey = null;
          continue;
        }
        // Ordinary whitespace gives one WS token per character and keeps nextValueKey, so a key
        // survives the spaces between ':' and its value.
        add(result, input, pos, pos + 1, Token.WS, includeCommentsAndWhitespace);
        pos++;
      } else if (startsWith(input, pos, "//")) {
        final int end = lineEnd(input, pos);
        add(result, input, pos, end, Token.LINE_COMMENT, includeCommentsAndWhitespace);
        pos = end;
      } else if (startsWith(input, pos, "/*") && input.indexOf("*/", pos + 2) >= 0) {
        final int end = input.indexOf("*/", pos + 2);
        add(result, input, pos, end + 2, Token.COMMENT, includeCommentsAndWhitespace);
        pos = end + 2;
      } else if (startsWithIgnoreCase(input, pos, "http://")
          || startsWithIgnoreCase(input, pos, "https://")) {
        final int end = plainValueEnd(input, pos);
        add(result, input, pos, end, Token.IDENTIFIER, includeCommentsAndWhitespace);
        pos = end;
        nextValueKey = null;
      } else if (startsWithIgnoreCase(input, pos, "javascript:")) {
        final int end = lineEnd(input, pos);
        add(result, input, pos, end, Token.HTML_CODE, includeCommentsAndWhitespace);
        pos = end;
        nextValueKey = null;
      } else if (startsWith(input, pos, "```")) {
        // An unclosed fence runs to the end of input.
        int end = input.indexOf("```", pos + 3);
        end = end >= 0 ? end + 3 : input.length();
        add(result, input, pos, end, Token.QUOTED_STRING, includeCommentsAndWhitespace);
        pos = end;
        nextValueKey = null;
      } else if (c == '\'' || c == '"') {
        // quotedEnd returns pos + 1 when no closing quote is found on the same line, so a lone
        // quote becomes a one-character UNKNOWN token. Single- and double-quoted strings both get
        // DQUOTED_STRING.
        final int end = quotedEnd(input, pos, c);
        final Token type = end == pos + 1 ? Token.UNKNOWN : Token.DQUOTED_STRING;
        add(result, input, pos, end, type, includeCommentsAndWhitespace);
        pos = end;
        nextValueKey = null;
      } else {
        // Tried before every other character class, so a pending key such as htmlCode claims text
        // that would otherwise split into operations and identifiers; with no key this is -1.
        final int valueEnd = opaqueValueEnd(input, pos, nextValueKey);
        if (valueEnd > pos) {
          add(result, input, pos, valueEnd, Token.HTML_CODE, includeCommentsAndWhitespace);
          pos = valueEnd;
          nextValueKey = null;
          continue;
        }

        // For "htmlCode: <b>x</b>" the colon makes htmlCode the key, the space keeps it, and at
        // '<' the branch above yields one HTML_CODE token "<b>x</b>".
        if (isOperation(c)) {
          final String previousIdentifier = c == ':' ? lastIdentifier(result) : null;
          add(result, input, pos, pos + 1, Token.OPERATION, includeCommentsAndWhitespace);
          if (c == ':') {
            nextValueKey = previousIdentifier;
          } else if (c != '@') {
            nextValueKey = null;
          }
          pos++;
          continue;
        }

        // Condition names and & or # substitutions are checked here so that each stays one
        // IDENTIFIER.
        final int specialEnd = specialIdentifierEnd(input, pos);
        if (specialEnd > pos) {
          add(result, input, pos, specialEnd, Token.IDENTIFIER, includeCommentsAndWhitespace);
          pos = specialEnd;
          nextValueKey = null;
          continue;
        }

        // Decimals come before identifiers because '.' continues an identifier: "3.14" and "-2.5"
        // give DIGITS here, while decimalEnd rejects "1.2.3", which is lexed below as one
        // IDENTIFIER.
        final int decimalEnd = decimalEnd(input, pos);
        if (decimalEnd > pos) {
          add(result, input, pos, decimalEnd, Token.DIGITS, includeCommentsAndWhitespace);
          pos = decimalEnd;
          nextValueKey = null;
          continue;
        }

        // With no key claiming it, a character that cannot start an identifier, such as '=' or
        // ',', is one UNKNOWN token.
        if (!isIdentifierStart(c)) {
          add(result, input, pos, pos + 1, Token.UNKNOWN, includeCommentsAndWhitespace);
          pos++;
          nextValueKey = null;
          continue;
        }

        // Digits count as identifier starts, so a run like "42" reaches here and is typed DIGITS
        // only when every character is a digit; "4a" stays IDENTIFIER.
        final int end = identifierEnd(input, pos);
        final Token type = isDigits(input, pos, end) ? Token.DIGITS : Token.IDENTIFIER;
        add(result, input, pos, end, type, includeCommentsAndWhitespace);
        pos = end;
      }
    }
    return result;
  }

  /**
   * Returns where the value for the key ends, or -1 when the key does not claim text at pos. The
   * checks run in order, so staticValues stops at the first '}' or line break before the generic
   * line rule is reached.
   */
  private static int opaqueValueEnd(final String input, final int pos, final String valueKey) {
    if (valueKey == null) {
      return -1;
    }

    if (HTML_VALUES.contains(valueKey)) {
      final int end = htmlEnd(input, pos);
      // A result equal to pos, as for "htmlCode:}", becomes -1 so that the '}' is lexed as an
      // operation.
      return end == pos ? -1 : end;
    }

    if ("url".equals(valueKey) && startsWithIgnoreCase(input, pos, "javascript:")) {
      return lineEnd(input, pos);
    }

    if ("executeWhenPageLoads".equals(valueKey)) {
      return javaScriptEnd(input, pos);
    }

    if (JAVA_SCRIPT_VALUES.contains(valueKey)
        && input.charAt(pos) != '"'
        && input.charAt(pos) != '\'') {
      return lineEnd(input, pos);
    }

    if ("staticValues".equals(valueKey)) {
      // A '}' that comes before the line break wins, so "a,b}" stops before the brace; nearest
      // ignores the -1 passed as the third argument.
      return nearest(lineEnd(input, pos), input.indexOf('}', pos), -1);
    }

    if (OPAQUE_LINE_VALUES.contains(valueKey)
        && input.charAt(pos) != '"'
        && input.charAt(pos) != '\'') {
      return lineEnd(input, pos);
    }

    return -1;
  }

  /**
   * Looks at the first non-whitespace character: false when it is a quote or when only whitespace
   * remains.
   */
  private static boolean hasUnquotedValue(final String input, final int pos) {
    for (int i = pos; i < input.length(); i++) {
      if (!isWhitespace(input.charAt(i))) {
        return input.charAt(i) != '\'' && input.charAt(i) != '"';
      }
    }
    return false;
  }

  private static int nextNonWhitespace(final String input, int pos) {
    while (pos < input.length() && isWhitespace(input.charAt(pos))) {
      pos++;
    }
    return pos;
  }

  /**
   * '{' values run to the line end, '<' values to the end of the HTML element when one is found,
   * and everything else to the nearest ``` or '}' or the end of input, so "Hello}" ends before the
   * brace.
   */
  private static int htmlEnd(final String input, final int pos) {
    if (input.charAt(pos) == '{') {
      return lineEnd(input, pos);
    }
    if (input.charAt(pos) == '<') {
      final int htmlEnd = htmlElementEnd(input, pos);
      if (htmlEnd > pos) {
        return htmlEnd;
      }
    }

    final int backtick = input.indexOf("```", pos);
    final int brace = input.indexOf('}', pos);
    return nearest(input.length(), backtick, brace);
  }

  /**
   * Walks tags with a nesting depth and returns the offset just past the tag that brings the
   * outermost element back to depth 0, or just past the line break when the line ends between tags
   * or inside one. For "<div><br></div>", br is void at depth 1 and the result lies just past
   * "</div>".
   */
  private static int htmlElementEnd(final String input, final int pos) {
    int depth = 0;
    int index = pos;
    while (index < input.length()) {
      final int tagStart = input.indexOf('<', index);
      if (tagStart < 0) {
        return -1;
      }
      final int tagEnd = input.indexOf('>', tagStart + 1);
      final int newline = lineEnd(input, index);
      if (newline < tagStart) {
        return newline < input.length() ? newline + 1 : -1;
      }
      if (tagEnd < 0 || newline < tagEnd) {
        return newline < input.length() ? newline + 1 : -1;
      }

      final boolean closeTag = tagStart + 1 < input.length() && input.charAt(tagStart + 1) == '/';
      // A tag ending in "/>", such as "<img/>", counts as void whatever its name.
      final boolean voidTag = tagEnd > tagStart + 1 && input.charAt(tagEnd - 1) == '/';
      final int nameStart = tagStart + (closeTag ? 2 : 1);
      final String tagName = htmlTagName(input, nameStart, tagEnd);
      // A '<' not followed by a name character, as in "< b" or "<!--", fails the whole element
      // scan.
      if (tagName.isEmpty()) {
        return -1;
      }

      if (closeTag) {
        depth--;
        if (depth == 0) {
          return tagEnd + 1;
        }
      } else if (voidTag || isHtmlVoidElement(tagName)) {
        if (depth == 0) {
          return tagEnd + 1;
        }
      } else {
        depth++;
      }

      index = tagEnd + 1;
    }
    return -1;
  }

  /**
   * Reads letters, digits and . _ : - then lowercases them, so "<DIV class=x>" gives "div".
   */
  private static String htmlTagName(final String input, final int nameStart, final int tagEnd) {
    int index = nameStart;
    while (index < tagEnd
        && (Character.isLetterOrDigit(input.charAt(index))
            || "._:-".indexOf(input.charAt(index)) >= 0)) {
      index++;
    }
    return input.substring(nameStart, index).toLowerCase();
  }

  /**
   * The HTML void elements, which never take a closing tag.
   */
  private static boolean isHtmlVoidElement(final String tagName) {
    return Set.of("area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta",
        "param", "source", "track", "wbr").contains(tagName);
  }

  /**
   * Counts nested braces and stops at the first unmatched '}' or line break, leaving that
   * character to the main loop; for "f(){x}}" it stops at the second '}'.
   */
  private static int javaScriptEnd(final String input, final int pos) {
    int braces = 0;
    for (int i = pos; i < input.length(); i++) {
      final char c = input.charAt(i);
      if (c == '{') {
        braces++;
      } else if (c == '}') {
        if (braces == 0) {
          return i;
        }
        braces--;
      } else if (c == '\n' || c == '\r') {
        return i;
      }
    }
    return input.length();
  }

  /**
   * Returns the offset just past the closing quote, or pos + 1 when a line break or the end of
   * input comes first. A quote right after a backslash is skipped, so 'a\'b' is one string.
   */
  private static int quotedEnd(final String input, final int pos, final char quote) {
    int index = pos + 1;
    while (index < input.length()) {
      final char c = input.charAt(index);
      if (c == '\n' || c == '\r') {
        return pos + 1;
      }
      if (c == quote && (index == pos + 1 || input.charAt(index - 1) != '\\')) {
        return index + 1;
      }
      index++;
    }
    return pos + 1;
  }

  private static boolean isHelpBlockStart(final String input, final int pos) {
    int index = pos + "help".length();
    if (pos > 0 && !isWhitespace(input.charAt(pos - 1))) {
      return false;
    }
    if (index >= input.length()) {
      return false;
    }
    while (index < input.length() && isWhitespace(input.charAt(index))) {
      index++;
    }
    return index < input.length() && input.charAt(index) == '{';
  }

  /**
   * Returns the offset just past the '}' that brings the depth back to zero, or the input length
   * if the braces never balance.
   */
  private static int closingBrace(final String input, final int pos) {
    int depth = 0;
    for (int i = pos; i < input.length(); i++) {
      if (input.charAt(i) == '{') {
        depth++;
      } else if (input.charAt(i) == '}') {
        depth--;
        if (depth == 0) {
          return i + 1;
        }
      }
    }
    return input.length();
  }

  /**
   * The caller has already checked the first character, so scanning starts at pos + 1.
   */
  private static int identifierEnd(final String input, final int pos) {
    int index = pos + 1;
    while (index < input.length() && isIdentifierContinue(input.charAt(index))) {
      index++;
    }
    return index;
  }

  private static int plainValueEnd(final String input, final int pos) {
    int index = pos + 1;
    while (index < input.length() && !isWhitespace(input.charAt(index))) {
      index++;
    }
    return index;
  }

  private static boolean isDigits(final String input, final int start, final int end) {
    for (int i = start; i < end; i++) {
      if (!Character.isDigit(input.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Needs an optional '-', at least one digit, a '.', and at least one digit, with no identifier
   * character after them: "-2.5" passes, while "3.", ".5" and "1.2.3" give -1.
   */
  private static int decimalEnd(final String input, final int pos) {
    int index = pos;
    if (input.charAt(index) == '-') {
      index++;
    }
    final int wholeStart = index;
    while (index < input.length() && Character.isDigit(input.charAt(index))) {
      index++;
    }
    if (index == wholeStart || index == input.length() || input.charAt(index) != '.') {
      return -1;
    }
    index++;
    final int fractionStart = index;
    while (index < input.length() && Character.isDigit(input.charAt(index))) {
      index++;
    }
    if (index == fractionStart || index < input.length() && isIdentifierContinue(input.charAt(index))) {
      return -1;
    }
    return index;
  }

  private static int specialIdentifierEnd(final String input, final int pos) {
    final int condition = conditionValueEnd(input, pos);
    if (condition > pos) {
      return condition;
    }

    if (input.charAt(pos) == '&') {
      return apexSubstitutionEnd(input, pos);
    }

    if (input.charAt(pos) == '#') {
      return substitutionEnd(input, pos);
    }

    return -1;
  }

  /**
   * A name matches only when the next character cannot continue an identifier, so "itemIsNullx" is
   * not cut down to "itemIsNull".
   */
  private static int conditionValueEnd(final String input, final int pos) {
    for (final String value : CONDITION_VALUES) {
      if (input.startsWith(value, pos)
          && (pos + value.length() == input.length()
              || !isIdentifierContinue(input.charAt(pos + value.length())))) {
        return pos + value.length();
      }
    }
    return -1;
  }

  /**
   * Accepts "&#123;" or "&#x1F;" style references ending in ';', and "&NAME." or "&NAME!ESC."
   * substitutions; anything else is -1.
   */
  private static int apexSubstitutionEnd(final String input, final int pos) {
    int index = pos + 1;
    // For a character reference such as "&#123;" or "&#x1F;", the result is the offset after ';',
    // and a missing ';' gives -1.
    if (index < input.length() && input.charAt(index) == '#') {
      index++;
      if (index < input.length() && (input.charAt(index) == 'x' || input.charAt(index) == 'X')) {
        index++;
      }
      final int start = index;
      while (index < input.length() && Character.isLetterOrDigit(input.charAt(index))) {
        index++;
      }
      return index > start && index < input.length() && input.charAt(index) == ';'
          ? index + 1
          : -1;
    }

    if (index >= input.length() || !isIdentifierStart(input.charAt(index))) {
      return -1;
    }
    // identifierEnd also takes '.', so for "&P1_ITEM." the trailing dot is already inside the run
    // and the check below sees it as the last character.
    index = identifierEnd(input, index);
    // An escape suffix, as in "&X!HTML.", needs a name after the '!'.
    if (index < input.length() && input.charAt(index) == '!') {
      index++;
      if (index >= input.length() || !isIdentifierStart(input.charAt(index))) {
        return -1;
      }
      index = identifierEnd(input, index);
    }
    if (index > pos + 1 && input.charAt(index - 1) == '.') {
      return index;
    }
    if (index < input.length() && input.charAt(index) == '.') {
      return index + 1;
    }
    return -1;
  }

  /**
   * Requires "#NAME#", then keeps taking identifier characters and further "#NAME#" pairs.
   * "#APP_IMAGES#img.png" is one token, "#A#x#B" stops before the last '#', and "#tag" with no
   * closing '#' gives -1.
   */
  private static int substitutionEnd(final String input, final int pos) {
    int index = pos + 1;
    if (index >= input.length() || !isIdentifierStart(input.charAt(index))) {
      return -1;
    }
    index = identifierEnd(input, index);
    if (index >= input.length() || input.charAt(index++) != '#') {
      return -1;
    }
    while (index < input.length()) {
      if (isIdentifierContinue(input.charAt(index))) {
        index++;
      } else if (input.charAt(index) == '#'
          && index + 1 < input.length()
          && isIdentifierStart(input.charAt(index + 1))) {
        final int end = identifierEnd(input, index + 1);
        if (end < input.length() && input.charAt(end) == '#') {
          index = end + 1;
        } else {
          return index;
        }
      } else {
        return index;
      }
    }
    return index;
  }

  /**
   * Walks back over WS and OPERATION tokens and returns the first other token's content only if it
   * is an IDENTIFIER, so a kept comment between a name and ':' gives no key.
   */
  private static String lastIdentifier(final List<LexerToken> result) {
    for (int i = result.size() - 1; i >= 0; i--) {
      final LexerToken token = result.get(i);
      if (token.type != Token.WS && token.type != Token.OPERATION) {
        return token.type == Token.IDENTIFIER ? token.content : null;
      }
    }
    return null;
  }

  /**
   * Whitespace, help blocks and comments are kept only when includeCommentsAndWhitespace is true.
   * Each kept token records its own offsets in the input, so dropping the others does not shift
   * them.
   */
  private static void add(final List<LexerToken> result, final String input, final int start,
      final int end, final Token type, final boolean includeCommentsAndWhitespace) {
    if (includeCommentsAndWhitespace || type != Token.WS && type != Token.COMMENT
        && type != Token.LINE_COMMENT) {
      result.add(new LexerToken(input.substring(start, end), start, end, type));
    }
  }

  /**
   * '@' is an operation but, unlike the other operation characters, does not clear a pending key
   * in lex.
   */
  private static boolean isOperation(final char c) {
    return ":{}()[];@".indexOf(c) >= 0;
  }

  private static boolean isIdentifierStart(final char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  /**
   * '.', '$' and '-' continue a name, so "a-b.c" is one identifier, which is why decimalEnd must
   * run first.
   */
  private static boolean isIdentifierContinue(final char c) {
    return isIdentifierStart(c) || c == '.' || c == '$' || c == '-';
  }

  /**
   * Only space, LF, CR and tab count as whitespace; a form feed, for one, does not.
   */
  private static boolean isWhitespace(final char c) {
    return c == ' ' || c == '\n' || c == '\r' || c == '\t';
  }

  private static boolean startsWith(final String input, final int pos, final String value) {
    return input.startsWith(value, pos);
  }

  /**
   * Ignores case, and is false when fewer than value.length() characters remain.
   */
  private static boolean startsWithIgnoreCase(final String input, final int pos, final String value) {
    return input.regionMatches(true, pos, value, 0, value.length());
  }

  /**
   * Offset of the first LF or CR at or after pos, or the input length if there is none; the break
   * itself is not included.
   */
  private static int lineEnd(final String input, final int pos) {
    final int lf = input.indexOf('\n', pos);
    final int cr = input.indexOf('\r', pos);
    return nearest(input.length(), lf, cr);
  }

  /**
   * Gives the smallest of a and b that is non-negative and below fallback, else fallback:
   * nearest(10, 4, -1) is 4 and nearest(10, -1, -1) is 10.
   */
  private static int nearest(final int fallback, final int a, final int b) {
    int best = fallback;
    if (a >= 0 && a < best) {
      best = a;
    }
    if (b >= 0 && b < best) {
      best = b;
    }
    return best;
  }
}
