/*
 * Builds RDFModel objects for an Oracle database, bound to the RDFModel type name and reporting
 * that it can build components.
 */
package oracle.dbtools.rdfgraph.dbobjects;

import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.ora.OracleDatabaseImpl;

public class RDFModelBuilder extends AbstractDBObjectBuilder<RDFModel>{

    public RDFModelBuilder(OracleDatabaseImpl impl) {
        super(impl, RDFModel.TYPE);
    }
     
    @Override
    protected boolean canBuildComponents() {
        return true;
    }
}
