/*
 * Describes an edge table as an element table that also names its source and destination and holds
 * a key for each end. The constructor starts both keys as new empty Key objects, so their getters
 * return non-null keys unless the public fields are reassigned. The source and destination stay
 * null until their setters are called.
 */
package oracle.pg.rdbms.pgql.pgview.metadata;

import oracle.pgql.lang.ir.SchemaQualifiedName;

public class EdgeTable extends ElementTable {

  public String source;
  public Key sourceKey;
  public String destination;
  public Key destinationKey;

  public EdgeTable(SchemaQualifiedName tableName) {
    super(tableName);
    sourceKey = new Key();
    destinationKey = new Key();
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public Key getSourceKey() {
    return sourceKey;
  }

  public String getDestination() {
    return destination;
  }

  public void setDestination(String destination) {
    this.destination = destination;
  }

  public Key getDestinationKey() {
    return destinationKey;
  }

}
