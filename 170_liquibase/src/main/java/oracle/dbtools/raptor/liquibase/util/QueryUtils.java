/*
 * Static helpers that run Liquibase-related work against an Oracle connection: checking whether an
 * object exists, finding the current user and an object's type, reading stored SXML from the
 * changelog actions table, setting DBMS_METADATA session transform parameters, running updates,
 * and executing SQL scripts through the script runner. Named queries come from an XML query file
 * that getXMLQueries loads once and caches in a shared static. runSqlReturnResult builds a fresh
 * clone of the LbUtils script context for each run. It turns the runner's error properties and
 * output into a DatabaseException or a message string, and under the SQLCL engine it carries the
 * scan setting between runs in a static.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.scriptrunner.cmdline.editor.Buffer;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LbCommand;
import oracle.dbtools.util.Logger;

/**
 * 
 * Provides constants and static methods to retrieve data from datababse
 *
 */
public class QueryUtils {
	/**
	 * Key that setDDLParameter sends as a string transform parameter; every other key goes through
	 * the boolean block.
	 */
	public static final String COLLATION_CLAUSE = "COLLATION_CLAUSE";

	/**
	 * Only the exact string OFF maps to false; any other VALUE, including ON or lowercase off,
	 * maps to true before the named session transform parameter is set.
	 */
	static final String SET_BOOL_DDL = "" +
			"declare \n" +
			" FUNCTION ifelse (bool_in IN varchar2) \n" +
			"   RETURN boolean \n" +
			" IS \n" +
			" BEGIN \n" +
			"   IF bool_in = 'OFF' \n" +
			"   THEN \n" +
			"     RETURN false; \n" + 
			"  ELSE \n" +
			"     RETURN true; \n" +
			"  END IF;\n " +
			" END; \n" +
			" begin \n" +
			" dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,ifelse(:VALUE)); \n" +
			" end;\n";

	/**
	 * Passes VALUE unchanged as a string transform parameter.
	 */
	static final String SET_STRING_DDL = "begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,:VALUE); end;";

    /**
     * Parsed query file, filled on first use by getXMLQueries under the class lock.
     */
    static QueryXMLSupport s_xml;
    
    /**
     * Scan state left by the last SQLCL-engine run; it stays null until the first such run, and
     * until then the SCAN parameter decides.
     */
    private static Boolean p_scan = null;
	
