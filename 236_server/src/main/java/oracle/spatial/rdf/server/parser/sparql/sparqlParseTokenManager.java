package oracle.spatial.rdf.server.parser.sparql;

import java.util.Locale;
import java.util.Set;

/**
 * The token manager of the SPARQL parser: it splits a SPARQL 1.1 query or update (the W3C grammar's
 * terminals) into tokens, passing over white space, and throws a {@link TokenMgrError} on text no
 * token matches (an unknown character or word, a string or IRI left open), having read past that
 * text so that the next call goes on after it. The kinds: 0 the end of the text, 5 a comment
 * ({@code # ...}), 10 a keyword (case aside; {@code a}), 11 punctuation and operators, 12 a blank
 * node label ({@code _:b}), 13 a language tag ({@code @en}), 123 an IRI ({@code <...>}), 124 and 125
 * a string in single or double quotes, 126 a prefixed name ({@code ex:name}, {@code ex:}), 127 a
 * variable ({@code ?x}, {@code $x}), 130 an integer, 133 a decimal, 136 a double, 141 a long string
 * (in three quotes, over lines).
 */
public class sparqlParseTokenManager {
  public static final int EOF = 0, COMMENT = 5, KEYWORD = 10, PUNCTUATION = 11, BLANK_NODE_LABEL = 12,
      LANGTAG = 13, IRI_REF = 123, STRING_LITERAL1 = 124, STRING_LITERAL2 = 125, PNAME = 126, VAR = 127,
      INTEGER = 130, DECIMAL = 133, DOUBLE = 136, STRING_LITERAL_LONG = 141;

  private static final Set<String> KEYWORDS = Set.of("BASE", "PREFIX", "SELECT", "CONSTRUCT", "DESCRIBE",
      "ASK", "DISTINCT", "REDUCED", "AS", "FROM", "NAMED", "WHERE", "ORDER", "BY", "ASC", "DESC", "LIMIT",
      "OFFSET", "VALUES", "GROUP", "HAVING", "OPTIONAL", "GRAPH", "UNION", "MINUS", "FILTER", "BIND",
      "SERVICE", "SILENT", "UNDEF", "EXISTS", "NOT", "IN", "LOAD", "CLEAR", "DROP", "CREATE", "ADD", "MOVE",
      "COPY", "INSERT", "DELETE", "DATA", "WITH", "USING", "DEFAULT", "ALL", "INTO", "TO", "TRUE", "FALSE",
      "STR", "LANG", "LANGMATCHES", "DATATYPE", "BOUND", "IRI", "URI", "BNODE", "RAND", "ABS", "CEIL",
      "FLOOR", "ROUND", "CONCAT", "STRLEN", "UCASE", "LCASE", "ENCODE_FOR_URI", "CONTAINS", "STRSTARTS",
      "STRENDS", "STRBEFORE", "STRAFTER", "YEAR", "MONTH", "DAY", "HOURS", "MINUTES", "SECONDS",
      "TIMEZONE", "TZ", "NOW", "UUID", "STRUUID", "MD5", "SHA1", "SHA256", "SHA384", "SHA512", "COALESCE",
      "IF", "STRLANG", "STRDT", "SAMETERM", "ISIRI", "ISURI", "ISBLANK", "ISLITERAL", "ISNUMERIC", "REGEX",
      "SUBSTR", "REPLACE", "COUNT", "SUM", "MIN", "MAX", "AVG", "SAMPLE", "GROUP_CONCAT", "SEPARATOR");
  private static final String[] OPERATORS = { "^^", "||", "&&", "!=", "<=", ">=", "{", "}", "(", ")", "[",
      "]", ",", ";", ".", "*", "+", "-", "/", "!", "=", "<", ">", "|", "^", "?" };

  protected SimpleCharStream input_stream;

  public sparqlParseTokenManager(SimpleCharStream stream) {
    input_stream = stream;
  }

  public void ReInit(SimpleCharStream stream) {
    input_stream = stream;
  }

  /** Where the current token (or the text of the last lexical error) begins, 1 the text's first character. */
  public int getCurrentTokenAbsolutePosition() {
    return input_stream.tokenBegin + 1;
  }

  public Token getNextToken() {
    SimpleCharStream s = input_stream;
    String t = s.text;
    int p = s.bufpos;
    while (p < t.length() && Character.isWhitespace(t.charAt(p))) {
      p++;
    }
    s.tokenBegin = s.bufpos = p;
    if (p == t.length()) {
      return token(EOF);
    }
    char c = t.charAt(p);
    char next = p + 1 < t.length() ? t.charAt(p + 1) : 0;
    int q;
    if (c == '#') {
      q = t.indexOf('\n', p);
      return token(COMMENT, q < 0 ? t.length() : q);
    } else if (c == '<' && (q = iri(t, p + 1)) > 0) {
      return token(IRI_REF, q);
    } else if (c == '"' || c == '\'') {
      return string(t, p, c);
    } else if ((c == '?' || c == '$') && nameChar(next)) {
      return token(VAR, name(t, p + 1));
    } else if (Character.isDigit(c) || c == '.' && Character.isDigit(next)) {
      return number(t, p);
    } else if (c == '_' && next == ':') {
      return token(BLANK_NODE_LABEL, local(t, p + 2));
    } else if (c == '@' && Character.isLetter(next)) {
      for (q = p + 1; q < t.length() && (Character.isLetterOrDigit(t.charAt(q)) || t.charAt(q) == '-'); q++) {
      }
      return token(LANGTAG, q);
    } else if (c == ':') {
      return token(PNAME, local(t, p + 1));
    } else if (Character.isLetter(c)) {
      int word = name(t, p);
      for (q = word; q < t.length() && (nameChar(t.charAt(q)) || t.charAt(q) == '-' || t.charAt(q) == '.'); q++) {
      }
      while (q > word && t.charAt(q - 1) == '.') {
        q--;
      }
      if (q < t.length() && t.charAt(q) == ':') {
        return token(PNAME, local(t, q + 1));
      }
      String w = t.substring(p, word);
      if (w.equals("a") || KEYWORDS.contains(w.toUpperCase(Locale.ROOT))) {
        return token(KEYWORD, word);
      }
      throw error(word);
    }
    for (String op : OPERATORS) {
      if (t.startsWith(op, p)) {
        return token(PUNCTUATION, p + op.length());
      }
    }
    throw error(p + Character.charCount(t.codePointAt(p)));
  }

