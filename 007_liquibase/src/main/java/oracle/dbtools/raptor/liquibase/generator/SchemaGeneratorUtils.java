/*
 * Sets up and removes a capture table and a capture package in the connected schema, using SQL
 * text looked up by key from QueryUtils.getXMLQueries(). createCaptureObjects always rebuilds the
 * table but creates the package only when it is missing. cloneCaptureTable copies
 * DATABASECHANGELOG_EXPORT into a table with the given name. The table and the package drop run
 * through a ScriptExecutor whose output is discarded, and failures are read back from the runner
 * context's sqldev.error property and thrown as SQLException.
 */
package oracle.dbtools.raptor.liquibase.generator;

import java.io.BufferedOutputStream;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.NullOutputStream;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SchemaGeneratorUtils {
	/**
	 * The drop result is ignored, so a missing table does not stop the following CREATE AS SELECT.
	 * The name is concatenated into the SQL as given.
	 */
	public static void cloneCaptureTable(Connection conn,String name){
        DBUtil dbUtil = DBUtil.getInstance(conn);
        dbUtil.execute("drop table "+name);
        dbUtil.execute("create table "+name+" as select * from DATABASECHANGELOG_EXPORT");
	}
	
    /**
     * An existing table is dropped and re-created, while an existing package is reused.
     */
    public static void createCaptureObjects(Connection conn) throws SQLException {   
        if(doesCaptureTableExist(conn))
            dropCaptureTable(conn);
        createCaptureTable(conn);
        if(!doesCapturePackageExist(conn))
            createCapturePackage(conn);
    }
    
    public static void createCapturePackage(Connection conn) throws SQLException{
        DBUtil dbUtil = DBUtil.getInstance(conn);
        String createPckageSpec= QueryUtils.getXMLQueries().getQuery("createCapturePackageSpec", conn).getSql();
        String createPackageBody= QueryUtils.getXMLQueries().getQuery("createCapturePackageBody", conn).getSql();
        // An empty or unset changelog table name falls back to DATABASECHANGELOG. The fallback is
        // stored back as the parameter so later readers see the same name, and it is substituted
        // for %DATABASECHANGELOG% in the body.
        String changelogname= LbUtils.getParameter("database-changelog-table-name");
        if(changelogname==null || "".equals(changelogname)){
            changelogname="DATABASECHANGELOG";
            LbUtils.setParameter("database-changelog-table-name", "DATABASECHANGELOG");
        }
        // The spec is executed before the body, and a true result from execute is treated as
        // failure.
        boolean error = dbUtil.execute(createPckageSpec);
        if (error)
            throw new SQLException();
        createPackageBody=createPackageBody.replace("%DATABASECHANGELOG%",changelogname);
        error = dbUtil.execute(createPackageBody);
        if (error)
            throw new SQLException();
    }
    
    /**
     * Runs the table DDL through a ScriptExecutor with output discarded, then reads the error flag
     * and the last error message from the context's properties.
     */
    public static void createCaptureTable(Connection conn) throws SQLException{
        ScriptExecutor m_executor = new ScriptExecutor(conn);
        String createCaptureTable = QueryUtils.getXMLQueries().getQuery("createCaptureTable", conn).getSql();
        m_executor.setStmt(createCaptureTable);
        m_executor.setOut(new BufferedOutputStream(new NullOutputStream()));
        m_executor.run();
        ScriptRunnerContext m_scriptRunnerContext = m_executor.getScriptRunnerContext();
        Boolean hasErrors = (Boolean) m_scriptRunnerContext.getProperties().get("sqldev.error");
        String error = (String) m_scriptRunnerContext.getProperties().get("sqldev.last.err.message.forsqlcode");
        if (hasErrors) {
            throw new SQLException(error);
        }
    }
    
    public static boolean doesCapturePackageExist(Connection conn) {
        DBUtil dbUtil = DBUtil.getInstance(conn);
        String count = dbUtil.executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("checkLbPackage", conn).getSql());
        // The check query returns a count, and any nonzero value means the package exists.
        return Integer.parseInt(count) != 0;
    }
    
    public static boolean doesCaptureTableExist(Connection conn) {
        DBUtil dbUtil = DBUtil.getInstance(conn);
        String count = dbUtil.executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("checkLbtable", conn).getSql());
        return Integer.parseInt(count) != 0;
    }
    
    /**
     * Each drop's SQLException is swallowed, so the table is still dropped when dropping the
     * package fails.
     */
    public static void dropCaptureObjects(Connection conn){
        try {
            dropCapturePackage(conn);
        } catch (SQLException e) {}
        try {
            dropCaptureTable(conn);
        } catch (SQLException e) {}
    }
    
    public static void dropCapturePackage(Connection conn) throws SQLException {
        ScriptExecutor m_executor = new ScriptExecutor(conn);
        String dropCapturePackage = QueryUtils.getXMLQueries().getQuery("dropCapturePackage", conn).getSql();
        m_executor.setStmt(dropCapturePackage);
        m_executor.setOut(new BufferedOutputStream(new NullOutputStream()));
        m_executor.run();
        ScriptRunnerContext m_scriptRunnerContext = m_executor.getScriptRunnerContext();
        Boolean hasErrors = (Boolean) m_scriptRunnerContext.getProperties().get("sqldev.error");
        String error = (String) m_scriptRunnerContext.getProperties().get("sqldev.last.err.message.forsqlcode");
        if (hasErrors)
            throw new SQLException(error);
    }
    
    public static void dropCaptureTable(Connection conn) throws SQLException {
        ScriptExecutor m_executor = new ScriptExecutor(conn);
        String dropCaptureTable = QueryUtils.getXMLQueries().getQuery("dropCaptureTable", conn).getSql();
        m_executor.setStmt(dropCaptureTable);
        m_executor.setOut(new BufferedOutputStream(new NullOutputStream()));
        m_executor.run();
        ScriptRunnerContext m_scriptRunnerContext = m_executor.getScriptRunnerContext();
        Boolean hasErrors = (Boolean) m_scriptRunnerContext.getProperties().get("sqldev.error");
        String error = (String) m_scriptRunnerContext.getProperties().get("sqldev.last.err.message.forsqlcode");
        if (hasErrors)
            throw new SQLException(error);
    }
}
