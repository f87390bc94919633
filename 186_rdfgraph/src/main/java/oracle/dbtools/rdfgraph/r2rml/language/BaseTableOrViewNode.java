/*
 * A node with the rr:BaseTableOrView type whose display text is the localized table-or-view label
 * rather than its value.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class BaseTableOrViewNode extends R2RMLNode {

	public static final String BASE_LABEL = R2RMLArb.getString("TABLE_OR_VIEW");
	
	public BaseTableOrViewNode(String value) {
		super(value, "<http://www.w3.org/ns/r2rml#BaseTableOrView>");
	}
		
	public String toString() {
	  return BASE_LABEL;
	}
	
}
