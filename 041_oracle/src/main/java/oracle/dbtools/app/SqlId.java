package oracle.dbtools.app;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.LazyNode;

/**
 * Tags the SQL statements of source files: after the first keyword of each statement that the
 * lazy parse finds (select, insert, update, delete, merge, with) it puts a comment
 * <code>/* PREFIX_n *&#47;</code>, n counting the statements tagged by this instance, so the
 * statement can be told apart in the database's list of SQL. A statement whose keyword is already
 * followed by a comment starting with the prefix is left alone; an optimizer hint right after the
 * keyword stays first.
 */
public class SqlId extends Rewrite {
  static final String[] KEYWORDS = { "select", "insert", "update", "delete", "merge", "with" };

  private final String prefix;
  private int stmtCnt = 0;
  private int tagCnt = 0;

  public SqlId(String prefix, Set<String> fileExtensions) {
    super(fileExtensions);
    this.prefix = prefix;
  }

  @Override
  public String transform(String src, List<LexerToken> tokens, LazyNode p) {
    StringBuilder res = new StringBuilder();
    int start = 0;
    int tagged = 0;
    for (LexerToken keyword : statementKeywords(tokens, p)) {
      stmtCnt++;
      int end = keyword.end;
      int at = skipSpace(src, end);
      if (src.startsWith("/*+", at)) { // the hint stays right after the keyword
        int close = src.indexOf("*/", at + 3);
        if (0 <= close) {
          end = close + 2;
          at = skipSpace(src, end);
        }
      }
      if (src.startsWith("/*", at) && src.substring(at + 2).trim().startsWith(prefix)) {
        continue; // tagged already
      }
      res.append(src, start, end).append(" /* ").append(prefix).append('_').append(++tagCnt).append(" */");
      start = end;
      tagged++;
    }
    if (tagged == 0) {
      return null;
    }
    return res.append(src.substring(start)).toString();
  }

  private static int skipSpace(String src, int i) {
    while (i < src.length() && Character.isWhitespace(src.charAt(i))) {
      i++;
    }
    return i;
  }

  /**
   * The first statement keyword of each SQL statement (a DML node of the lazy parse), in text
   * order.
   */
  static List<LexerToken> statementKeywords(List<LexerToken> tokens, LazyNode root) {
    List<LexerToken> out = new ArrayList<LexerToken>();
    if (root == null) {
      return out;
    }
    Set<Integer> seen = new HashSet<Integer>();
    for (LazyNode n : root.shallowDescendants()) {
      String next = n.from + 1 < tokens.size() ? tokens.get(n.from + 1).content : null;
      if (n.from < 0 || !n.isDML(next)) {
        continue;
      }
      for (int i = n.from; i < n.to && i < tokens.size(); i++) {
        if (isKeyword(tokens.get(i).content)) {
          if (seen.add(i)) { // a keyword two nodes start with counts once
            out.add(tokens.get(i));
          }
          break;
        }
      }
    }
    out.sort((a, b) -> Integer.compare(a.begin, b.begin));
    return out;
  }

  private static boolean isKeyword(String word) {
    for (String k : KEYWORDS) {
      if (k.equalsIgnoreCase(word)) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected String found() {
    return "found " + stmtCnt + " SQL statements, ";
  }

  @Override
  protected String changed() {
    return "tagged " + tagCnt + " statements";
  }
}
