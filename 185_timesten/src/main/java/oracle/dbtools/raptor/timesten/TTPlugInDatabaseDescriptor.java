/*
 * Describes TimesTen to the database framework by supplying the TimesTen DDL generator, a
 * validator map that mixes TimesTen, generic and Oracle PL/SQL validators, and the list of
 * preferred column types. Which types are preferred depends on LOB support. That support is
 * checked against the attached provider's live connection when there is one, and against client
 * capability otherwise.
 */
package oracle.dbtools.raptor.timesten;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.timesten.ddlgen.TimesTenBundleGenerator;
import oracle.dbtools.raptor.timesten.validators.TTIndexValidator;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.DatabaseRegistry;
import oracle.javatools.db.ddl.DDLGenerator;
import oracle.javatools.db.plsql.DefaultSourceOptions;
import oracle.javatools.db.timesten.TimesTenDatabaseDescriptor;
import oracle.javatools.db.validators.DBObjectValidator;
import oracle.javatools.db.validators.SequenceValidator;

public class TTPlugInDatabaseDescriptor extends TimesTenDatabaseDescriptor {
	/**
	 * Null when built with the Class constructor, which makes listPreferredDataTypeNames fall back
	 * to the client capability check.
	 */
	private TimesTenPlugInDatabaseImpl theDbProvider;
    private static final List<String> DEFAULT_PREFERRED_DATETYPES = new ArrayList<String>(32);

    static{
    	DEFAULT_PREFERRED_DATETYPES.add("VARCHAR2");
    	DEFAULT_PREFERRED_DATETYPES.add("NUMBER");
    	DEFAULT_PREFERRED_DATETYPES.add("DATE");
    }
    
	public TTPlugInDatabaseDescriptor(Class _class) {
		super(_class);
	}
	
	public TTPlugInDatabaseDescriptor(TimesTenPlugInDatabaseImpl theDbProvider) {
		super(theDbProvider.getClass());
		this.theDbProvider = theDbProvider;
	}


    @Override
    public DDLGenerator getDDLGenerator(DBObjectProvider dbprovider) {
        return  new TimesTenBundleGenerator(dbprovider);
    }

	@SuppressWarnings("rawtypes")
	@Override
	public Map getValidators(DBObjectProvider p) {
		// Each later put replaces any entry the superclass map already holds under the same key,
		// so these types end up with the validators set here.
		Map validators = super.getValidators(p);
		validators.put("SEQUENCE", new SequenceValidator(p));
		// PL/SQL validators are borrowed from the Oracle database descriptor
		Map oracleValidators = DatabaseRegistry.getInstance().getDatabaseDescriptor("Oracle Database", 112).getValidators(p);
		validators.put("PACKAGE", (DBObjectValidator) oracleValidators.get("PACKAGE"));
		validators.put("PACKAGE BODY", (DBObjectValidator) oracleValidators.get("PACKAGE BODY"));
		validators.put("PROCEDURE", (DBObjectValidator)  oracleValidators.get("PROCEDURE"));
		validators.put("FUNCTION", (DBObjectValidator)  oracleValidators.get("FUNCTION"));
        validators.put("INDEX",new TTIndexValidator(p));
		return validators;
	}
	
	public Collection<String> listPreferredDataTypeNames() {
		// A fresh list is built on every call, so callers can change it without touching the
		// shared static defaults.
		List<String> types = new ArrayList<String>(16);
		types.addAll(DEFAULT_PREFERRED_DATETYPES);
		DataSheet sheet = DataSheet.getInstance();
		Connection connection = (theDbProvider==null)?null:theDbProvider.getConnection();
		boolean isLobSupported = false;

		// Example: a descriptor made without a provider, or whose provider has no connection, asks
		// whether the client is LOB capable; otherwise the connection itself is asked.
		if (connection==null){
			if(sheet.isClientCapable(DataSheet.FeatureType.LobSupport))
				isLobSupported = true;
			}else {
				if(sheet.isCapable(connection, DataSheet.FeatureType.LobSupport))
					isLobSupported = true;
		}
		
		// With LOB support the result has six names, the three defaults plus three LOB types;
		// without it, only the three defaults.
		if (isLobSupported){
			types.add("BLOB");
			types.add("CLOB");
			types.add("NCLOB");
		}
		
		return types;
	}
    protected void initialiseDefaultSourceOptions(DefaultSourceOptions options) {
        options.setUseCreateOrReplace(true);
    }


}
