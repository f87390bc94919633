/*
 * Turns columns that carry ENUM or SET value lists into Oracle PL/SQL that enforces those lists,
 * returned as derived objects on the column's conversion result. convertObject routes by property
 * key to transformEnum or transformSet. Each one reads the column's table from the repository,
 * gathers the listed values from the column's additional properties in their stored order, and
 * builds trigger source text from them. SET handling also emits a tokenizer function, tracked per
 * schema in a static list shared by all instances. Each SET trigger calls that function by name at
 * run time, so the name must stay the same in both places.
 */
package oracle.dbtools.migration.workbench.postgresql;

import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.AdditionalProperty;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.convert.AbstractConverter;
import oracle.dbtools.migration.convert.ConvertException;
import oracle.dbtools.migration.convert.ConvertResult;
import oracle.dbtools.migration.convert.ConvertResultImpl;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.ObjectTranslationList;
import oracle.dbtools.migration.translation.api.ITranslator;

/**
 * Converts ENUM and SET columns into Oracle triggers (and a helper function for SET).
 */
public class PostgreSQLConverter extends AbstractConverter {
	/**
	 * Every line of generated SQL text ends with a carriage return plus line feed.
	 */
	private static final String CRLF = "\r\n";
	/**
	 * Records each schema that has already received the helper function, so later SET columns in
	 * that schema reuse it instead of emitting a duplicate. It is static, so the record is shared
	 * by every converter instance for the life of the class and is never cleared here; a schema in
	 * it reuses the function only while the repository still holds it (an earlier run's model may be
	 * gone, or its schema id another repository's).
	 */
	private static ArrayList<DBObjectId> s_listOfSchema = new ArrayList<DBObjectId>();
	/**
	 * This one name is used for the emitted function, for the repository lookup and for the call
	 * inside each SET trigger, so changing it changes all three together.
	 */
	private static String s_functionName = "getTokenizer";

	@Override
	public ITranslator getPlaformTranslator() {
		return null;
	}

	@Override
	public String getDefaultValueMappingXML() {
		return "/oracle/dbtools/migration/workbench/plugin/postgresql/PostgreSQLDefaultValuesMappingRules.xml";
	}

	@Override
	public ConvertResult convertObject(PersistableObject currObj, String propertyKey, PersistenceManager pm)
			throws ConvertException {
		// Keys other than ENUM and SET yield null, and the cast to MdColumn assumes callers pass
		// only columns for these keys.
		if (propertyKey.equals("ENUM")) {
			return transformEnum((MdColumn) currObj, pm);
		} else if (propertyKey.equals("SET")) {
			return transformSet((MdColumn) currObj, pm);
		} else {
			return null;
		}
	}

	/**
	 * Indicates which property keys are handled by this converter.
	 */
	@Override
	public String[] getPropertyKeyList() {
		// These must match the keys tested in convertObject, or a listed key would fall through to
		// null.
		return new String[] { "ENUM", "SET" };
	}

	protected ConvertResult transformEnum(MdColumn source, PersistenceManager pm) throws ConvertException {
		String tableName;
		try {
			// Both lookup failures are wrapped as ConvertException, so callers handle one
			// exception type. The table name is needed because the trigger is created on the
			// table, not on the column.
			tableName = MdTable.retrieveExistingInstance(pm, source.getTableId()).getTableName();
		} catch (NoSuchObjectException e) {
			throw new ConvertException(e);
		} catch (PersistenceException e) {
			throw new ConvertException(e);
		}

		ArrayList<String> values = new ArrayList<String>();
		// Values keep the order in which the properties are returned, and that order gives each
		// value the 1-based position the trigger also accepts as input.
		for (AdditionalProperty ap : source.getAdditionalProperties()) {
			if (ap.getKey().equals("ENUM")) {
				values.add(ap.getValue());
			}
		}
		// createTriggerText reads values[0], so a column flagged ENUM with no listed values is
		// rejected here instead.
		if (values.size() == 0) {
			throw new ConvertException(BlackMessages.getString("PostgreSQLConverter.8"));
		}

		String[] valueArray = values.toArray(new String[values.size()]);
		// The _ETRG suffix keeps this trigger's name apart from a SET trigger (_STRG) built for
		// the same table and column.
		String triggerName = ConvertUtils.generateName(tableName + "_" + source.getColumnName() + "_ETRG");
		String sourceText = createTriggerText(tableName, source.getColumnName(), PersistenceUtility.isColumnNullable(source), valueArray, triggerName);
		// The timing and operation set below repeat what the generated text declares, so the
		// stored metadata matches the SQL.
		MdTrigger mdTrigger = new MdTrigger(source.getTableId(),"T","OracleSQL");
		mdTrigger.setNativeSql(sourceText);
		mdTrigger.setTriggerName(triggerName);
		mdTrigger.setTriggerTiming("BEFORE");
		mdTrigger.setTriggerOperation("INSERT OR UPDATE");
		
		// The trigger is attached as a derived object of the source column; the column itself is
		// not changed here.
		ConvertResultImpl result = new ConvertResultImpl(source);
		result.addNewDerivedObject(mdTrigger);

		return result;
	}

