/*
 * A node with the rdfs:Datatype type that holds a datatype value; toString returns the localized
 * data-type label instead.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class DataTypeNode extends R2RMLNode {
	
	public static final String BASE_LABEL = R2RMLArb.getString("DATA_TYPE");

	public DataTypeNode(String value) {
		super(value, "<http://www.w3.org/2000/01/rdf-schema#Datatype>");
	}
	
  public String toString() {
    return BASE_LABEL;
  }
  
}
