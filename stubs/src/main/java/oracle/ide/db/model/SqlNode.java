/* Stand-in for the IDE platform's SqlNode: a SQL script file. */
package oracle.ide.db.model;

import java.net.URL;

import oracle.ide.model.TextNode;

public class SqlNode extends TextNode {
  /** SQL script files (*.sql). */
  public static final oracle.ide.net.URLFilter SQL_FILTER = new oracle.ide.net.WildcardURLFilter("*.sql", false, "SQL Files (*.sql)");

  public SqlNode() {
  }

  public SqlNode(URL url) {
    super(url);
  }
}