	/**
	 * Does the same lookup and value gathering as transformEnum, but on SET properties. The table
	 * object is kept as well, because its schema id decides whether the tokenizer function must be
	 * emitted.
	 */
	protected ConvertResult transformSet(MdColumn source, PersistenceManager pm) throws ConvertException {
		MdTable sourceTable;
		String tableName;
		try {
			sourceTable = MdTable.retrieveExistingInstance(pm, source.getTableId());
			tableName = sourceTable.getTableName();
		} catch (NoSuchObjectException e) {
			throw new ConvertException(e);
		} catch (PersistenceException e) {
			throw new ConvertException(e);
		}

		ArrayList<String> values = new ArrayList<String>();
		for (AdditionalProperty ap : source.getAdditionalProperties()) {
			if (ap.getKey().equals("SET")) {
				values.add(ap.getValue());
			}
		}
		if (values.size() == 0) {
			throw new ConvertException(BlackMessages.getString("PostgreSQLConverter.14"));
		}

		String[] valueArray = values.toArray(new String[values.size()]);
		String triggerName = ConvertUtils.generateName(tableName + "_" + source.getColumnName() + "_STRG");
		
		DBObjectId schemaId = sourceTable.getSchemaId();
		//first we check if we already have the function "getTokenizer" in this schema
		String sourceText = createSetTriggerText(tableName, source.getColumnName(), PersistenceUtility.isColumnNullable(source), valueArray, triggerName);
		ConvertResultImpl result = new ConvertResultImpl(source); 
		// The function is added before the trigger that calls it, and keeping the order puts it
		// ahead of that trigger.
		result.setMaintainOrder(true);
		boolean exist = false;
		// Even a schema that is already recorded is checked against the repository. A
		// PersistenceException from the lookup is taken to mean the function is absent, so it is
		// emitted again.
		if (s_listOfSchema.contains(schemaId)) {
			try {
				PersistenceUtility.getInstance(pm).getIdForStoredProgram(schemaId, s_functionName);
				exist = true;
			} catch (PersistenceException e) {} // not in the schema's stored programs
		}
		if (!exist) {
			String functionText = createSetFunctionText();
			// The function is created in the table's schema because each SET trigger there calls
			// it by its bare name.
			MdStoredProgram mdProgram = new MdStoredProgram(schemaId,"OracleSQL");
			mdProgram.setProgramtype("FUNCTION");
			mdProgram.setNativeSql(functionText);
			mdProgram.setName(s_functionName);
			result.addNewDerivedObject(mdProgram);
			// Only the first SET column seen in a schema adds the function; later columns rely on
			// that earlier result once it is saved.
			s_listOfSchema.add(schemaId);
		}
		
		MdTrigger mdTrigger = new MdTrigger(source.getTableId(),"T","OracleSQL");
		mdTrigger.setNativeSql(sourceText);
		mdTrigger.setTriggerName(triggerName);
		mdTrigger.setTriggerTiming("BEFORE");
		mdTrigger.setTriggerOperation("INSERT OR UPDATE");
		
		result.addNewDerivedObject(mdTrigger);

		return result;
	}

