/*
 * Logical table node for an R2RML view: built like any LogicalTableNode, then retyped to
 * rr:R2RMLView; toString shows a localized label.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class R2RMLViewNode extends LogicalTableNode {

    public R2RMLViewNode(String valueCol) {

        super(valueCol);
        this.setNodeType("<http://www.w3.org/ns/r2rml#R2RMLView>");
    }

    @Override
    public String toString() {
        return BASE_LABEL;
    }

    public static final String BASE_LABEL = R2RMLArb.getString("R2RML_VIEW");
}
