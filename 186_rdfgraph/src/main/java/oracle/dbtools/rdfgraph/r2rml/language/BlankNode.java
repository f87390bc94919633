/*
 * An R2RML node that carries a value with the rr:BlankNode type.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

public class BlankNode extends R2RMLNode {
	
	public BlankNode(String value) {
		super(value, "<http://www.w3.org/ns/r2rml#BlankNode>");
	}
	
}
