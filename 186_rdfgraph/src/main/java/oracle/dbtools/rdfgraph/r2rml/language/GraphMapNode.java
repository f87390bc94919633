/*
 * A graph map term node whose getSimpleValue reduces the map to a single string according to its
 * mapping type.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class GraphMapNode extends TermMapNode {

	public static final String BASE_LABEL = R2RMLArb.getString("GRAPH_MAP");
	
	public GraphMapNode(String value) {
		super(value, "<http://www.w3.org/ns/r2rml#GraphMap>");
	}
  
  /**
   * A graph map with no child edges is the constant shortcut form, in which the node's own value
   * is the graph.
   */
  public boolean isShortcut() {
    return childEdges.isEmpty();
  }

  /**
   * Example: type CONSTANT with no children returns getValue(), and type TEMPLATE returns the
   * value of the rr:template child. An unmatched type returns the empty string. If the expected
   * child is absent and the lookup returns null, getValue throws a NullPointerException.
   */
  public String getSimpleValue() {
    String value = "";
    String type = getMappingType();
    if (type == R2RMLArb.getString("CONSTANT") && isShortcut()) {
      return getValue();
    } else if (type == R2RMLArb.getString("CONSTANT")) {
      R2RMLNode node = getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#constant>");
      return node.getValue();
    } else if (type == R2RMLArb.getString("TEMPLATE")) {
      R2RMLNode node = getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#template>");
      return node.getValue();
    } else if (type == R2RMLArb.getString("COLUMN")) {
      R2RMLNode node = getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#column>");
      return node.getValue();
    }
    return value;
  }
  
  public String toString() {
    return BASE_LABEL;
  }
}
