/* Stand-in for the IDE platform's DBObjectTypeNode: the navigator's folder of one object type
   (TABLE, JOB, ...) of a schema, at its database URL. */
package oracle.ide.db.model;

import java.net.URL;

import oracle.ide.model.Node;

public class DBObjectTypeNode extends Node {
  private final String objectType;

  public DBObjectTypeNode(URL url, String objectType) {
    super(url);
    this.objectType = objectType;
  }

  public String getObjectType() {
    return objectType;
  }
}
