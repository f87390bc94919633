/*
 * Generates Oracle-flavoured DDL, either with no property bundles or, given an OracleDatabase
 * subclass, with one properties bundle path. Requested DDL type names are resolved through
 * OracleDDLType.
 */
package oracle.dbtools.rdfgraph.dbobjects;

import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.ddl.BundleDDLGenerator;
import oracle.javatools.db.ora.OracleDatabase;
import oracle.javatools.db.ora.ddl.OracleDDLType;

public class RdfDDLGenerator extends BundleDDLGenerator<OracleDDLType> {
    public RdfDDLGenerator(DBObjectProvider provider) {
        // An empty array passes no properties bundle to the superclass.
        super(provider, new String[0]);
    }
    
    /**
     * @param subclass the class that extends OracleDatabase that is using this generator
     * @param provider the DBObjectProvider
     */
    public RdfDDLGenerator(Class<? extends OracleDatabase> subclass, DBObjectProvider provider) {
        super(subclass, provider, new String[] { "/oracle/dbtools/scheduler/Oracle10DDL.properties" });
    }

    @Override
    protected OracleDDLType getDDLType(String ddlType) {
        return OracleDDLType.getDDLType(ddlType);
    }

}
