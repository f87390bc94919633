/*
 * A schema object whose type is the shared RDFModel key used in registration and listing.
 */
package oracle.dbtools.rdfgraph.dbobjects;

import oracle.javatools.db.AbstractSchemaObject;

public class RDFModel extends AbstractSchemaObject {
    public static String TYPE = "RDFModel";
    
    public String getType() {
        return TYPE;
    }
    
    
}
