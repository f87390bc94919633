/*
 * Manages the capture table and capture package in the database that the current Liquibase command
 * is connected to. Every operation except cloneCaptureTable uses that command's connection and
 * loads its SQL by key from the shared XML query set. Creates and drops go through doDbWork, which
 * runs the statement in a script executor and turns a reported error into an SQLException.
 * createCaptureObjects rebuilds the table and then may create the package, while
 * dropCaptureObjects removes both and ignores any failure.
 */
package oracle.dbtools.raptor.liquibase.generator;

import com.google.common.base.Throwables;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.util.Logger;

public class SchemaGeneratorUtils
{	
    /**
     * Runs one statement through a ScriptExecutor, which reports failure through context
     * properties rather than by throwing, so callers rely on this method to detect errors.
     */
    private static void doDbWork(String sql, Connection conn) throws SQLException {
        // run the statement, discarding its output
        ScriptExecutor m_executor = new ScriptExecutor(conn);
        m_executor.setStmt(sql);
        OutputStream baos = OutputStream.nullOutputStream(); 
        m_executor.setOut(new BufferedOutputStream(baos));
        m_executor.run();
        // check the script runner context for errors
        ScriptRunnerContext m_scriptRunnerContext = m_executor.getScriptRunnerContext();
        // The error flag and message are read after run() and only from the "sqldev.error" and
        // "sqldev.last.err.message.forsqlcode" properties; when the flag is true, the SQLException
        // carries that last message.
        Boolean hasErrors = (Boolean)m_scriptRunnerContext.getProperties().get("sqldev.error");
        String error = (String)m_scriptRunnerContext.getProperties().get("sqldev.last.err.message.forsqlcode");
        if(hasErrors) {
            throw new SQLException(error);
        }
    }
    
    /**
     * 
     * @param conn connection
     * @param name name of table
     */
    public static void cloneCaptureTable(Connection conn, String name) {
        // drop the table if it exists, then create it again as a copy of DATABASECHANGELOG_EXPORT.
        DBUtil dbUtil = DBUtil.getInstance(conn);
        // try to delete it if it exists.
        try {dbUtil.execute("drop table " + name);} catch (Exception e) {/* ignore */}
        try {
            // A failed create is only logged with its root cause, so the caller gets no signal and
            // the table may be absent afterwards.
            dbUtil.execute("create table " + name + " as select * from DATABASECHANGELOG_EXPORT");
        }
        catch (Exception e) {
            Logger.warn(SchemaGeneratorUtils.class,Throwables.getStackTraceAsString(LbUtils.getRoot(e)));
        }
    }
    
    /**
     * Returns true only when the "checkLbPackage" query counts zero; a count of 1 gives false.
     */
    public  static boolean doesCapturePackageExist() {
        DBUtil dbUtil = DBUtil.getInstance(LbUtils.getCommand().getConn().getUnderlyingConnection());
        // The count comes back as a single string column and is parsed as an int, so a non-numeric
        // value throws NumberFormatException.
        String count = dbUtil.executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("checkLbPackage",LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql());
        return 0 == Integer.parseInt(count);
    }
    
    public static void dropCapturePackage() throws SQLException {
        String dropCapturePackage = QueryUtils.getXMLQueries().getQuery("dropCapturePackage",LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql();
        doDbWork(dropCapturePackage,LbUtils.getCommand().getConn().getUnderlyingConnection());
    }

    public static void dropCaptureTable() throws SQLException {
        String dropCaptureTable = QueryUtils.getXMLQueries().getQuery("dropCaptureTable",LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql();
        doDbWork(dropCaptureTable,LbUtils.getCommand().getConn().getUnderlyingConnection());
    }

    public static void dropCaptureObjects() {
        // delete packages
        // delete tables
        try {dropCapturePackage();} catch (SQLException e) {/* ignore*/}
        // Each drop has its own catch, so the table drop is still tried when the package drop
        // fails.
        try {dropCaptureTable();} catch (SQLException e) {/* ignore*/}
    }
    
    public  static boolean doesCaptureTableExist() {
        DBUtil dbUtil = DBUtil.getInstance(LbUtils.getCommand().getConn().getUnderlyingConnection());
        String count = dbUtil.executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("checkLbtable",LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql());
        // Unlike doesCapturePackageExist, this returns true when the count is non-zero.
        return 0 != Integer.parseInt(count);
    }

    public static void createCaptureTable() throws SQLException {
        String createCaptureTable = QueryUtils.getXMLQueries().getQuery("createCaptureTable",LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql();
        doDbWork(createCaptureTable,LbUtils.getCommand().getConn().getUnderlyingConnection());
    }
    
    public static void createCapturePackage() throws SQLException {
        String createPckageSpec = QueryUtils.getXMLQueries().getQuery("createCapturePackageSpec",LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql();
        String createPackageBody = QueryUtils.getXMLQueries().getQuery("createCapturePackageBody",LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql();
        // The spec runs before the body, because the database compiles a package body against its
        // spec. If the spec fails, doDbWork throws and the body is never sent.
        doDbWork(createPckageSpec,LbUtils.getCommand().getConn().getUnderlyingConnection());
        doDbWork(createPackageBody,LbUtils.getCommand().getConn().getUnderlyingConnection());
    }
    
    public static void createCaptureObjects() throws SQLException {
        // create tables
        // create packages
        if(doesCaptureTableExist()) {
            // make sure it is clean
            dropCaptureTable();
        }
        // The table is always created here; an existing one was dropped first, so the new table
        // starts empty.
        createCaptureTable();
            
        // The package is created only when doesCapturePackageExist returns true, which means its
        // check query counted zero.
        if(doesCapturePackageExist()) {
            // Collation is set only around package creation and cleared right after, so the
            // setting does not carry into later statements. The clear also runs when
            // createCapturePackage throws.
            LbUtils.setCollation(); // need to set value
            try {
                createCapturePackage();
            } finally {
                LbUtils.clearCollation(); // clear it back
            }
        }
    }
}
