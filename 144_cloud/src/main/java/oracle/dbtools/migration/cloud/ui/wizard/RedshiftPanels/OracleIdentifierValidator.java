/*
 * Converts each selected source schema name into a valid Oracle identifier by running a PL/SQL
 * anonymous block on the target connection, then checks whether that identifier already exists as
 * a user in the target database. The constructor fills two static fields, the model and the
 * controller, that every method reads. oraclelizeRedshiftSchemas drives the work: it loads the
 * existing target users through getExistingTargetSchemas, calls getOraclelizedName once per
 * selected schema, and records each schema with the controller as either previously deployed or
 * new. When a migration is running now, it also reports the schemas that already exist in an
 * information dialog.
 */
package oracle.dbtools.migration.cloud.ui.wizard.RedshiftPanels;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.migration.cloud.CloudMigrationsResources;
import oracle.dbtools.migration.cloud.ui.controller.CloudMigrationController;
import oracle.dbtools.migration.cloud.ui.model.CloudMigrationModel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdeveloper.db.ConnectionException;

public class OracleIdentifierValidator {

	/**
	 * The block defines a local function foo that prefixes its argument with 'in foo '. It binds
	 * placeholder 1 as the output and placeholder 2 as foo's input, then appends the variable x to
	 * the result.
	 */
	static String anonBlock2 = "declare  " + 
  	              "       x varchar2 (100) := ' Hello World';  " +
             		"   Function foo (Y VARCHAR2) RETURN VARCHAR2 IS " +
                    " begin " +
                    "     return 'in foo ' || Y;  " +
 
                    "  end foo; " +
            		" begin  " +
                    "  ? := foo ( ? )  || x ;" + 
  			    "end;";
	
	// PL/SQL block that turns an identifier into a valid Oracle identifier
	   static String anonBlock3 = "DECLARE  " +
	   "  MAX_IDENTIFIER_LEN NUMBER:= 128;"+
	   "  C_DISALLOWED_CHARS   CONSTANT NVARCHAR2(100) := ' .@`!\"%^&*()-+=[]{};:,.<>?/~|'''||UNISTR('\\00A3') ;  "+  
	   "  TYPE  C_DISALLOWED_SCHEMAS IS VARRAY(6) OF VARCHAR2(10);"+ 
	   "  SCHEMA_NAMES  C_DISALLOWED_SCHEMAS := C_DISALLOWED_SCHEMAS('SYSTEM', 'SYS', 'SYSMAN', 'DBSNMP', 'OWBSYS', 'WMSYS');  "+

	   "  FUNCTION removeQuotes(p_work VARCHAR2) RETURN VARCHAR2 IS "+
	   "   v_firstChar NCHAR(1);"+
	   "   v_lastChar NCHAR(1);"+
	   "    v_quote NCHAR(200):= '\"[]';"+
	   "    v_work NVARCHAR2(4000) := p_work;"+
	   "   BEGIN  "+     
	   "   v_firstChar := SUBSTR(v_work,1,1);"+
	   "   v_lastChar  := SUBSTR(v_work,LENGTH(v_work),1);"+
	   "   if INSTR(v_quote, v_firstChar) > 0 THEN"+
	   "      v_work := SUBSTR(v_work, 2); "+  	 
	   "       if INSTR(v_quote, v_lastChar) > 0 THEN "+
	   "       v_work := SUBSTR(v_work,0,LENGTH(v_work)-1);"+
	   "       return v_work; "+
	   "       END IF; "+
	   "       return v_work; "+
	   "  END IF; "+
	   "  return v_work; "+  
	   " END removeQuotes; "+
	    
