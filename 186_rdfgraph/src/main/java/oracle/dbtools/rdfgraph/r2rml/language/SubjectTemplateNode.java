package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

/**
 * StringTemplateNode variant that differs only in the localized label that toString returns.
 */
public class SubjectTemplateNode extends StringTemplateNode {

    public SubjectTemplateNode(String valueCol) {
        super(valueCol);
    }

    @Override
    public String toString() {
        return BASE_LABEL;
    }

    public static final String BASE_LABEL = R2RMLArb.getString("TEMPLATE");
}
