package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

/**
 * String node for an rr:tableName value, typed xsd:string; toString returns its own localized
 * label.
 */
public class TableNameNode extends R2RMLStringNode {

    public TableNameNode(String valueCol) {
        super(valueCol);
    }


    @Override
    public String toString() {
        return BASE_LABEL;
    }

    public static final String BASE_LABEL = R2RMLArb.getString("TABLE_NAME");
}
