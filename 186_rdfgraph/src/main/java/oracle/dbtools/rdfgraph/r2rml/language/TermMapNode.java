package oracle.dbtools.rdfgraph.r2rml.language;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

/**
* Node to represent an R2RML term map
*/
public class TermMapNode extends R2RMLNode {
  // Label displayed in the UI tree
  public static final String BASE_LABEL = R2RMLArb.getString("TERM_MAP");; 
  
  /**
   * Creates a new node of type rr:TermMap with the given id.
   */
  public TermMapNode(String id) {
    super(id, "<http://www.w3.org/ns/r2rml#TermMap>");
  }
    
  TermMapNode(String id, String t) {
    super(id, t);
  }

  @Override
  public String toString() {
    return BASE_LABEL;
  }

  /**
   * If there is a child node with a predicate of rr:constant, rr:template or rr:column, then the
   * mapping type is "constant", "template" or "column" respectively.
   * If there is a child node with a predicate of rr:parentTriplesMap or
   * rr:joinCondition, then the mapping type is "reference"
   * Otherwise, the default mapping type will be "constant"
   * @return the mapping type for this node
   */
  public String getMappingType() {
    String mType = R2RMLArb.getString("CONSTANT");
    // Look for rr:constant, rr:template or rr:column
    R2RMLNode node = getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#constant>");
    if (node != null) {
      return R2RMLArb.getString("CONSTANT");
    }
    node = getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#template>");
    if (node != null) {
      return R2RMLArb.getString("TEMPLATE");
    }
    node = getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#column>");
    if (node != null) {
      return R2RMLArb.getString("COLUMN");
    }
    // Look for rr:parentTriplesMap
    node = getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#parentTriplesMap>");
    if (node != null) {
      return R2RMLArb.getString("REFERENCE");
    }
    // Look for rr:joinCondition
    node = getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#joinCondition>");
    if (node != null) {
      return R2RMLArb.getString("REFERENCE");
    }
    return mType;
  }

  /**
   * Sets this objects termType in the R2RML model graph.
   * @param nodeObjectProperty The termtype indicated by a constant.
   * @return true if this objects termType is changed, or false if unchanged.
   */
  public boolean setTermType(R2RMLNode nodeObjectProperty) {
    return replaceSingleChildByPredicate("<http://www.w3.org/ns/r2rml#termType>",
                                         nodeObjectProperty);
  }
  
  /**
   * Retrieves the term type for this object.
   * @return the term type or null if it is the default.
   */
  public R2RMLNode getTermType() {
    return getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#termType>");
  }
  
  /**
   * Indicates whether the current term type is the default or explicitly defined. 
   * @return true if no term type is explicitly defined
   */
  public boolean hasDefaultTermType() {
    return getTermType() == null;
  }
  
  /**
   * Retrieves the language tag associated with the node.
   * @return the language tag node or null
   */
  public R2RMLNode getTermLangTag() {
    return getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#language>");
  }

  /**
   * Sets the language tag associated with the node.
   */
  public boolean setTermLangType(R2RMLNode langType) {
    return replaceSingleChildByPredicate("<http://www.w3.org/ns/r2rml#language>", langType);
  }

  /**
   * Retrieves the data type associated with the node.
   * @return the data type node or null
   */
  public R2RMLNode getTermDatatype() {
    return getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#datatype>");
  }

  public boolean setTermDatatype(R2RMLNode datatype) {
    return replaceSingleChildByPredicate("<http://www.w3.org/ns/r2rml#datatype>", datatype);
  }

  public List<R2RMLNode> getTermMapProperties() {
    List<R2RMLNode> qualifiers = new ArrayList<R2RMLNode>();
    R2RMLNode termType = getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#termType>");
    R2RMLNode langType = getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#language>");
    R2RMLNode datType = getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#datatype>");
    if (null != termType) {
        qualifiers.add(termType);
    }
    if (null != langType) {
        qualifiers.add(langType);
    }
    if (null != datType) {
        qualifiers.add(datType);
    }
    return qualifiers;
  }
}
