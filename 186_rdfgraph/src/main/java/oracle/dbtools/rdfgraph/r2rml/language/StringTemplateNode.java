/*
 * String node for an rr:template value, typed xsd:string through R2RMLStringNode; toString shows
 * its own localized label.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class StringTemplateNode extends R2RMLStringNode {

    public StringTemplateNode(String valueCol) {
        super(valueCol);
    }


    @Override
    public String toString() {
        return BASE_LABEL;
    }

    public static final String BASE_LABEL = R2RMLArb.getString("STRING_TEMPLATE");
}
