/* Stand-in for the IDE platform's DBObjectTypeNode: a navigator node of one object type
   (TABLE, JOB, ...) of a schema, at its database URL (a folder of that type, or an object of it). */
package oracle.ide.db.model;

import java.net.URL;

import oracle.ide.model.Node;

public class DBObjectTypeNode extends Node {
  private String objectType;

  public DBObjectTypeNode(URL url, String objectType) {
    super(url);
    this.objectType = objectType;
  }

  /** A node that gives its type itself (getObjectType overridden). */
  protected DBObjectTypeNode() {
  }

  protected DBObjectTypeNode(URL url) {
    super(url);
  }

  public String getObjectType() {
    return objectType;
  }
}