	/**
	 * Check if object exist
	 * 
	 * @param conn the database connection
	 * @param oName object name
	 * @param oType object type
	 * @param oOwner object owner
	 * @return true if the object exists, otherwise - false
	 */
	public static boolean doesObjectExist(Connection conn,
			String oName, String oType, String oOwner) {
		
		
		// The named query takes three positional binds in the order name, type, owner.
		String objectExistsQuery = getXMLQueries().getQuery("objectExistsQuery", conn).getSql();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			int count = 0;
			stmt = conn.prepareStatement(objectExistsQuery);
			stmt.setString(1,  oName);
			// The type is translated through SchemaGenerator.typeNameTransform when it has an
			// entry, otherwise it is passed as given.
			stmt.setString(2,  SchemaGenerator.typeNameTransform.getOrDefault(oType, oType));
			stmt.setString(3,  oOwner);
			rs = stmt.executeQuery();

			// With several rows only the last count is kept; with no rows count stays 0 and the
			// result is false.
			while (rs.next()) {
				count = rs.getInt(1);
			}
			return 0 < count;
		} catch (SQLException e) {
			// A SQL error is reported as "does not exist" rather than propagated.
			return false;
		} finally {
			// Close failures are ignored so they cannot replace the result already returned.
			try {
				if (null != rs)
					rs.close();
			} catch (Exception e) {
				
			}
			try {
				if (null != stmt)
					stmt.close();
			} catch (Exception e) {
				
			}
		}
	}
	

    /**
     * Synchronized so concurrent first calls load the resource only once; the resource is found
     * through the class loader of LbCommand.
     */
    public static synchronized QueryXMLSupport getXMLQueries() {
        if (null == s_xml) {
           s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(LbCommand.class.getClassLoader(), 
                  "oracle/dbtools/raptor/scriptrunner/commands/liquibase/cmQueries.xml"));
        }
        return s_xml; 
    }


	/**
	 * Retrieves object's type by object's name 
	 * 
	 * @param name
	 * @param database
	 * @return
	 */
	public static String getSchedulerObjectType(String name, Database database) {
		// There is no owner filter and rownum = 1 keeps a single row, so a name that exists under
		// several owners or types yields the type of whichever row comes first.
		DBUtil dbUtil = DBUtil.getInstance(((JdbcConnection)database.getConnection()).getUnderlyingConnection());
		HashMap<String,String> binds = new HashMap<String, String>();
		binds.put("OBJECT_NAME", name);
		return dbUtil.executeReturnOneCol("select object_type from all_objects where object_name = :OBJECT_NAME and rownum = 1", binds);
	}
	
	
	
	
		

	/**
	 * Retrives the name of the current user
	 * 
	 * @param conn connection to the database
	 * @return
	 */
	public static String getUser(Connection conn) {
		DBUtil dbUtil = DBUtil.getInstance(conn);
		HashMap<String,String> binds = new HashMap<String, String>();
		// The map is empty because the query has no binds.
		return dbUtil.executeReturnOneCol("select user from dual", binds);
	}

	
	/**
	 * Retrieves object xml saved to databaase
	 *
	 * @param conn connection to the database
     * @param statement liquibase statement
	 * @param database liquibase databasename
	 * @return xml for the given statement or null if the statement does not exist in the database
	 * @throws SQLException
	 * @throws IOException 
	 */
	public static String getXmlFromActionsLog(Connection conn, AbstractOracleStatement statement, Database database) throws SQLException, IOException {
		
		// check if table exists
		try {
			// Before querying, checks that the changelog table name plus _actions exists in the
			// Liquibase schema; a count of "0" or any failure of the check returns null instead of
			// running the query.
			DBUtil dbUtil = DBUtil.getInstance(conn);
			HashMap<String,String> binds = new HashMap<String, String>();
			binds.put("OWNER", LbUtils.getLiquibaseSchema(database));
			binds.put("TABLE_NAME", database.getDatabaseChangeLogTableName() + "_actions");
			// The table name is uppercased in SQL while the owner is compared exactly as given.
			String exists = dbUtil.executeReturnOneCol("select count(*) from all_tables where table_name = upper(:TABLE_NAME) and OWNER = :OWNER", binds);
			if ("0".equals(exists))
				return null;
		} catch (Exception e1) {
			return null;
		}
		
		
		String actionLogSxmlQuery = getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql();
		
		actionLogSxmlQuery = actionLogSxmlQuery.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
		
		StringBuilder sb = new StringBuilder();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			stmt = conn.prepareStatement(actionLogSxmlQuery);
			// Id, author and file together identify the changeset whose SXML is read.
			stmt.setString(1, statement.getId());
			stmt.setString(2, statement.getAuthor());
			stmt.setString(3, statement.getFile());
			rs = stmt.executeQuery();
			
			// CLOBs from all rows are concatenated. A null CLOB in any row returns null even if
			// earlier rows were appended, and no rows gives an empty string, which differs from
			// the null returned when the table is missing.
			while (rs.next()) {
				Clob sxml = rs.getClob(1);
				if (null == sxml)
					return null;
				sb.append(LiquibaseStringUtils.clobToString(sxml));
			}

			return sb.toString();
		} finally {
			try {
				if (null != rs)
					rs.close();
			} catch (Exception e) {
				
			}
			try {
				if (null != stmt)
					stmt.close();
			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * Executes passed in sql and returns the result of execution
	 * 
	 * @param sql
	 * @param conn
	 * @param scan
	 * @return
	 * @throws DatabaseException
	 */
	public static String runSqlReturnResult(String sql, Connection conn, boolean scan) throws DatabaseException {
	    // Delegates with a null statement.
	    return runSqlReturnResult(sql, conn, scan, null);
	}
	
	/**
	 * Executes passed in sql and returns the result of execution
	 * 
	 * @param sql
	 * @param conn
	 * @param scan
	 * @return
	 * @throws DatabaseException
	 */
	public static String runSqlReturnResult(String sql, Connection conn, boolean scan, AbstractOracleStatement stmt) throws DatabaseException {
	    
		boolean useSqlcl;
        try {
            // ENGINE equal to SQLCL, ignoring case, selects SQLCL mode; if the parameters cannot
            // be read, that mode is off.
            useSqlcl = LbUtils.getParameter("ENGINE")!=null && LbUtils.getParameter("ENGINE").equalsIgnoreCase("SQLCL");
        } catch (IOException e2) {
            useSqlcl = false;
        }
	    
		
		ByteArrayOutputStream BaS = new ByteArrayOutputStream();
		
		// Null or empty SQL returns a message without running anything.
		if (null == sql || sql.isEmpty())
		    return "No SQL to execute";
		
		try (ByteArrayOutputStream stream = BaS) {
			try (BufferedOutputStream BoS = new BufferedOutputStream(BaS)) {
				
				String encoding = ScriptRunnerContext.getOutputEncoding();
							
				ScriptExecutor runner = new ScriptExecutor(sql,
						conn);
				boolean sscan = "ON".equals(LbUtils.getParameter("SCAN"));

				// with the SQLCL engine the scan setting is carried over from the previous run
				ScriptRunnerContext rctx = getScriptRunnerContext(useSqlcl ? p_scan==null?sscan:p_scan : scan);
				rctx.setBaseConnection(conn);
				rctx.setCurrentConnection(conn);
				// A trailing slash marks the text as a slash-terminated statement for the runner.
				if(sql.endsWith("/")){
					rctx.putProperty("script.runner.isslashstatement", "true");
				}
				runner.setScriptRunnerContext(rctx);
				runner.setOut(BoS);
				runner.run();
				if (useSqlcl) p_scan = rctx.getScanOn();
				// Flushed before BaS is inspected, so buffered output is visible to the checks
				// below.
				BoS.flush();
				Boolean error = (Boolean)rctx.getProperty("sqldev.error");
				String errorType = (String)rctx.getProperty("sqldev.last.err.type");
				Integer errorCode =  (Integer) rctx.getProperty("sqldev.last.err.sqlcode");
				
				// Error codes 955, 2429, 942 and 4080 throw fixed messages. 2275 and 2443 return a
				// message instead, so the caller carries on. Any other error throws the script
				// output if there is some, otherwise the runner's own message.
				if (error) {
				    if (955  == errorCode) {
				        throw new DatabaseException("Name is already used by an existing object\n"); 
				    }
				    
				    // ORA-02275: such a referential constraint already exists in the table
				    else if (2275 == errorCode) {
				        return "Such a referential constraint already exists in the table\n";
				    }
                    else if (2443 == errorCode) {
                        return  "Alter table drop constraint, constraint not found\n";
                    }
				    
                    else if (2429 == errorCode) {
                        throw new DatabaseException("Attempted to drop an index that is being used as the enforcement mechanism for unique or primary key.\n");
                    }

				    
				    else if (942 == errorCode) {
                        throw new DatabaseException("The specified table or view did not exist\n");
                    }
				    
				    else if (4080 == errorCode) {
                        throw new DatabaseException("The TRIGGER name is invalid\n");
                    }

				    
				    
				    else if (!BaS.toString().isEmpty()) {
				    	// first use the script output if there is any
				    	throw new DatabaseException(BaS.toString().trim()); 
				    }
				    else {
				    	// use other message from runner's exception message 
				        throw new DatabaseException((String)runner.getScriptRunnerContext().getProperty("sqldev.last.err.message.forsqlcode"));
				    }
				}
				else if (null != errorType) {
				    
				    // check referenced variables from PACKAGE, TYPE or TYPE BODY
				    	if (("PACKAGE".equals(errorType) || "TYPE".equals(errorType) || "TYPE BODY".equals(errorType))) {
				    	    // With no error flag but a recorded error type, compile problems in a
				    	    // PACKAGE, TYPE or TYPE BODY are found by searching the output for PLS
				    	    // codes.
				    	    if (BaS.toString().contains("PLS-00201:")) {
					            // if referenced variables 
					            throw new DatabaseException("You tried to reference either an undeclared variable, exception, procedure, or other\n" +
					                    "item, or an item to which no privilege was granted or an item to which privilege was\n" +
					                    "granted only through a role.\n");
				    	    }
					    }

				    // if type may not referencing variables, is still invalid 
				    	if (("TYPE".equals(errorType)) && (BaS.toString().contains("PLS-00905:"))) {
				            throw new DatabaseException("An invalid package specification or stored subprogram was referenced. A package\n" +
				                    "specification or stored subprogram is invalid if its source code or any database object\n" +
				                    "it references has been DROPped, REPLACEd, or ALTERed since it was last compiled.\n");
		                }
					    
				
				}
				

				// Output that is exactly "Substitution cancelled" after trimming is raised with
				// advice to turn scanning off.
				if (BaS.toString().trim().equals("Substitution cancelled")) {
				    throw new DatabaseException(new SQLException("Substitution cancelled. Issue SET SCAN OFF and load changelog again.\n"));
				
				}
				
				// Decoded with the script output encoding, whereas the checks above decode with
				// the platform default.
				String result = BaS.toString(encoding);
				if (!result.isEmpty()) {
					return result;
				} 
				else
				{
				    // This marker SQL is echoed back when it produced no output.
				    if (sql.equals("-- object is the same nothing to do")) {
				        return sql;
				    } 
				    
				    // Empty output gives an empty string unless debug is on, in which case it
				    // gives a note naming the SQL.
				    if (LbUtils.isDebug())
						return "Executed :" + sql + System.lineSeparator() + "Returned no results!!" + System.lineSeparator();
    				else 
						return "";
				}
				
			} 
		} 
		
		catch (IOException activeError) {
			// IO errors are logged and rethrown with the root cause's message only.
			LbUtils.log(QueryUtils.class, activeError);
			throw new DatabaseException(LbUtils.getRoot(activeError).getMessage());
		} catch (LiquibaseException activeError) {
			throw new DatabaseException(LbUtils.getRoot(activeError).getMessage());
		}
	}
	
	
	/**
	 * Works on a clone so per-run settings leave the shared LbUtils context unchanged. The current
	 * connection starts as the original's base connection, and runSqlReturnResult then replaces it
	 * with its own.
	 */
	private static ScriptRunnerContext getScriptRunnerContext(boolean scan) {

		// get script runner context from the LbUtils
		ScriptRunnerContext orig = LbUtils.getContext();
		ScriptRunnerContext ctx = orig.clone();

		ctx.consumerRuning(true);
		ctx.setCurrentConnection(orig.getBaseConnection());

		ctx.putProperty("script.runner.appinfo.arraylist", new ArrayList<String>());
		ctx.putProperty("output_stream_wrapper", new WrapListenBufferOutputStream(new BufferedOutputStream(System.out)));
		ctx.setSQLPlusBuffer(new Buffer());
		ctx.putProperty("script.runner.using.systemout", true);
		// Scanning and substitution both follow the scan argument.
		ctx.setScanOn(scan);
		ctx.setSubstitutionOn(scan);
		ctx.setSqlError(4);
		ctx.putProperty("sqlplus.error.logging", true);
		ctx.putProperty("script.runner.exit_int_whenever", 2);
		ctx.putProperty("script.runner.exit_int_whenever.wassqlcode", true);


		ctx.setTopLevel(false);
		boolean sqlblank;
		try {
			// SQLBLANKLINES on, ignoring case, enables blank lines; if the parameters cannot be
			// read it defaults to on.
			sqlblank = LbUtils.getParameter("SQLBLANKLINES").equalsIgnoreCase("on");
		} catch (IOException e) {
			sqlblank = true;
		}
		if (sqlblank) {
			ctx.putProperty("SQLBLANKLINES", "on");
		} else {
			ctx.putProperty("SQLBLANKLINES", "off");
		}
		return ctx;
	}

	/**
	 * Picks the string or boolean block by key. For example, COLLATION_CLAUSE passes the value as
	 * text, while any other key with value OFF sets false.
	 */
	public static void setDDLParameter(Connection conn, String key, String value) throws SQLException {
		String sql;
		Map<String, Object> binds = new HashMap<String, Object>();
		DBUtil dbUtil = DBUtil.getInstance(conn);

		if (COLLATION_CLAUSE.equals(key)) {
			sql = SET_STRING_DDL;
		} else {
			sql = SET_BOOL_DDL;
		}

		binds.put("OPTION", key);
		binds.put("VALUE", value);

		// execute does not throw here; the failure is fetched with getLastException after the SQL
		// and binds are logged, so logging happens even when the call fails.
		dbUtil.execute(sql, binds);
		Logger.info(QueryUtils.class, sql);
		Logger.info(QueryUtils.class, LbUtils.mapToString(binds));

		SQLException e = dbUtil.getLastException();
		if (null != e) {
			Logger.warn(QueryUtils.class, e);
			throw e;
		}
	}

    /**
     * Runs the SQL with no binds and returns the count that executeUpdate reports.
     */
    public static int updateTable(String sql, Database database) {
        DBUtil dbUtil = DBUtil.getInstance(((JdbcConnection)database.getConnection()).getUnderlyingConnection());
        return dbUtil.executeUpdate(sql, new HashMap<String, String>());
    }
}
