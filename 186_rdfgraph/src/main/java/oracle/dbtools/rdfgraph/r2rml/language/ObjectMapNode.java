/*
 * An object map term node that reduces itself to a single display value according to its mapping
 * type. It also exposes the join conditions and parent triples map used by referencing object
 * maps.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import java.util.List;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class ObjectMapNode extends TermMapNode {
	
	public static final String BASE_LABEL = R2RMLArb.getString("OBJECT_MAP");

	public ObjectMapNode(String value) {
		super(value, "<http://www.w3.org/ns/r2rml#ObjectMap>");
	}

  public String toString() {
    return BASE_LABEL;
  }
	
  public boolean isShortcut() {
    return childEdges.isEmpty();
  }
  
  /**
   * The constant shortcut is chosen when there is no rr:constant child, not only when there are no
   * child edges, so a constant map that carries other edges still returns its own value. REFERENCE
   * returns the value of the parent triples map, and any other type returns the empty string.
   */
  public Object getSimpleValue() {
    String value = "";
    String type = getMappingType();
    if (type.equals(R2RMLArb.getString("CONSTANT")) && getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#constant>")==null) {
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
    } else if (type.equals(R2RMLArb.getString("REFERENCE"))) {
      return getParentTriplesMap().getValue();
		}
    return value;
  }
  
  /**
   * Returns every rr:joinCondition child, in the order that getChildrenByPredicate supplies them.
   */
  public List<R2RMLNode> getJoinConditions() {
    return getChildrenByPredicate("<http://www.w3.org/ns/r2rml#joinCondition>");
  }
  
  public R2RMLNode getParentTriplesMap() {
    return getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#parentTriplesMap>");
  }

}