  private static boolean nameChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  private static int name(String t, int q) {
    while (q < t.length() && nameChar(t.charAt(q))) {
      q++;
    }
    return q;
  }

  /** The end of an IRI whose text starts at q (past its '<'), or -1 where none closes there. */
  private static int iri(String t, int q) {
    for (; q < t.length(); q++) {
      char c = t.charAt(q);
      if (c == '>') {
        return q + 1;
      }
      if (c <= ' ' || "<\"{}|^`\\".indexOf(c) >= 0) {
        return -1;
      }
    }
    return -1;
  }

  /** The end of the local part of a prefixed name (or a blank node's label) starting at q. */
  private static int local(String t, int q) {
    int end = q;
    while (q < t.length()) {
      char c = t.charAt(q);
      if (nameChar(c) || c == '-' || c == ':' || c == '.') {
        q++;
      } else if (c == '%' && q + 2 < t.length() && Character.digit(t.charAt(q + 1), 16) >= 0
          && Character.digit(t.charAt(q + 2), 16) >= 0) {
        q += 3;
      } else if (c == '\\' && q + 1 < t.length()) {
        q += 2;
      } else {
        break;
      }
      end = c == '.' ? end : q;
    }
    return end;
  }

  private Token number(String t, int p) {
    int q = p;
    int kind = INTEGER;
    while (q < t.length() && Character.isDigit(t.charAt(q))) {
      q++;
    }
    if (q + 1 < t.length() && t.charAt(q) == '.' && Character.isDigit(t.charAt(q + 1))) {
      kind = DECIMAL;
      for (q++; q < t.length() && Character.isDigit(t.charAt(q)); q++) {
      }
    } else if (q > p && q < t.length() && t.charAt(q) == '.' && exponent(t, q + 1) > 0) {
      q++; // a double such as 1.e5: digits, a dot and an exponent
    }
    int e = exponent(t, q);
    if (e > 0) {
      kind = DOUBLE;
      q = e;
    }
    return token(kind, q);
  }

  /** The end of an exponent (e5, E-2) starting at q, or -1 where none is there. */
  private static int exponent(String t, int q) {
    if (q < t.length() && (t.charAt(q) == 'e' || t.charAt(q) == 'E')) {
      int e = q + 1 < t.length() && (t.charAt(q + 1) == '+' || t.charAt(q + 1) == '-') ? q + 2 : q + 1;
      if (e < t.length() && Character.isDigit(t.charAt(e))) {
        for (q = e; q < t.length() && Character.isDigit(t.charAt(q)); q++) {
        }
        return q;
      }
    }
    return -1;
  }

  /** A string in quote; one in three quotes may span lines, the others end on their line. */
  private Token string(String t, int p, char quote) {
    String three = String.valueOf(quote).repeat(3);
    boolean isLong = t.startsWith(three, p);
    for (int q = p + (isLong ? 3 : 1); q < t.length(); q++) {
      char c = t.charAt(q);
      if (c == '\\') {
        q++;
      } else if (isLong ? t.startsWith(three, q) : c == quote) {
        return token(isLong ? STRING_LITERAL_LONG : quote == '\'' ? STRING_LITERAL1 : STRING_LITERAL2,
            q + (isLong ? 3 : 1));
      } else if (!isLong && (c == '\n' || c == '\r')) {
        throw error(q);
      }
    }
    throw error(t.length());
  }

  private Token token(int kind) {
    return token(kind, input_stream.bufpos);
  }

  private Token token(int kind, int end) {
    SimpleCharStream s = input_stream;
    s.bufpos = end;
    Token token = new Token();
    token.kind = kind;
    token.image = s.GetImage();
    token.absoluteBeginColumn = s.tokenBegin + 1;
    token.absoluteEndColumn = end + 1;
    return token;
  }

  /** The error of the current token's text up to end, which is passed over. */
  private TokenMgrError error(int end) {
    SimpleCharStream s = input_stream;
    s.bufpos = end;
    int line = 1;
    int lineStart = 0;
    for (int i = 0; i < s.tokenBegin; i++) {
      if (s.text.charAt(i) == '\n') {
        line++;
        lineStart = i + 1;
      }
    }
    return new TokenMgrError("Lexical error at line " + line + ", column " + (s.tokenBegin - lineStart + 1)
        + ".  Encountered: \"" + s.GetImage() + "\"");
  }
}