	  " FUNCTION lTrimNonAlphaNumeric(p_work NVARCHAR2) RETURN NVARCHAR2 "+
	  " IS "+
	  " 	v_testChar VARCHAR2(2000); "+
	  "   	v_index NUMBER; "+
	  "   	v_work NVARCHAR2(4000):=p_work; "+
	  "   	v_forbiddenChars VARCHAR2(100); "+ 
	  "   	v_firstgoodchar NUMBER; "+
	  " BEGIN "+
	  "   	v_forbiddenChars := C_DISALLOWED_CHARS ||'_$#'; "+ 
	  "   	FOR v_index in 1..LENGTH(v_work) LOOP "+
	  "   		v_testChar := SUBSTR(p_work, v_index, 1); "+
	  "   		IF INSTR(v_forbiddenChars, v_testChar) <= 0 THEN "+
	  "   				v_firstgoodchar := v_index; "+
	  "   		EXIT; "+
	  "   		END IF; "+
	  "   	END LOOP; "+
	  "  	return substr(p_work,v_firstgoodchar); "+ 
	  " END lTrimNonAlphaNumeric; "+
	   
	" FUNCTION getDisallowedCharsNames(p_work NVARCHAR2) RETURN VARCHAR2 IS  "+
	   "   v_work VARCHAR2(10000) := p_work; "+
	   " BEGIN "+
	   "   v_work := ( CASE p_work "+
	   "   WHEN '.' THEN 'DOT' "+
	   "   WHEN '@' THEN 'AT' "+
	   "   WHEN '`' THEN 'APOSTROPHE' "+
	   "   WHEN '!' THEN 'EXCLAMATION' "+
	   "   WHEN '\"' THEN 'D_QUOTE' "+
	   "   WHEN '%' THEN 'PERCENT' "+   
	   "   WHEN '^' THEN 'CARET' "+
	   "   WHEN '&' THEN 'AMPERSAND' "+
	   "   WHEN '*' THEN 'STAR' "+    
	   "   WHEN '(' THEN 'LEFTPARENTHESIS' "+
	   "   WHEN ')' THEN 'RIGHTPARANTHESIS' "+
	   "   WHEN '-' THEN 'MINUS' "+
	   "   WHEN '+' THEN 'PLUS' "+
	   "   WHEN '=' THEN 'EQUAL' "+
	   "   WHEN '[' THEN 'LEFTSQUARE_B' "+
	   "   WHEN ']' THEN 'RIGHTSQUARE_B' "+  
	   "   WHEN '{' THEN 'LEFTCURLY_B' "+
	   "   WHEN '}' THEN 'RIGHTCURLY_B' "+
	   "   WHEN ';' THEN 'SEMICOLON' "+
	   "   WHEN ':' THEN 'COLON' "+
	   "   WHEN ',' THEN 'COMMA' "+
	   "   WHEN '<' THEN 'LESSTHAN' "+
	   "   WHEN '>' THEN 'GREATERTHAN' "+
	   "  WHEN '?' THEN 'QUESTIONMARK' "+
	   "   WHEN '~' THEN 'TILDE' "+
	   "   WHEN '/' THEN 'SLASH' "+
	   "   WHEN '''' THEN 'S_QUOTE' "+
	   "   WHEN '$' THEN 'DOLLAR' "+
	   "   ELSE 'UNKNOWN' "+
	   "   END); "+ 
	   " return v_work; "+
	   " END  getDisallowedCharsNames; "+
	     
	 " FUNCTION getNameForNullCase(p_work NVARCHAR2) RETURN NVARCHAR2 IS "+
	  "   v_work VARCHAR2(10000); "+
	  "   v_testChar VARCHAR2(2000);  "+
	  "   v_index NUMBER; "+
	  " BEGIN "+
	  "   FOR v_index in 1..LENGTH(p_work) LOOP "+    
	  "       v_testchar := SUBSTR(p_work,v_index,1); "+
	  "       v_work := v_work || getDisallowedCharsNames(v_testchar); "+
	  "   END LOOP; "+
	  "   return v_work; "+
	  " END getNameForNullCase; "+

	  " FUNCTION first_char_check(p_work NVARCHAR2) RETURN NVARCHAR2 IS "+
	  " 	v_firstChar NCHAR(1); "+
	  " 	v_allowed NCHAR(2000); "+ 
	  " BEGIN "+
	  " 	v_allowed := C_DISALLOWED_CHARS || '0123456789_$#'; "+
	  " 	v_firstChar := SUBSTR(p_work,1,1); "+
	  " 	if INSTR(v_allowed, v_firstChar) > 0 THEN "+
	  " 		return 'A' ||p_work; "+
	  " 	END IF; "+
	  " 	return p_work; "+ 
	  " END first_char_check; "+

