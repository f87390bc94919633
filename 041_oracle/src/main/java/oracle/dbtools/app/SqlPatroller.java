package oracle.dbtools.app;

import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.LazyNode;

/**
 * Patrols source files for their SQL: finds the SQL statements the lazy parse sees (as
 * {@link SqlId} does) and lists each statement's first line, leaving the files as they are. The
 * list is the summary of {@link #log()}.
 */
public class SqlPatroller extends Rewrite {
  private int stmtCnt = 0;
  private final StringBuilder report = new StringBuilder();

  public SqlPatroller(Set<String> fileExtensions) {
    super(fileExtensions);
  }

  @Override
  public String transform(String src, List<LexerToken> tokens, LazyNode p) {
    for (LexerToken keyword : SqlId.statementKeywords(tokens, p)) {
      stmtCnt++;
      int line = 1;
      for (int i = 0; i < keyword.begin; i++) {
        if (src.charAt(i) == '\n') {
          line++;
        }
      }
      int eol = src.indexOf('\n', keyword.begin);
      report.append("\n  line ").append(line).append(": ")
          .append(src.substring(keyword.begin, eol < 0 ? src.length() : eol).trim());
    }
    return null;
  }

  @Override
  protected String found() {
    return "found " + stmtCnt + " SQL statements";
  }

  @Override
  protected String changed() {
    return report.toString();
  }
}
