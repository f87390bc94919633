/* Stand-in for the IDE platform's SqlNode: a SQL script file. */
package oracle.ide.db.model;

import java.net.URL;

import oracle.ide.model.TextNode;

public class SqlNode extends TextNode {
  public SqlNode() {
  }

  public SqlNode(URL url) {
    super(url);
  }
}