	/**
	 * Builds a PL/SQL function that returns token number the_index (counting from 1) of the_list
	 * split on delim. Index 1 starts at position 1. Any other index starts just past delimiter
	 * number index-1, or returns null when the list has fewer delimiters. The token ends before
	 * the next delimiter or at the end of the list. For 'a,b,c' and index 2, start_pos = 2 + 1 = 3
	 * and end_pos = 4, giving 'b'. Index 4 finds no third delimiter and returns null.
	 */
	private String createSetFunctionText() { 
		StringBuffer sb = new StringBuffer();	
		sb.append("CREATE OR REPLACE FUNCTION " + s_functionName + "(");
		sb.append(CRLF);
		sb.append("the_list  varchar2,");
		sb.append(CRLF);
		sb.append("the_index number,");
		sb.append(CRLF);
		sb.append("delim     varchar2 := ','");
		sb.append(CRLF);
		sb.append(")");
		sb.append(CRLF);
		sb.append("return    varchar2");
		sb.append(CRLF);
		sb.append("is");
		sb.append(CRLF);
		sb.append("start_pos number;");
		sb.append(CRLF);
		sb.append("end_pos   number;");
		sb.append(CRLF);
		sb.append("begin");
		sb.append(CRLF);
		sb.append(" if the_index = 1 then");
		sb.append(CRLF);
		sb.append("start_pos := 1;");
		sb.append(CRLF);
		sb.append("else");
		sb.append(CRLF);	    
		sb.append("start_pos := instr(the_list,delim,1,the_index - 1);");
		sb.append(CRLF);	    
		sb.append("if start_pos = 0 then");
		sb.append(CRLF);	    
		sb.append("return null;");
		sb.append(CRLF);
		sb.append("else");
		sb.append(CRLF);
		sb.append("start_pos := start_pos + length(delim);");
		sb.append(CRLF);
		sb.append("end if;");
		sb.append(CRLF);
		sb.append("end if;");
		sb.append(CRLF);
		sb.append("end_pos := instr(the_list,delim,start_pos,1);");
		sb.append(CRLF);
		sb.append("if end_pos = 0 then");
		sb.append(CRLF);
		sb.append("return substr(the_list,start_pos);");
		sb.append(CRLF);
		sb.append("else");
		sb.append(CRLF);
		sb.append("return substr(the_list,start_pos,end_pos - start_pos);");
		sb.append(CRLF);
		sb.append("end if;");
		sb.append(CRLF);
		sb.append("end " + s_functionName + ";");

		return sb.toString();
	}

	/**
	 * Builds a row trigger that rewrites the column to the recognized set members in declaration
	 * order. Tokens from the tokenizer function set flags in value_array, and unknown tokens are
	 * ignored. order_array is then walked to join the flagged values with commas. With values
	 * a,b,c and input 'c,a,x', c and a are flagged and the stored result is 'a,c'. A duplicate
	 * token only sets the same flag again, so it appears once in the result.
	 */
	private String createSetTriggerText(String tablename, String columnName, boolean nullable, String[] values, String triggername) {
		StringBuffer sb = new StringBuffer();		
		sb.append("CREATE OR REPLACE TRIGGER " + triggername);
		sb.append(CRLF);
		sb.append("BEFORE INSERT OR UPDATE ON " + tablename);
		sb.append(CRLF);
		sb.append("FOR EACH ROW");
		sb.append(CRLF);
		sb.append("DECLARE");
		sb.append(CRLF);
		// These declarations cap the trimmed input and the rebuilt result at 500 characters and a
		// single token at 50.
		sb.append("  input varchar2(500);");
		sb.append(CRLF);
		sb.append("  val varchar2(50);");
		sb.append(CRLF);
		sb.append("  cnt number := 1;");
		sb.append(CRLF);
		sb.append("  num number := 0;");
		sb.append(CRLF);
		sb.append("  str VARCHAR2(50);");
		sb.append(CRLF);
		sb.append("  returnStr varchar2(500);");
		sb.append(CRLF);
		sb.append("  setValue number :=0;");
		sb.append(CRLF);
		sb.append("  type array_value is table of number index by varchar2(40);");
		sb.append(CRLF);
		sb.append("  value_array array_value;");
		sb.append(CRLF);
		sb.append("  type array_order is table of varchar2(40) index by BINARY_INTEGER;");
		sb.append(CRLF);
		sb.append("  order_array array_order;");
		sb.append(CRLF);
		sb.append("BEGIN");
		sb.append(CRLF);		
		for(int i = 0; i < values.length; i++) {
			// Each allowed value starts unflagged, keyed by its text, so the loop below tests
			// membership with exists.
			sb.append("value_array('" + values[i] + "') := 0;");
			sb.append(CRLF);		
		}
		for (int i = 0; i < values.length; i++) {
			// Integer keys from 0 to n-1 record the declaration order, which the second loop walks
			// with FIRST and NEXT.
			sb.append("order_array("+i+") :='"+ values[i] +"';");
			sb.append(CRLF);
		}
		sb.append(CRLF);
		sb.append("input := TRIM(:new." + columnName + ");");
		sb.append(CRLF);
		sb.append("LOOP");
		sb.append(CRLF);
		sb.append("  val := " + s_functionName + "(input,cnt);");
		sb.append(CRLF);
		sb.append("  cnt := cnt + 1;");
		sb.append(CRLF);
		// The scan stops at the first null token. An empty token, as between two adjacent commas,
		// is an empty string that Oracle treats as null, so tokens after it are not read.
		sb.append("  if val is not null then ");
		sb.append(CRLF);
		sb.append("     if value_array.exists(val) then");
		sb.append(CRLF);
		sb.append("        value_array(val) := 1;");
		sb.append(CRLF);
		sb.append("     end if;");
		sb.append(CRLF);
		sb.append("  else");
		sb.append(CRLF);
		sb.append("     exit;");
		sb.append(CRLF);
		sb.append("  end if;");
		sb.append(CRLF);
		sb.append("end loop;");
		sb.append(CRLF);
		sb.append("num := order_array.FIRST;");
		sb.append(CRLF);	
		sb.append("LOOP");
		sb.append(CRLF);
		sb.append("  EXIT WHEN NOT order_array.EXISTS(num);");
		sb.append(CRLF);
		sb.append("  str := order_array(num);");
		sb.append(CRLF);
		sb.append("  setValue := value_array(str);");	
		sb.append(CRLF);
		sb.append("  if (setValue = 1) then");
		sb.append(CRLF);
		sb.append("    if returnStr is null then");
		sb.append(CRLF);
		sb.append("      returnStr := str;");
		sb.append(CRLF);
		sb.append("    else");
		sb.append(CRLF);
		sb.append("      returnStr := returnStr || ',' || str;");
		sb.append(CRLF);
		sb.append("    end if;");
		sb.append(CRLF);
		sb.append("  end if;");
		sb.append(CRLF);
		sb.append("  num := order_array.next(num);");
		sb.append(CRLF);
		sb.append("END LOOP;");
		sb.append(CRLF);
		sb.append(CRLF);
		sb.append("returnStr := substr(returnStr,0,length(returnStr));");
		sb.append(CRLF);
		sb.append("if returnStr is not null then");
		sb.append(CRLF);
		sb.append("  :new." + columnName + " := returnStr;");
		sb.append(CRLF);
		// When no known member was found, a single space is stored rather than null.
		sb.append("else");
		sb.append(CRLF);
		sb.append("  :new." + columnName + " := ' ';");
		sb.append(CRLF);
		sb.append("END IF;");
		sb.append(CRLF);
		sb.append("END;");
		sb.append(CRLF);

		return sb.toString();
	}