	" FUNCTION check_allowed_chars(p_work NVARCHAR2) RETURN NVARCHAR2 IS "+
	" 	v_testChar VARCHAR2(10000); "+
	" 	v_index NUMBER; "+
	" 	v_forbiddenChars NVARCHAR2(100) := C_DISALLOWED_CHARS; "+
	" 	v_work VARCHAR2(4000) := p_work; "+
	" 	v_endswithunderscore boolean := FALSE; "+ 
	" BEGIN "+
	" 	IF INSTR('_',SUBSTR(p_work, LENGTH(p_work))) >0 THEN "+
	" 		v_endswithunderscore := TRUE; "+
	" 	END IF; "+
	" 	FOR v_index in 1..LENGTH(v_work) LOOP "+
	" 		v_testChar := SUBSTR(p_work, v_index, 1); "+
	" 			IF v_testChar = '_' THEN "+
	" 				v_work :=SUBSTR(v_work,1,v_index-1)||'!' || SUBSTR(v_work,v_index+1); "+
	" 			ELSIF INSTR(v_forbiddenChars, v_testChar) > 0 THEN "+
	" 				v_work := SUBSTR(v_work, 1, v_index-1) || '_' || SUBSTR(v_work, v_index+1); "+
	" 			END IF; "+
	" 	END LOOP;  "+ 
	" 	v_work := replace(replace (replace (v_work,'__','_'),'__','_'),'__','_'); "+
	" 	v_work := replace(v_work,'!_','_'); "+
	" 	v_work := replace(v_work,'_!','_');  "+
	" 	v_work := replace(v_work,'!','_'); "+
	" 	IF v_endswithunderscore=false AND INSTR('_',SUBSTR(v_Work,LENGTH(v_work))) > 0 THEN "+
	" 		v_work := SUBSTR(v_work,0,LENGTH(v_work)-1); "+
	" 	END IF; "+
	" 	return v_work; "+ 
	" END check_allowed_chars; "+

	  " FUNCTION truncateStringByteSize(p_work VARCHAR2, p_bsize NUMBER) RETURN VARCHAR2 IS "+
	  "    v_work VARCHAR2(10000);  "+
	  "   v_bsize NUMBER(10);   "+
	  " BEGIN  "+   
	  "    IF LENGTHB(p_work) <= p_bsize THEN  "+      
	  "        return p_work;  "+
	  "    END IF; " +
	  "   v_work := p_work; "+ 
	  "   v_work := SUBSTRB(v_work, 1, p_bsize); "+
	  "    WHILE INSTRC(p_work, v_work , 1, 1) <> 1 LOOP"+
	  "        BEGIN "+
	  "            v_bsize := LENGTHB(v_work);  "+
	  "            v_work := SUBSTRB(v_work, 1, v_bsize-1);  "+
	  "        END;  "+
	  "     END LOOP; "+ 
	  "    return v_work; "+ 
	  " END truncateStringByteSize; "+

	" FUNCTION check_identifier_length(p_ident VARCHAR2) RETURN VARCHAR2 IS "+
	" 	v_work VARCHAR2(10000);  "+
	" BEGIN "+
	" 	return truncateStringByteSize(p_ident,  MAX_IDENTIFIER_LEN); "+ 
	" END; "+ 

	   "   FUNCTION add_suffix(p_work VARCHAR2, p_suffix VARCHAR2, p_maxlen NUMBER) RETURN VARCHAR2 IS  "+ 
	   " 	 	v_suflen NUMBER := LENGTHB(p_suffix);   "+  
	   "    	 	v_truncamount NUMBER;  "+
	   "    	 	BEGIN  "+
	   "      	IF LENGTHB(p_work) < p_maxlen - v_suflen THEN  "+
	   "        		RETURN p_work || p_suffix;  "+
	   "      	END IF; "+
	   "    	v_truncamount := LENGTHB(p_work) + v_suflen - p_maxlen; "+
	   "    	RETURN truncateStringByteSize(p_work, LENGTHB(p_work)-v_truncamount) || p_suffix; "+
	   " END add_suffix; "+
	  
