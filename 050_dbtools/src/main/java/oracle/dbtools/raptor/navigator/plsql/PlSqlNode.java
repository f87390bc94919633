package oracle.dbtools.raptor.navigator.plsql;

import java.net.URL;

import oracle.ide.model.TextNode;

/**
 * A PL/SQL source document (a file whose first words name a PL/SQL unit).
 */
public class PlSqlNode extends TextNode {
  public PlSqlNode() {
  }

  public PlSqlNode(URL url) {
    super(url);
  }
}
