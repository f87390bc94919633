package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.ddl.BundleDDLGenerator;
import oracle.javatools.db.ora.OracleDatabase;
import oracle.javatools.db.ora.ddl.OracleDDLType;

/**
 * The DDL generator for scheduler objects.
 */
public class SCHDDLGenerator extends BundleDDLGenerator<OracleDDLType> {

	/**
	 *	Create a DDL generator without any DDL property bundles
	 *	@param provider the object provider that is the source of objects
	 */
	public SCHDDLGenerator(DBObjectProvider provider) {
		// No property bundles are loaded, so this generator has no DDL templates of its own.
		super(provider, new String[0]);
	}

	/**
	 *	Create a DDL generator for an Oracle database
	 *	@param databaseClass the type of Oracle database to generate DDL for
	 *	@param provider the object provider that is the source of objects
	 */
	public SCHDDLGenerator(Class<? extends OracleDatabase> databaseClass, DBObjectProvider provider) {
		// Loads DDL templates from the Oracle10DDL properties bundle for the given database class.
		super(databaseClass, provider, new String[]{"/oracle/dbtools/scheduler/Oracle10DDL.properties"});
	}

	@Override
	protected OracleDDLType getDDLType(String type) {
		// Maps the type string through OracleDDLType, so an unknown type resolves to whatever that
		// lookup returns.
		return OracleDDLType.getDDLType(type);
	}

}
