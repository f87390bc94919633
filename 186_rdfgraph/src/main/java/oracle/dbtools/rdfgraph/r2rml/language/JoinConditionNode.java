/*
 * An rr:Join node whose child and parent columns are stored as edges with the rr:child and
 * rr:parent predicates; the getters read these edges and the setters replace them.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class JoinConditionNode extends R2RMLNode {
  
  public static final String BASE_LABEL = R2RMLArb.getString("JOIN");
  
  public JoinConditionNode(String value) {
    super(value, "<http://www.w3.org/ns/r2rml#Join>");
  }
  
  public String toString() {
    return BASE_LABEL;
  }
  
  public R2RMLNode getChildColumn() {
    return getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#child>");
  }
  
  /**
   * The old rr:child edge is removed first so that the getter, which takes the first match,
   * returns the new column.
   */
  public void setChildColumn(ColumnNameNode node) {
    removeChildEdge("<http://www.w3.org/ns/r2rml#child>");
    addChildEdge("<http://www.w3.org/ns/r2rml#child>", node);
  }
  
  public R2RMLNode getParentColumn() {
    return getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#parent>");
  }
  
  public void setParentColumn(ColumnNameNode node) {
    removeChildEdge("<http://www.w3.org/ns/r2rml#parent>");
    addChildEdge("<http://www.w3.org/ns/r2rml#parent>", node);
  }

}
