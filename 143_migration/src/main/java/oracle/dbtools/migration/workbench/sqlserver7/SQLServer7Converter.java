/*
 * Converts SQL Server columns whose default is (newid()). The default is dropped, and a derived
 * Oracle trigger is added that fills the column with a formatted SYS_GUID on insert. The class
 * also names the XML resource of default-value mapping rules and the T-SQL parser class used for
 * translation.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.AbstractConverter;
import oracle.dbtools.migration.convert.ConvertException;
import oracle.dbtools.migration.convert.ConvertResult;
import oracle.dbtools.migration.convert.ConvertResultImpl;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.ObjectTranslationList;
import oracle.dbtools.migration.parser.ParserFactoryProvider;
import oracle.dbtools.migration.translation.api.ITranslator;

/**
 * The class that's used to convert SQLServer default values.
 */
public class SQLServer7Converter extends AbstractConverter {
  
  
    /**
     * The format arguments, in order, are the trigger name, the table name and the column name
     * twice. SYS_GUID's 16 raw bytes convert to 32 hex characters, and the substr calls cut them
     * into groups of 8-4-4-4-12 joined by dashes, 36 characters in all. The value is set only when
     * the inserted row leaves the column null.
     */
    private static final String GUID_TRIGGER_BODY = "create or replace TRIGGER %s BEFORE INSERT ON %s\nFOR EACH ROW\n"+
    "DECLARE\nv_guid RAW(16) := SYS_GUID;\n"+
    "begin\n"+
    "  if :new.%s is null then\n"+
    "    :new.%s := substr(v_guid,1,8) || '-' || substr(v_guid,9,4) || '-' || substr(v_guid,13,4) || '-' || substr(v_guid,17,4) || '-' || substr(v_guid, 21);\n"+
    "  end if;\n"+
    "end;\n"+
    "";    

    public ITranslator getPlaformTranslator() {
        ParserFactoryProvider pfp = ParserFactoryProvider.getInstance();
        // The parser is looked up by class-name string from the shared provider instance.
        return pfp.getParser("oracle.dbtools.migration.parser.tsql.TSQLParserMain");
    }

	@Override
	public String getDefaultValueMappingXML() {
		return "/oracle/dbtools/migration/workbench/sqlserver7/SQLServerDefaultValuesMappingRules.xml";
	}
    
	
	@Override
	public ConvertResult convertObject(PersistableObject obj, String key,PersistenceManager The_persistence_manager) throws ConvertException {
		// Any key other than NEWID_FUNCTION falls through and returns null. For that key, obj is
		// cast to MdColumn, so any other object type throws ClassCastException.
		ConvertResultImpl ret=null;
		if(key.equals(SQLServer7Capturer.NEWID_FUNCTION))
		{
			MdColumn col=(MdColumn)obj;
			ret = new ConvertResultImpl(obj);
			// Need to create the GUID Column Sql Trigger.
			col.setDefaultValue(null);
			// The column's default has already been cleared above, so it stays cleared on the
			// column object even if this lookup throws.
			MdTable table;
			try {
        table = MdTable.retrieveExistingInstance(The_persistence_manager, col.getTableId());
			MdTrigger newObject = new MdTrigger(table.getKey(), "T", "OracleSQL");
			// For table ORDERS and column ID, the name is generated from ORDERS_ID_GUIDTRG, and
			// ConvertUtils.generateName decides the final text.
			String newTriggerName = ConvertUtils.generateName(table.getTableName()+"_"+col.getColumnName()+"_GUIDTRG");
			String newTriggerBody = String.format(GUID_TRIGGER_BODY, newTriggerName,table.getTableName(),col.getColumnName(), col.getColumnName());
			newObject.setTriggerName(newTriggerName);
			newObject.setNativeSql(newTriggerBody);
			// The trigger is not stored here; it is returned to the caller as a derived object on
			// the column's result.
			ret.addNewDerivedObject(newObject);
			} catch (PersistenceException e) {
			  throw new ConvertException(e);
		} catch (NoSuchObjectException e) {
		  throw new ConvertException(e);
		}
		}
		
		
		
		return ret;
	}
	
	@Override
	public String[] getPropertyKeyList() {
	  // Lists only the one key that convertObject acts on.
	  return new String[]{SQLServer7Capturer.NEWID_FUNCTION};
	}

	@Override
	public String getEmulationPkgName() {
		return "utils";
	}

	@Override
	public ObjectTranslationList getSupportedTranslationObjects() {
		return null;
	}
}
