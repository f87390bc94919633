/* Stand-in for the IDE platform's SQL expression reader: the column names an expression refers
   to, read with the program's SQL lexer. */
package oracle.javatools.db.sql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;

public final class ParserUtils {
  /** The kinds of expression. */
  public enum ExpressionType {
    ARITHMETIC, CONDITION
  }

  private ParserUtils() {
  }

  /**
   * The names (each split at its dots) an expression refers to: identifiers, quoted or not, that
   * are not followed by an opening parenthesis (a function call); each part as written, which a
   * provider's getInternalName reads.
   */
  public static Collection<String[]> getColumnNames(String expression, ExpressionType type) throws SQLQueryException {
    List<String[]> names = new ArrayList<>();
    List<LexerToken> tokens = LexerToken.parse(expression);
    int depth = 0;
    for (int i = 0; i < tokens.size(); i++) {
      LexerToken t = tokens.get(i);
      if ("(".equals(t.content)) {
        depth++;
      } else if (")".equals(t.content) && --depth < 0) {
        throw new SQLQueryException(expression);
      }
      if (t.type != Token.IDENTIFIER && t.type != Token.DQUOTED_STRING) {
        continue;
      }
      boolean call = i + 1 < tokens.size() && "(".equals(tokens.get(i + 1).content);
      boolean qualified = i > 0 && ".".equals(tokens.get(i - 1).content);
      if (!call && !qualified) {
        List<String> parts = new ArrayList<>();
        parts.add(t.content);
        for (int j = i + 1; j + 1 < tokens.size() && ".".equals(tokens.get(j).content); j += 2) {
          parts.add(tokens.get(j + 1).content);
        }
        names.add(parts.toArray(new String[0]));
      }
    }
    if (depth != 0) {
      throw new SQLQueryException(expression);
    }
    return names;
  }
}
