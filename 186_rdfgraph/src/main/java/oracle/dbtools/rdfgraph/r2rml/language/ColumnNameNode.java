/*
 * A column name node typed xsd:string, shown in the tree under the localized column-name label.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class ColumnNameNode extends R2RMLNode {
  
  public static final String BASE_LABEL = R2RMLArb.getString("COLUMN_NAME");

  public ColumnNameNode(String value) {
    super(value, "<xsd:string>");
  }
  
  public String toString() {
    return BASE_LABEL;
  }

}
