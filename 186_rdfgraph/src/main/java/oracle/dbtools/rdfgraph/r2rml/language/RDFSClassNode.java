/*
 * Node for an rr:class object; its node type is set to the TermMap IRI, and toString shows a
 * localized label.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class RDFSClassNode extends R2RMLNode {

    public RDFSClassNode(String valueCol) {
        super(valueCol,"<http://www.w3.org/ns/r2rml#TermMap>");
    }

    @Override
    public String toString() {
        return BASE_LABEL;
    }

    public static final String BASE_LABEL = R2RMLArb.getString("RDFS_CLASS");
}