	" FUNCTION check_reserved_word(p_work VARCHAR2) RETURN VARCHAR2  IS "+
	" 	v_count NUMBER := 0; "+
	" BEGIN "+
	" 	SELECT COUNT(*) INTO v_count FROM ( select column_value KEYWORD from table(sys.dbms_debug_vc2coll( "+ 
	" 		'SHARE', 'LEVEL','RAW', 'DROP','BETWEEN', 'FROM','DESC', 'OPTION','PRIOR', 'LONG','THEN', 'DEFAULT','ALTER', 'IS','INTO', 'MINUS','SMALLINT','WITH', 'DELETE', "+ 
	" 		'INTEGER', 'NUMBER','GRANT', 'IDENTIFIED','ALL', 'TO','ORDER', 'ON','FLOAT', 'DATE','HAVING', 'CLUSTER','NOWAIT', 'RESOURCE','ANY', 'TABLE','INDEX', 'FOR', "+
	" 		'BY', 'ASC','REVOKE', 'LIKE','SIZE', 'RENAME','NOCOMPRESS', 'NULL','GROUP', 'VALUES','AS', 'IN','VIEW', 'EXCLUSIVE', 'UPDATE', 'WHERE','CHECK',  "+
	" 		'COMPRESS', 'SYNONYM','SELECT', 'INSERT','EXISTS', 'NOT','TRIGGER', 'ELSE','CREATE', 'INTERSECT','PCTFREE', "+
	" 		'DISTINCT','CONNECT', 'SET','MODE', 'OF', "+
	" 		'UNIQUE', 'VARCHAR2','VARCHAR', 'LOCK','OR', 'CHAR','DECIMAL', 'UNION','PUBLIC', 'AND','START', 'USER','VALIDATE', 'COMMENT','UID', 'ROWNUM', "+
	" 		'AUDIT', 'ACCESS','FILE', 'OFFLINE','SESSION','PRIVILEGES','ADD','COLUMN','CURRENT','IMMEDIATE','INCREMENT','INITIAL','MAXEXTENTS','MLSLABEL','MODIFY', "+ 
	" 		'NOAUDIT','ONLINE','ROW','ROWID','ROWS','SUCCESSFUL','SYSDATE','WHENEVER','COMMIT','EXCEPTION','WHEN OTHERS THEN', 'ROLLBACK','RAISE_APPLICATION_ERROR(-20001,SQLERRM)','END', "+
	" 		'/' )) ) "+
	" 	WHERE KEYWORD = UPPER(p_work); "+ 
	" IF v_count > 0 THEN " +  
	" return add_suffix(p_work, '_', MAX_IDENTIFIER_LEN);" +
	" END IF;" +
	" return p_work;" +  
	" END check_reserved_word; "+
	   
	   " FUNCTION sys_check(p_work VARCHAR2) RETURN VARCHAR2 IS "+
	"	BEGIN "+
	"		IF LENGTH(p_work) < 4 THEN "+
	"			return p_work; "+     
	"		END IF; "+
	"		IF SUBSTR(p_work, 1, 4) <> 'SYS_' THEN "+    
	"			return p_work; "+     
	"		END IF; "+      
	"		RETURN 'SIS_' || SUBSTR(p_work, 5); "+
	" END sys_check; "+

	  " FUNCTION checkForSchemaNames(p_work NVARCHAR2) RETURN NVARCHAR2 "+
	" IS  "+ 
	"	 		v_work VARCHAR2(4000); "+
	"	 BEGIN "+
	"		FOR i in SCHEMA_NAMES.FIRST .. SCHEMA_NAMES.LAST " +
	"		LOOP " +
	"			IF SCHEMA_NAMES(i) = p_work THEN " +
	"				v_work := p_work || '_'  ; EXIT;" + 
	"			ELSE  " +
	"				 v_work := p_work ; " +
	"			END IF; " +
	"		END LOOP; " +
	"		return v_work; " +
	" END checkForSchemaNames; "+

