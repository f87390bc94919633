/*
 * A predicate map term node whose getSimpleValue picks a single string according to its mapping
 * type, and which counts as a shortcut when it has no child edges.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class PredicateMap extends TermMapNode {
	
	public static final String BASE_LABEL = R2RMLArb.getString("PREDICATE_MAP");
	
	public PredicateMap(String value) {
		super(value, "<http://www.w3.org/ns/r2rml#PredicateMap>");
	}

  public String toString() {
    return BASE_LABEL;
  }

  /**
   * With type CONSTANT and no child edges, the node's own value is the predicate; with children,
   * the rr:constant child's value is returned. TEMPLATE and COLUMN read the matching child, and
   * other types return the empty string.
   */
  public Object getSimpleValue() {
    String value = "";
    String type = getMappingType();
    if (type.equals(R2RMLArb.getString("CONSTANT")) && isShortcut()) {
      return getValue();
    } else if (type.equals(R2RMLArb.getString("CONSTANT"))) {
      R2RMLNode node = getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#constant>");
      return node.getValue();
    } else if (type.equals(R2RMLArb.getString("TEMPLATE"))) {
      R2RMLNode node = getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#template>");
      return node.getValue();
    } else if (type.equals(R2RMLArb.getString("COLUMN"))) {
      R2RMLNode node = getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#column>");
      return node.getValue();
    }
    return value;
  }
	
  public boolean isShortcut() {
    return childEdges.isEmpty();
  }

}
