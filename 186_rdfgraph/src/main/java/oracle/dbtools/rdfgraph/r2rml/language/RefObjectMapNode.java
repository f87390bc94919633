/*
 * Object map referring to another triples map: built as an ObjectMapNode, then retyped to
 * rr:RefObjectMap; toString shows a localized label.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class RefObjectMapNode extends ObjectMapNode {

    public RefObjectMapNode(String valueCol) {
        super(valueCol);
        this.setNodeType("<http://www.w3.org/ns/r2rml#RefObjectMap>");
    }

    @Override
    public String toString() {
        return BASE_LABEL;
    }

    public static final String BASE_LABEL = R2RMLArb.getString("REF_OBJECT");
}
