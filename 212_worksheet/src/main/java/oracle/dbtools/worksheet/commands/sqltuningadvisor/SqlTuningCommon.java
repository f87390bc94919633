/*
 * Holds the state for one SQL tuning run, namely the selected statements, owner, generated task
 * and SQL set names, and bind handling, and turns it into the text and values the tuning queries
 * need. Queries are read by key from an XML resource via getQuery, and getObjectBinds supplies
 * values for the placeholders each query contains. There are two bind paths: checkForBindVariables
 * records a sql_binds(...) expression, while checkAndSetBindVariables inlines the values into the
 * statement text. Several fields are static and so shared by all instances, including the SQL set
 * creation flag that decides whether getSelectedSQLScript returns one statement or all of them.
 */
package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dialogs.BindDialog;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class SqlTuningCommon
{
	/**
	 * Set by the caller through setConnection; nothing in this class opens or closes it.
	 */
	private Connection m_conn = null;

	public SqlTuningCommon(SqlTuningAdvisor stAdvisor)
	{
		setSqlTuningAdvisor(stAdvisor);
	}

	public void setConnection(Connection conn) throws SQLException {
		m_conn = conn;
	}
  
	public Connection getConnection() {
		return m_conn;
	}
 
	/**
	 * Records whether the statement has binds. Without any, the stored string is the literal text
	 * null; otherwise it is a sql_binds(...) expression from generateBindVariableString.
	 */
	public void checkForBindVariables(String sql)
	{
		Map bindValues = BindDialog.getBindValues(sql);

		if (bindValues.size() == 0) {
			setBindVariablesString("null");
			setIsBindVariables(false);
		} else {
			setBindVariablesString(generateBindVariableString(bindValues));
			setIsBindVariables(true);
		}
	}

	/**
	 * Returns the statement on one line, with line breaks turned into spaces. Without binds,
	 * single quotes are doubled so the text can sit inside a SQL string literal; with binds,
	 * quotes in the statement are left as they are and each :name is replaced by its value.
	 */
	public String checkAndSetBindVariables(String sql)
	{
	    String result = null;
		Map bindValues = BindDialog.getBindValues(sql);

	    if (bindValues.size() == 0)
	    	result = sql.trim().replace('\n', ' ').replace('\r', ' ').replaceAll("'", "''");
	    else {
	    	result = sql.trim().replace('\n', ' ').replace('\r', ' ');
	    	for (Map.Entry bindvalue : (Set<Map.Entry>) bindValues.entrySet())
	    	{
	    		String bind = (String)bindvalue.getKey();
	    		String value = (String)bindvalue.getValue();
	    		String new_value = null;
	          
	           // A null value becomes the word null and an all-digit value stays unquoted;
	           // anything else, including -1 or 1.5, is quoted with embedded quotes doubled.
	           if (value == null)
	           {
	           	new_value = "null";
	           } else if (value.length() > 0 && containsOnlyNumbers(value))
	           { 
	           	new_value = value;
	           } else
	           {
	              new_value = "'" + value.replace("'", "''") + "'";
	           }

	           // The name is matched literally and only as a whole name, and the value is inserted
	           // as is.
	           result = result.replaceAll(":" + Pattern.quote(bind) + "(?![\\w$#])", Matcher.quoteReplacement(new_value));
	        }
	      }
	      return result;
	  }

	public String getQueryFile()
	{
		return "/oracle/dbtools/worksheet/commands/sqltuningadvisor/SqlTuningQueries.xml";
	}

	public String getQueryKey(String key)
	{
		return key;
	}

	/**
	 * Adds an entry only for each placeholder found in the query text, keyed by the name without
	 * the colon; for example, a query using :OWNER and :SQLTUNINGTASK_NAME gets just those two
	 * values.
	 */
	public Map<String, Object> getObjectBinds(String sql)
	{
		Map result = new HashMap();
    
	    if (sql.indexOf(":SQL_TEXT") > 0)
	    {
	      result.put("SQL_TEXT", getSelectedSQLScript());
	    }
	    if (sql.indexOf(":OWNER") > 0)
	    {
	      result.put("OWNER", getOwnerName());
	    }
	    if (sql.indexOf(":SQLTUNINGTASK_NAME") > 0)
	    {
	      result.put("SQLTUNINGTASK_NAME", getSQLTuningTaskName());
	    }
	    if (sql.indexOf(":FINDING_TYPE") > 0)
	    {
	      result.put("FINDING_TYPE", getFindingType());
	    }
	    if (sql.indexOf(":RECORD_TYPE") > 0)
	    {
	      result.put("RECORD_TYPE", getRecordType());
	    }

	    return result;
	  }

	/**
	 * Depends on the static creation flag: when it is set, the result is all SQL set statements
	 * joined by newlines; otherwise it is the single selected statement.
	 */
	public String getSelectedSQLScript()
	{
		if(!getSqlSetsCreation())
			return getSelectedSingleSQLScript();
		else
			return getSQLScriptsForSqlSets();
	}

	public String getSelectedSingleSQLScript() { return m_sqlSelectedSQLScript; }
  
	public void setSelectedSingleSQLScript(String sqlSelectedSQLScript)
	{
		m_sqlSelectedSQLScript = sqlSelectedSQLScript;
	}
  
	public String getOwnerName() {
		return m_schemaName;
	}

	/**
	 * Also updates the static m_owner, so that field holds whichever owner any instance set last.
	 */
	public void setOwnerName(String schemaName) {
		m_schemaName = schemaName;
		m_owner = m_schemaName;
	}
  
	public String getSQLTuningTaskName() {
		return m_sqlTuningTaskName;
	}
	
	public String getSQLTuningSetName() {
		return m_sqlSetName;
	}
  
	public String getFindingType() {
		return m_findingType;
	}
  
	public String getRecordType() {
		return m_recordType;
	}
  
	public final String getQuery(Connection conn, String queryKey) {
		return getQueryFromFile(conn, queryKey, getQueryFile()).getSql();
	}
  
	/**
	 * Loads the query file through SqlTuningAdvisor's class loader and asks for the entry that
	 * matches the key and connection.
	 */
	public Query getQueryFromFile(Connection conn, String key, String file)
	{
	return QueryXMLSupport.getQueryXMLSupport(new MetaResource(
	  SqlTuningAdvisor.class.getClassLoader(), file)).getQuery(key, conn);
	}
  
	public SqlTuningAdvisor getSqlTuningAdvisor() {
		return m_STAdvisor;
	}
  
	public void setSqlTuningAdvisor(SqlTuningAdvisor stAdvisor) {
		m_STAdvisor = stAdvisor;
	}
  
	/**
	 * Appends a random number to the current base name and retries until the result is absent from
	 * the given list. The outcome becomes both this instance's name and the static m_STA_Name.
	 * Because the result replaces the base, a second call extends it further, for example
	 * staName42 and then staName4217.
	 */
	public void sqlTuningNameResolver(ArrayList<String> sqlTuningTasks) {
		String sqlTunTask = m_sqlTuningTaskName;
		sqlTunTask += generateRandomNumber();
		while (sqlTuningTasks.contains(sqlTunTask)) {
			sqlTunTask = m_sqlTuningTaskName;
			sqlTunTask += generateRandomNumber();
		}    
		m_sqlTuningTaskName = sqlTunTask;
		m_STA_Name = sqlTunTask;
	}
	
	/**
	 * Uses the same scheme for SQL set names; the result is also copied into the static
	 * m_SqlSet_Name.
	 */
	public void sqlSetNameResolver(ArrayList<String> sqlSets) {
		String sqlSetName = m_sqlSetName;
		sqlSetName += generateRandomNumber();
		while (sqlSets.contains(sqlSetName)) {
			sqlSetName = m_sqlSetName;
			sqlSetName += generateRandomNumber();
		}
		m_sqlSetName = sqlSetName;
		m_SqlSet_Name = sqlSetName;
	} 
  
	/**
	 * Yields a value from 1 up to 99999, because Math.random() is below 1 and the cast truncates;
	 * for example, r = 0.5 gives 1 + 0.5 * 99999 = 50000.5, which becomes 50000.
	 */
	public int generateRandomNumber() {
		int min = 1;
		int max = 100000;
		return (int)(min + Math.random() * (max - min));
	}
	    
	public void setSqlSetsCreation(boolean isSQLSetCreation)
	{
		m_isSQLSetCreation = isSQLSetCreation;
	}
	
	public boolean getSqlSetsCreation()
	{
		return m_isSQLSetCreation;
	}
	
	public String[] getSelectedSQLScriptsForSqlSets() {
		return m_sqlSelectedSQLScriptsForSqlSets;
	}
	
	/**
	 * Joins the statements with a newline after each one, so statements a and b give a, newline,
	 * b, newline. The array must have been set first.
	 */
	public String getSQLScriptsForSqlSets()
	{
		String[] sqlScriptsForSqlSets = getSelectedSQLScriptsForSqlSets();
		String sqlScript = "";
		for(int i =0; i<sqlScriptsForSqlSets.length; i++)
			sqlScript += sqlScriptsForSqlSets[i]+ "\n";
		
		return sqlScript;
	}
	
	public void setSelectedSQLScriptsForSqlSets(String[] sqlSelectedSQLScripts) {
		m_sqlSelectedSQLScriptsForSqlSets = sqlSelectedSQLScripts;
	}
	
	/**
	 * Map <sqlid, sqlscript>
	 */
	public Hashtable<String, String> getSqlIdAndSqlScript() {
		return m_sqlIdSQLScript;
	}

	public void setSqlIdAndSqlScript(Hashtable<String, String> sqlIdSQLScript) {
		m_sqlIdSQLScript = sqlIdSQLScript;
	}
	
    /**
     * Builds one SELECT SYS.SQLSET_ROW(...) from dual per entry of the id-to-statement table,
     * joined by UNION all and ending with " ;"; two entries give row1 UNION all row2 ;. The id,
     * the statement with quotes doubled and the owner name go into string literals, and the
     * remaining positional arguments are fixed nulls and zeros. Row order follows the Hashtable's
     * enumeration.
     */
    public String getSQLTuningSetRows() {
    	String sqlSetRows = "";
    	String firstPart = "SELECT SYS.SQLSET_ROW(";
    	String secondPart = ",null,null, 0,0,0,0,0,0,0,0,0,0,null,0,0,null,0,0,null,0, null, null) from dual";
    	String unionAll = " UNION all ";
    	
    	Hashtable<String, String> sqlSet = getSqlIdAndSqlScript();
    	
    	int counter = 0;
    	int elements = sqlSet.size();
    	
    	for (Enumeration i = sqlSet.keys(); i.hasMoreElements();) {
    		counter++;
    		String key = (String)i.nextElement();
    		String resultPart = "'"+ key +  "', 0, '"+ sqlSet.get(key).replaceAll("'", "''") +"', null, null, '" + getOwnerName() + "' ";
    		
    		sqlSetRows += firstPart + resultPart + secondPart;
    		
    		// Comparing the counter with the size keeps UNION all off the last row.
    		if (counter < elements)
    			sqlSetRows += unionAll;
    	}

    	return sqlSetRows + " ;";
    }
  
	public void setBindVariablesString(String bindVariables)
	{
		m_bindValues = bindVariables;
	}
  
	public String getBindVariablesString()
	{
		return m_bindValues;
	}
  
	public void setIsBindVariables(boolean bindVariables)
	{
		m_isBindVariables = bindVariables;
	}
  
	public boolean getIsBindVariables()
	{
		return m_isBindVariables;
	}
  
	/**
	 * Builds sql_binds( followed by one anydata conversion per bind and a closing parenthesis; for
	 * example, {A="5", B="x"} gives
	 * sql_binds(anydata.ConvertNumber(5),anydata.ConvertVarchar2('x')). Only a non-empty map
	 * produces the closing parenthesis, which is why checkForBindVariables calls this only when
	 * binds exist. Non-null values are cast to String, and order follows the map's key set.
	 */
	public String generateBindVariableString(Map<String, Object> bindValues) {
		String result = "sql_binds(";
		int bindCount = bindValues.size();
		int idx = 0;
		Object value = null;

		for (String bind : bindValues.keySet()) {
			value = bindValues.get(bind);

			// Null binds are sent as SQL NULL.
			if (value == null || DBUtil.NULL_VALUE.equals(value)) {
				result = result + "anydata.ConvertVarchar2(null)";
			}
			else if (((String)value).length() > 0 && containsOnlyNumbers((String)value))
				result = result + "anydata.ConvertNumber(" + value + ")";
			else {
				result = result + "anydata.ConvertVarchar2('" + ((String)value).replace("'", "''") + "')";
			}

			// The pre-increment compares the total with the number of binds written so far, so a
			// comma follows every value except the last, which gets the closing parenthesis
			// instead.
			if (bindCount > ++idx)
				result = result + ",";
			else {
				result = result + ")";
			}
		}
		return result;
	}

	/**
	 * Returns true when every character is a digit, so an empty string also returns true and
	 * callers check the length first; a sign or decimal point makes it false.
	 */
	private boolean containsOnlyNumbers(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
  
	/**
	 * Keys of query entries in the file named by getQueryFile, passed to getQuery.
	 */
	static final String PRIVILEGE_SQL = "privilege_sql";
	static final String TASKNAME_SQL = "taskName_sql";
	static final String CREATESST_SQL = "createSST_sql";
	static final String STATUSCHECK_SQL = "statusCheck_sql";
	static final String TOT_FINDINGS_SQL = "tot_findings_sql";
	static final String EXECUTESTT_SQL = "executeSTT_sql";
	static final String REPORTSSTT_SQL = "reportSTT_sql";
	static final String ALL_REPORTSSTT_SQL = "allReportSTT_sql";
	static final String IMPLEMENTSCRIPT_SQL = "implementScript_sql";
	static final String ALL_IMPLEMENTSCRIPT_SQL = "allImplementScript_sql";
	static final String DROPSTT_SQL = "dropSTT_sql";
	static final String REPORT_XML = "report_xml";
	static final String CREATESQLSET_SQL = "createSqlSet_sql";
	static final String SQLSETNAME_SQL = "sqlSetName_sql";
	static final String LOADSQLSET_SQL = "loadSqlSet_sql";
	static final String CREATESQLSETTASK_SQL = "createSqlSetTask_sql";
	/**
	 * Privilege names used by the action provider's session_privs checks.
	 */
	static final String advisor = "ADVISOR";
	static final String ADMINISTER_SQLTUNING_SET = "ADMINISTER SQL TUNING SET"; 
  
	/**
	 * Base names to which the name resolvers append random numbers.
	 */
	private String m_sqlTuningTaskName = "staName";
	private String m_sqlSetName = "sqlSet";
	/**
	 * Default finding types returned by getFindingType for the :FINDING_TYPE placeholder.
	 */
	private String m_findingType = "STATISTICS, INDEXES, SQL PROFILE, RESTRUCTURE SQL";

	public static final String STATISTICS = "STATISTICS";
	public static final String INDEX = "INDEX";
	public static final String SQL_PROFILE = "SQL PROFILE";
	public static final String RESTRUCTURE_SQL = "RESTRUCTURE SQL";
	public static final String RECORD_PROFILES = "PROFILES";
	public static final String RECORD_STATISTICS = "STATISTICS";
	public static final String RECORD_INDEXES = "INDEXES";
	
	private String m_sqlSelectedSQLScript = null;
	private String m_schemaName = null;
	private String m_recordType = null;
	private SqlTuningAdvisor m_STAdvisor = null;
	/**
	 * Column titles read from the resource bundle when the class loads.
	 */
	public static final String FINDINGS = SqlTuningAdvisorArb.getString("TABLE_COL_FINDINGS_NAME");
	public static final String RECOMMENDATIONS = SqlTuningAdvisorArb.getString("TABLE_COL_RECOMMENDATIONS_NAME");
	public static final String RATIONALE = SqlTuningAdvisorArb.getString("TABLE_COL_RATIONALE_NAME");
	/**
	 * Static, so these are shared by every instance and overwritten by whichever instance last set
	 * them.
	 */
	public static String m_owner = null;
	public static String m_STA_Name = null;
	public static String m_SqlSet_Name = null;
	public static boolean m_isSQLSetCreation = false;
	
	/**
	 * Hold a list of sql statements to create a SQL Set.
	 */
	private String[] m_sqlSelectedSQLScriptsForSqlSets;
	
	/**
	 * Map <sqlid, sqlscript>
	 */
	private Hashtable<String, String> m_sqlIdSQLScript;
	
	/**
	 * Either the text null or a sql_binds(...) expression, as set by checkForBindVariables.
	 */
	private String m_bindValues = null;
	private boolean m_isBindVariables = false;

}