	/**
	 * Builds a row trigger that maps the trimmed input, given either as a value or as its 1-based
	 * position, to that value. With values 'small' and 'large', the input '2' and the input
	 * 'large' both store 'large'. Input that matches neither keeps the default: null for a
	 * nullable column, otherwise the first value, or a single space when that value is blank.
	 */
	private String createTriggerText(String tablename, String columnName, boolean nullable, String[] values, String triggername) {
		StringBuffer sb = new StringBuffer();		
		sb.append("CREATE OR REPLACE TRIGGER " + triggername);
		sb.append(CRLF);
		sb.append("BEFORE INSERT OR UPDATE ON " + tablename);
		sb.append(CRLF);
		sb.append("FOR EACH ROW");
		sb.append(CRLF);
		sb.append("DECLARE");
		sb.append(CRLF);
		// %TYPE gives both variables the target column's declared type.
		sb.append("  v_val " + tablename+"."+columnName+"%TYPE;");
		sb.append(CRLF);
		sb.append("  v_test " + tablename+"."+columnName+"%TYPE;");
		sb.append(CRLF);
		sb.append("BEGIN");
		sb.append(CRLF);
		if (nullable) {
			sb.append("  v_val := null;");
		} else if (values[0].trim().length() == 0) {
			sb.append("  v_val := ' ';");
		} else {
			sb.append("  v_val := '" + values[0] + "';");
		}
		sb.append(CRLF);
		sb.append("  v_test := TRIM(:new." + columnName + ");");
		sb.append(CRLF);

		for (int i = 0; i < values.length; i++) {
			if (i == 0) {
				sb.append("  if");
			} else {
				sb.append("  elsif");
			}
			sb.append(" v_test = '" + (i + 1) + "' OR v_test = '" + values[i] + "' THEN ");
			sb.append(CRLF);
			// A blank value on a non-nullable column becomes a single space, because Oracle stores
			// an empty string as null.
			if (!nullable && values[i].trim().length() == 0) {
				sb.append("  v_val := ' ';");
			} else {
				// The stored value is trimmed, while the comparison above uses the value
				// untrimmed.
				sb.append("  v_val := '" + values[i].trim() + "';");
			}
			sb.append(CRLF);
		}
		sb.append("  end if;");
		sb.append("  :new."+columnName+" := v_val;");
		sb.append(CRLF);
		sb.append("END;");

		return sb.toString();
	}

	@Override
	public String getEmulationPkgName() {
		return "mysql";
	}

	@Override
	public ObjectTranslationList getSupportedTranslationObjects() {
		return null;
	}
}
