/*
 * Static helpers for Liquibase work against Oracle: lookup queries over JDBC, script execution
 * with captured text output, and DBMS_METADATA session transform settings. doesObjectExist and
 * getXmlFromActionsLog take their SQL by name from one XML query set, which getXMLQueries loads
 * lazily and shares across calls. runSqlReturnResult runs SQL through ScriptExecutor with a fresh
 * runner context, buffers output in memory, then returns it, maps selected error codes to fixed
 * messages, or throws DatabaseException. The remaining helpers run SQL with named binds through
 * DBUtil.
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
import java.util.HashMap;
import java.util.Map;

import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LbCommand;
import oracle.dbtools.util.Logger;

import org.jetbrains.annotations.NotNull;

public class QueryUtils {
	public static final String COLLATION_CLAUSE  = "COLLATION_CLAUSE";
	
	/**
	 * Anonymous block whose local ifelse turns the VALUE string into a boolean: only exactly 'OFF'
	 * gives false, so 'ON', 'off' and NULL (the comparison is unknown and falls to ELSE) all give
	 * true.
	 */
	static final String SET_BOOL_DDL =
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
		    "  END IF;\n" +
		    "  END; \n" +
		    " begin \n" +
		    " dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,ifelse(:VALUE)); \n" +
		    " end;\n";

	/**
	 * Used only for COLLATION_CLAUSE, where VALUE is passed through as a string instead of a
	 * boolean.
	 */
	static final String SET_STRING_DDL = "begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,:VALUE); end;";
	
	/**
	 * Cached query set, created on first use; access goes through the synchronized getXMLQueries.
	 */
	static QueryXMLSupport xmlQueries = null;
	static String path1;
	static String path2;
	static String path3;
	static String path4;

    /**
     * Check an object's existence in database before create/drop
     *
     * @param conn     - Database connection
     * @param oName    - Object name
     * @param oType    - Object type
     * @param oOwner   - Object owner schema name
     * @return false if object doesn't exist
     */
    public static boolean doesObjectExist(Connection conn, String oName, String oType, String oOwner) {
    	// The named query takes three positional binds, in the order name, type, owner.
    	String objectExistsQuery = QueryUtils.getXMLQueries().getQuery("objectExistsQuery", conn).getSql();
    	
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	int count = 0;
        try {
        	stmt = conn.prepareStatement(objectExistsQuery);
            stmt.setString(1, oName);
            // Types found in typeNameTransform are rewritten before binding; any other type is
            // bound unchanged.
            stmt.setString(2, SchemaGenerator.typeNameTransform.getOrDefault(oType, oType));
            stmt.setString(3, oOwner);
            
            rs = stmt.executeQuery();
            // Keeps the first column of the last row; with no rows count stays 0, so the result is
            // false.
            while (rs.next()) {
            	count = rs.getInt(1);
            }
            
            return 0 < count;
        }catch (SQLException e) {
			Logger.warn(QueryUtils.class, e);
			// SQL failures are logged and rethrown unchecked, so callers need no SQLException
			// handling.
			throw new RuntimeException(e);
        }finally {
			// Close errors are swallowed so they cannot replace the returned value or the original
			// exception.
			try {if (null != rs) rs.close();}catch(Exception e1) {}
			try {if (null != stmt) stmt.close();}catch(Exception e) {}
		}
    }
    
    /**
     * Load cmQueries.xml
     */
    public static synchronized QueryXMLSupport getXMLQueries() {
        // Only the first call reads the resource; later calls return the same instance.
        if (null == xmlQueries) {
            xmlQueries = QueryXMLSupport.getQueryXMLSupport(new MetaResource(LbCommand.class.getClassLoader(), "oracle/dbtools/raptor/scriptrunner/commands/liquibase/cmQueries.xml"));
        }
        return xmlQueries; 
	}
    
    /**
     * Look up the object type of the first object with the given name.
     */
    public static String getSchedulerObjectType(String name, Database database) {
    	// Requires the Liquibase connection to be a JdbcConnection, otherwise the cast fails.
    	DBUtil dbUtil = DBUtil.getInstance(((JdbcConnection) database.getConnection()).getUnderlyingConnection());
        HashMap<String, String> binds = new HashMap<String, String>();
        binds.put("OBJECT_NAME", name);
        
    	// rownum = 1 returns just one match when several owners have an object with this name.
    	return dbUtil.executeReturnOneCol("select object_type from all_objects where object_name = :OBJECT_NAME and rownum = 1", binds);
    }
    
    /**
     * Current session user.
     */
    public static String getUser(Connection conn) {
    	DBUtil dbUtil = DBUtil.getInstance(conn);
        HashMap<String, String> binds = new HashMap<String, String>();
        
    	// The query has no placeholders, so the bind map stays empty.
    	return dbUtil.executeReturnOneCol("select user from dual", binds);
    }
    
    /**
     * Returns null when the actions table is missing or its check fails, otherwise the
     * concatenated CLOB text of all matching rows.
     */
    public static String getXmlFromActionsLog(Connection conn, AbstractOracleStatement statement, Database database) throws SQLException, IOException {
    	String actionLogSxmlQuery = null;
    	
    	try {
    		DBUtil dbUtil = DBUtil.getInstance(conn);
            HashMap<String, String> binds = new HashMap<String, String>();
            binds.put("OWNER",  LbUtils.getLiquibaseSchema(database));
            // Table name is derived from the changelog table, e.g. databasechangelog becomes
            // DATABASECHANGELOG_ACTIONS.
            binds.put("TABLE_NAME", (database.getDatabaseChangeLogTableName() + "_actions").toUpperCase());

    		String exists = dbUtil.executeReturnOneCol("select count(*) from all_tables where table_name = :TABLE_NAME " +
    													"and OWNER = :OWNER", binds);
    		// The count comes back as text, so absence is detected by comparing with the string
    		// "0".
    		if ("0".equals(exists)) {
    			return null;
    		}
    	}
    	catch (Exception e) {
    		// Any failure of the existence check is treated the same as a missing table.
    		return null;
    	}
    	
    	actionLogSxmlQuery = QueryUtils.getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql();
    	// The placeholder gets the plain changelog table name, not the _actions name used above.
    	actionLogSxmlQuery = actionLogSxmlQuery.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
    	StringBuilder sb = new StringBuilder();
    	
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	try {
    		stmt = conn.prepareStatement(actionLogSxmlQuery);
    		// Id, author and file together select the changeset's rows.
    		stmt.setString(1, statement.getId());
    		stmt.setString(2, statement.getAuthor());
    		stmt.setString(3, statement.getFile());

			
    		rs = stmt.executeQuery();
    		while (rs.next()) {
    			Clob sxml = rs.getClob(1);
    			// A null CLOB in any row makes the whole result null, discarding text already
    			// appended.
    			if (null == sxml) {
    				return null;
    			}
    			sb.append(LiquibaseStringUtils.clobToString(sxml));
    		}
    	}finally {
			try {if (null != rs) rs.close();}catch(Exception e1) {}
			try {if (null != stmt) stmt.close();}catch(Exception e) {}
		}
    	
    	// With no matching rows the result is an empty string, not null.
    	return sb.toString();
    }
    
    
	public static String runSqlReturnResult(String sql, Connection conn) throws DatabaseException {
		try {
			// Runs with substitution and scan both off, so & in the SQL is not treated as a
			// variable.
			return runSqlReturnResult(sql, conn, false);
		} catch (DatabaseException e) {
			Logger.warn(QueryUtils.class, e);
			throw new DatabaseException(e);
		}
	}
    
    
    /**
     * Execute sql and return result as string.  
     * @param sql
     * @return
     * @throws DatabaseException
     */
    public static String runSqlReturnResult(String sql, Connection conn, boolean scan) throws DatabaseException {
    	// Error codes handled below are returned as plain messages rather than thrown, so callers
    	// receive them like normal output.
    	ScriptRunnerContext ctx = null;
    	
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()){
            try (BufferedOutputStream bos = new BufferedOutputStream(baos)) {
                String encoding = ScriptRunnerContext.getOutputEncoding();
                ScriptExecutor runner = new ScriptExecutor(sql, conn);
                ctx = getScriptRunnerContext(conn, scan);
                runner.setScriptRunnerContext(ctx);
                // Sets the runner's working directory from the LbUtils context so relative script
                // references resolve there.
                runner.setDirectory(LbUtils.getContext().prependCD(""));
                runner.setOut(bos);
                String result;
				runner.run();
				// Flush is required before reading baos, since the buffered stream may still hold
				// output.
				bos.flush();
				
				// Re-read after the run so the properties checked below reflect this execution.
				ctx = runner.getScriptRunnerContext();
				
				// A failure is recognised either by sqldev.error being true or by any recorded
				// error type.
				if (null != ctx.getProperty("sqldev.error") && Boolean.parseBoolean(ctx.getProperty("sqldev.error").toString()) || null != ctx.getProperty("sqldev.last.err.type")) {

				    if (null != ctx.getProperty("sqldev.last.err.sqlcode")) {
				    	// Each check casts the stored code to Integer; e.g. code 955 returns the
				    	// already-used message instead of throwing.
				    	if (955 == (Integer) ctx.getProperty("sqldev.last.err.sqlcode")) {
				    		// Trying to CREATE an object which already exist in DB
				    		return("Name is already used by an existing object");

				    	}

				    	if (2275 == (Integer) ctx.getProperty("sqldev.last.err.sqlcode")) {
				    		// Indicate that such a referential constraint already exists in the table
				    		return("Such a referential constraint already exists in the table");
				    	}

				    	if (2443 == (Integer) ctx.getProperty("sqldev.last.err.sqlcode")) {
			    			// Alter table drop constraint, constraint not found
				    		return("Alter table drop constraint, constraint not found");
				    	}
				    	
				    	if (2429 == (Integer) ctx.getProperty("sqldev.last.err.sqlcode")) {
			    			// Attempted to drop an index that is being used as the enforcement mechanism for unique or primary key.
				    		return("Attempted to drop an index that is being used as the enforcement mechanism for unique or primary key.");
				    	}

				    	if (942 == (Integer) ctx.getProperty("sqldev.last.err.sqlcode")) {
			    			// The specified table or view did not exist
				    		return("The specified table or view did not exist");
				    	}

				    	if (4080 == (Integer) ctx.getProperty("sqldev.last.err.sqlcode")) {
			    			// The TRIGGER name is invalid
				    		return("The TRIGGER name is invalid");
				    	}
				    }
				    
					String type = (String) ctx.getProperty("sqldev.last.err.type");
					if (null != type) {
						// The PLS code is searched in the captured output: PLS-00201 counts for
						// PACKAGE, TYPE and TYPE BODY, PLS-00905 only for TYPE.
						if (("PACKAGE".equals(type) || "TYPE".equals(type) || "TYPE BODY".equals(type)) && baos.toString().contains("PLS-00201:")) {
							// An undeclared identifier was referenced; it has not been declared before it is referenced. May be a misspelling, or a reference to a variable, type, subprogram, package, or view that does not exist or is misspelled.
							return("You tried to reference either an undeclared variable, exception, procedure, or other\n" +
									 "item, or an item to which no privilege was granted or an item to which privilege was\n" +
									 "granted only through a role.");
						}
						if ("TYPE".equals(type) && baos.toString().contains("PLS-00905:")) {
							// An invalid package specification or stored subprogram was referenced. A package specification or stored subprogram is invalid if its source code or any database object it references has been DROPped, REPLACEd, or ALTERed since it was last compiled
							return ("An invalid package specification or stored subprogram was referenced. A package\n" + 
									"specification or stored subprogram is invalid if its source code or any database object\n" + 
									"it references has been DROPped, REPLACEd, or ALTERed since it was last compiled.");
						}
					}
					
					// Otherwise the failure is thrown with the captured output, decoded and
					// trimmed; when nothing was printed the context's error message is used.
					if (!baos.toString().isEmpty()) {
						throw new DatabaseException(baos.toString(encoding).trim());
					}else {
						throw new DatabaseException((String) runner.getScriptRunnerContext().getProperty("sqldev.last.err.message.forsqlcode"));
					}
				}

                // check result and print output for successful statements
                if (baos.toString().trim().equals("Substitution cancelled")) {
                    throw new DatabaseException(new SQLException("Substitution cancelled. Issue SET SCAN OFF and load changelog again."));
                }
                {
                    // Empty output is replaced by a fixed success text; either way the result ends
                    // with a line separator.
                    result = baos.toString(encoding).trim();
                    if (result.isEmpty()) {
                    	return ("Statement executed successfully" + System.lineSeparator());
                    }else {
                    	return (result + System.lineSeparator());
                    }
                }
            }
        } catch (IOException e) {
            LbUtils.log(QueryUtils.class, e);
            // I/O failures surface as DatabaseException carrying only the root cause's message.
            throw new DatabaseException(LbUtils.getRoot(e).getMessage());
        }
    }

	@NotNull
	private static ScriptRunnerContext getScriptRunnerContext(Connection conn, boolean scan) {
		// A new context per call keeps settings from leaking between runs; scan toggles both
		// substitution and scan together.
		ScriptRunnerContext ctx= new ScriptRunnerContext();
		ctx.putProperty("script.runner.using.systemout", true);
		ctx.setSubstitutionOn(scan);
		ctx.setScanOn(scan);
		ctx.setSqlError(4);
        ctx.putProperty("sqlplus.error.logging", true);
        ctx.putProperty("script.runner.exit_int_whenever", 2);
        ctx.putProperty("script.runner.exit_int_whenever.wassqlcode", true);
        // Base and current connection are both the caller's connection, so the script runs in that
        // session.
        ctx.setBaseConnection(conn);
        ctx.setCurrentConnection(conn);
		return ctx;
	}
    
	/**
	 * set transform parameter.
	 * 
	 * @param conn
	 * @param key
	 * @param value
	 * @throws SQLException
	 */
	public static void setDDLParameter(Connection conn, String key, String value) throws SQLException {
		// COLLATION_CLAUSE uses the string block; any other key uses the boolean block, e.g. key X
		// with value OFF sets X to false.
		Map<String, Object> binds = new HashMap<>();
		String sql;
		DBUtil dbUtil = DBUtil.getInstance(conn);
		
		if (COLLATION_CLAUSE.equals(key)) {
			sql = SET_STRING_DDL;
		}else {
			sql = SET_BOOL_DDL;
		}
		
	    binds.put("OPTION", key);
	    binds.put("VALUE",  value);
	    
	    // Errors are not thrown here; they are read from getLastException afterwards, after the
	    // SQL and binds have been logged.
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
	 * update Table
	 * 
	 * @param sql
	 * @param database
	 * @return
	 */
	public static int updateTable(String sql, Database database) {
    	// No binds are passed, so the SQL must be complete; the result is whatever count
    	// executeUpdate reports.
    	DBUtil dbUtil = DBUtil.getInstance(((JdbcConnection) database.getConnection()).getUnderlyingConnection());
        
        return dbUtil.executeUpdate(sql, new HashMap<>());
	}
}