	" FUNCTION transform_identifier(p_identifier VARCHAR2)  RETURN VARCHAR2"+
	"	IS " +
	"	v_work VARCHAR2(10000); "+
	" BEGIN " +
	"	v_work := p_identifier; " +
	"	v_work := removeQuotes(v_work); " +
	"	v_work := lTrimNonAlphaNumeric(v_work);"+
	"	IF v_work is null THEN"+
	"		v_work := getNameForNullCase(p_identifier);"+
	"		END IF; " +
	" 	v_work := first_char_check(v_work); " +
	"	v_work := check_allowed_chars(v_work); " +
	"	v_work := check_identifier_length(v_work);   "+
	" 	v_work := check_reserved_word(v_work); " +
	"	v_work := sys_check(v_work); " +
	"	v_work := checkForSchemaNames(v_work); " +
	"	return v_work; " +
	" END transform_identifier; "+
	" BEGIN  "+
	" 	? := transform_identifier ( ? ) ;"+
	" END ; ";
	
    /**
     * Both fields are static, so constructing any instance replaces the model and controller for
     * every other instance. The most recently constructed model wins.
     */
    private static CloudMigrationController cloudMigrationController = null;
    private static CloudMigrationModel uimodel; 

	 public OracleIdentifierValidator(CloudMigrationModel model)
	 {
	    uimodel = model;
	    cloudMigrationController = CloudMigrationController.getInstance();
	 }

	
	/**
	 * Returns the identifier computed by transform_identifier in anonBlock3, and the letter case
	 * of the input is kept. For example, "my-schema" becomes "my_schema" because '-' is a
	 * disallowed character, and "select" becomes "select_" because it is a reserved word. "1abc"
	 * becomes "A1abc" because an identifier may not start with a digit, "SYS_X" becomes "SIS_X",
	 * and "SYSTEM" becomes "SYSTEM_".
	 */
	public String getOraclelizedName(String inputId) throws ConnectionException, SQLException, DBException
	{
		OracleCallableStatement cs3 = null;
		Connection conn = null;
		String identifier;
		try
		{
			conn = Connections.getInstance().getConnection(uimodel.getTargetConnection());
			// The block applies its steps in a fixed order: strip one leading and trailing quote
			// or bracket, trim leading disallowed characters, and use spelled-out character names
			// if nothing is left. It then prefixes 'A' when the first character is a digit or a
			// symbol, turns other disallowed characters into single underscores, cuts the result
			// to 128 bytes without splitting a character, appends '_' to reserved words, renames a
			// SYS_ prefix, and suffixes protected schema names.
			cs3 = (OracleCallableStatement) conn.prepareCall(anonBlock3);
			// Placeholder 1 is the result of transform_identifier and placeholder 2 is its
			// argument, matching the "? := transform_identifier ( ? )" call at the end of the
			// block.
			cs3.registerOutParameter(1, java.sql.Types.VARCHAR,"VARCHAR2");
			cs3.setString(2, inputId);
			cs3.execute();
			identifier = cs3.getOracleObject(1).stringValue();
		}
		finally
		{
			// The statement is closed even when prepareCall, execute or reading the result throws.
			// Any SQLException still reaches the caller after the cleanup.
			if(cs3 != null)
			{
				// The statement is closed and the local reference cleared.
				cs3.close();
				cs3 = null;
			}
		}
		return identifier;
	}
	
