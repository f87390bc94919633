/*
 * String-valued R2RML node holding a term type; in the UI tree it always shows the localized
 * TERM_TYPE label, whatever its value.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class TermTypeNode extends R2RMLStringNode {
  public static final String BASE_LABEL = R2RMLArb.getString("TERM_TYPE"); 

  public TermTypeNode(String value) {
    super(value);
  }
  
  @Override
  public String toString() {
    return BASE_LABEL;
  }
}