	/**
	 * Connection and SQL errors from the per-schema conversion stop the loop partway, and any
	 * controller updates already made for earlier schemas stay in place.
	 */
	public void oraclelizeRedshiftSchemas() throws Exception {
		String schema = "";
		final ArrayList<String> noMigrateSchemas = new ArrayList<String>();  // previously deployed
		final ArrayList<String> newTargetSchemas = new ArrayList<String>();  // brand new 
		final ArrayList<String> selectedNames = new ArrayList<String>();
		// The existing users are read once, before the loop, so every lookup in the loop compares
		// against the same snapshot.
		ArrayList<String> checkMigrateTargets = getExistingTargetSchemas();  // schemas already present in the target database
		cloudMigrationController.removePreviouslyDeployedSchemas();
		String[] selectedsaSchemas = uimodel.getSelectedSchemas();
		// A null or empty selection returns here, after the user query and the controller reset
		// have already run.
		if (selectedsaSchemas == null || selectedsaSchemas.length == 0) {
			return;
		}
		for ( String schemaSelected : selectedsaSchemas ) {
			String adb_schema = getOraclelizedName(schemaSelected);
			// The mapped name is uppercased before the lookup because transform_identifier keeps
			// the input's case. For example, a source schema "sales" maps to "sales" and matches
			// an existing user "SALES".
			if ( checkMigrateTargets.contains(adb_schema.toUpperCase()) ) {           
				// A schema that already exists in the target is recorded under its source name.
				cloudMigrationController.addToPreviouslyDeployedSchema(schemaSelected);
				noMigrateSchemas.add(schemaSelected); 
			} else {
				// A new schema is recorded under its converted Oracle name, not the source name.
				cloudMigrationController.addNewDeployedSchema(adb_schema);
				newTargetSchemas.add(schemaSelected);
			} 
			cloudMigrationController.removeFromSelectedSchemas(schemaSelected);
			selectedNames.add(schemaSelected);
			cloudMigrationController.addToSelectedSchemas(schemaSelected);
		} 
		
		// check arrays to see if there are previously migrated Schemas
		String[] toMigrate = new String[ noMigrateSchemas.size() ];
		// The loop adds every name except the last with a trailing comma, and the last one closes
		// the list. For the names a and b, sum becomes "[ a, b ] ".
		if ( noMigrateSchemas.size() > 0 ) {
			String sum = "[ ";
			for ( int i = 0; i < noMigrateSchemas.size() - 1; i++) {
				sum += noMigrateSchemas.get(i) + ", "; 
				toMigrate[i] = noMigrateSchemas.get(i);
			}
			  				
			 sum += noMigrateSchemas.get(noMigrateSchemas.size() - 1 ) + " ] ";
			 // The dialog appears only when the controller reports that a migration is running
			 // now. Otherwise the previously deployed schemas are recorded without telling the
			 // user.
			 if ( Boolean.valueOf(cloudMigrationController.isMigrationNow()) ) {
			 MessageDialog.information(
				        Ide.getMainWindow(),
				        CloudMigrationsResources.format("PREVIOUSLY_DEPLOYED_SCHEMAS", sum) ,
				        CloudMigrationsResources.format("UILOGGER_REDSHIFT_ADWC_MIGRATION"),null);
		  	}
		}
		
	}

	/**
	 * Uses a separate connection from getUniqueConnection and returns the usernames in the form
	 * the query gives them. If the lock is not obtained or the query returns no result set, the
	 * list comes back empty, and every selected schema is then treated as new.
	 */
	private ArrayList<String>getExistingTargetSchemas() throws ConnectionException, SQLException, DBException
	{
		ResultSet rs = null;
		Connection conn = null;
 		 ArrayList <String> schemaNames = new ArrayList<String>();
		conn = Connections.getInstance().getUniqueConnection(uimodel.getTargetConnection());
		boolean connectingLock = false;
		try  {
			// The query runs only while this connection holds the lock from Connections.
			connectingLock = Connections.getInstance().lock(conn);
			if (connectingLock) {
				rs = DBUtil.getInstance(conn).executeOracleQuery("SELECT username from sys.all_users", null);
				if (rs != null) {
					while (rs.next()) {
						schemaNames.add(rs.getString(1));
					}	
					rs.close();
				}
			}	
			}
		finally	 {
			// The finally block unlocks and closes the connection whether or not the lock was
			// obtained or the query succeeded.
			if ( conn != null ) {
				Connections.getInstance().unlock(conn);
				conn.close();
				conn = null;
			}
		}
	return schemaNames;
	}

}
