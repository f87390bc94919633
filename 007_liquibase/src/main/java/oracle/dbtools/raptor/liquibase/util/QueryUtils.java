/*
 * Runs SQL against an Oracle connection for the Liquibase commands. Named queries come from an XML
 * query file, which is loaded once into the shared s_xml and looked up by key, as in
 * doesObjectExist and getXmlFromActionsLog. Other helpers pass bind maps to DBUtil.
 * runSqlReturnResult runs a script through ScriptExecutor, captures its output in memory, and
 * turns the recorded error state into either a short message for tolerated cases or a
 * DatabaseException. setDDLParameter picks one of two PL/SQL blocks to set a dbms_metadata session
 * transform parameter.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
import liquibase.ext.ora.statement.AbstractOracleStatement;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LbCommand;

/**
 * The Class QueryUtils.
 * 
 */

@SuppressWarnings("unchecked")
public class QueryUtils {
        
        /** The s_xml. */
        static QueryXMLSupport s_xml = null;

        /**
         * PL/SQL block for flag parameters. The value arrives as a string bind, and the local
         * ifelse function maps exactly 'OFF' to false. Any other value, null included, falls to
         * the ELSE branch and becomes true, so 'off' in lower case also gives true.
         */
        final static String SET_BOOL_DDL = 
                        "declare \n"+
                        " FUNCTION ifelse (bool_in IN varchar2) \n"+
                        "   RETURN boolean \n" +
                        " IS \n"+
                        " BEGIN \n"+
                        "   IF bool_in = 'OFF' \n" +
                        "   THEN \n" +
                        "     RETURN false; \n"+ 
                        "  ELSE \n"+
                        "     RETURN true; \n"+ 
                        "  END IF;\n"+
                        "  END; \n"+
                        " begin \n"+ 
                        " dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,ifelse(:VALUE)); \n"+
                        " end;\n";
 
        /**
         * The one key that setDDLParameter sends through SET_STRING_DDL instead of the boolean
         * block.
         */
        public final static String COLLATION_CLAUSE = "COLLATION_CLAUSE";
        /**
         * Passes the value to set_transform_param unchanged as a string, with no OFF-to-false
         * mapping.
         */
        final static String SET_STRING_DDL = "begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,:VALUE); end;";
        
        static String path1;
        static String path2;
        static String path3;
        static String path4;


    /**
     * Checks whether the object exists, using the mapped type name where one is known.
     *
     * @param conn the conn
     * @param oName the object name
     * @param oType the object type
     * @param oOwner the object owner
     * @return true if the object exists, false otherwise; a SQL error is rethrown unchecked
     */
    public static boolean doesObjectExist(Connection conn,String oName,String oType,String oOwner) {
            String objectExistsQuery = QueryUtils.getXMLQueries().getQuery("objectExistsQuery", conn).getSql();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
            int count = 0;
            stmt = conn.prepareStatement(objectExistsQuery);
            stmt.setString(1, oName);
            // When typeNameTransform has an entry for the caller's type, the mapped name is bound
            // in its place; otherwise the type is bound as given.
            if(SchemaGenerator.typeNameTransform.containsKey(oType)){
                stmt.setString(2, SchemaGenerator.typeNameTransform.get(oType));
            }else{
                stmt.setString(2, oType);
            }
            stmt.setString(3, oOwner);
            rs = stmt.executeQuery();
            // Only the first column of the last row is kept. If there are no rows, count stays 0
            // and the method returns false.
            while (rs.next()) {
                count = rs.getInt(1);
            }
            if(count > 0){
                return true;
            }else{
                return false;
            }
        } catch (SQLException e) {
           // Wraps the checked SQLException so callers need not declare it.
           throw new RuntimeException(e);
        } finally {
            // Close failures are swallowed so they cannot replace the return value or the
            // exception already in flight.
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
            }
        }
    }

        /**
         * Gets the scheduler object type.
         *
         * @param name the name
         * @param database the database
         * @return the scheduler object type
         */
        public static String getSchedulerObjectType(String name,Database database){
            DBUtil dbUtil = DBUtil.getInstance(((JdbcConnection)database.getConnection()).getUnderlyingConnection());
            HashMap<String, String> binds = new HashMap<String,String>();
            binds.put("OBJECT_NAME", name);
            // Matches on name only, with no owner or type filter. rownum = 1 keeps a single row,
            // so if the name exists in several schemas the type of whichever row comes first is
            // returned.
            return dbUtil.executeReturnOneCol("select object_type from all_objects where object_name = :OBJECT_NAME and rownum = 1", binds);
        }
        
        /**
         * Gets the user.
         *
         * @param conn the conn
         * @return the user from the database connection
         */
        public static String getUser(Connection conn) {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            HashMap<String, String> binds = new HashMap<String,String>();
            // Empty bind map, because the query has no bind variables.
            return dbUtil.executeReturnOneCol("select user from dual", binds);
        }
        
        /**
         * Gets the xml from actions log.
         *
         * @param conn the conn
         * @param statement AbstractOracleStatement
         * @param database the database
         * @return the xml from actions log table  by id, author, and file name
         * @throws SQLException rethrow sql exceptions
         * @throws IOException Signals that an I/O exception has occurred.
         */
        public static String getXmlFromActionsLog(Connection conn,AbstractOracleStatement statement,Database database) throws SQLException, IOException {
            // The %DATABASECHANGELOG% placeholder is replaced by text substitution with the
            // configured change-log table name before the statement is prepared, so the query
            // reads that table.
            String actionLogSxmlQuery = QueryUtils.getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql().replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
            StringBuilder sb = new StringBuilder();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                stmt = conn.prepareStatement(actionLogSxmlQuery);
                // Positional binds 1 to 3 are id, author and file, in that order.
                stmt.setString(1, statement.getId());
                stmt.setString(2, statement.getAuthor());
                stmt.setString(3, statement.getFile());
                rs = stmt.executeQuery();
                while (rs.next()) {
                    Clob sxml = rs.getClob(1);
                        // A null CLOB in any row makes the whole method return null and discards
                        // text appended from earlier rows. No rows at all gives an empty string.
                        if ( sxml == null ) {
                            return null;
                        } else {
                            sb.append(LiquibaseStringUtils.clobToString(sxml));
                        }
                }
                return sb.toString();
                } finally {
                try {
                    if (rs != null)
                        rs.close();
                } catch (Exception e) {
                }
                try {
                    if (stmt != null)
                        stmt.close();
                } catch (Exception e) {
                }
            }   
        }
        
        /**
         * Gets the xML queries.
         *
         * @return the xML queries
         */
        public synchronized static QueryXMLSupport getXMLQueries(){
            // Loaded on first use and then reused. The method is synchronized, so concurrent first
            // calls load the file only once.
            if ( s_xml == null ){
                s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource( LbCommand.class.getClassLoader(),"oracle/dbtools/raptor/scriptrunner/commands/liquibase/cmQueries.xml"));
            }
            return s_xml;
        }
         
        /**
         * Run sql return result.
         *
         * @param sql the sql
         * @param conn the conn
         * @return the string
         * @throws DatabaseException the database exception
         */
        public static String runSqlReturnResult(String sql,Connection conn) throws DatabaseException{
            try {
                // Runs with substitution and scanning off, and logs any DatabaseException before
                // rethrowing it.
                return runSqlReturnResult(sql,conn,false);
            } catch (DatabaseException e) {
                LbUtils.log(e);
                throw e;
            }
        }
         
        /**
         * Run sql return result.
         *
         * @param sql the sql
         * @param conn the conn
         * @param scan the scan
         * @return the string
         * @throws DatabaseException the database exception
         */
        public static String runSqlReturnResult(String sql,Connection conn,boolean scan) throws DatabaseException{
            try {
                String encoding = ScriptRunnerContext.getOutputEncoding();
                ScriptExecutor runner =  new ScriptExecutor(sql,conn);
    
                // A fresh context for each call, with the connection as both base and current. The
                // error properties it records are read back after the run.
                ScriptRunnerContext ctx = new ScriptRunnerContext();
                ctx.putProperty("script.runner.using.systemout", true);
                ctx.setSubstitutionOn(scan);
                ctx.setScanOn(scan);
                ctx.setSqlError(4);
                ctx.putProperty("sqlplus.error.logging",true);
                ctx.putProperty("script.runner.exit_int_whenever",2);
                ctx.putProperty("script.runner.exit_int_whenever.wassqlcode",true);
                ctx.setBaseConnection(conn);
                ctx.setCurrentConnection(conn);
                runner.setScriptRunnerContext(ctx);
                runner.setDirectory(LbUtils.getContext().prependCD(""));
                
                // Output is captured in memory instead of printed. The buffered wrapper must be
                // flushed before BaS is read, or its last bytes stay in the buffer.
                ByteArrayOutputStream BaS = new ByteArrayOutputStream();
                BufferedOutputStream BoS = new BufferedOutputStream(BaS); 
                runner.setOut(BoS);
                runner.run();
                
                BoS.flush();
                
                // Applies only when the error flag is set and an SQL code was recorded. Codes 2275
                // and 2443 return a message instead of throwing; any other code throws with the
                // captured output, or with the recorded message when there is no output. If the
                // flag is set but no code was recorded, control falls through to the type check
                // below.
                if(Boolean.parseBoolean(runner.getScriptRunnerContext().getProperty("sqldev.error").toString())){
                    if(runner.getScriptRunnerContext().getProperty("sqldev.last.err.sqlcode") != null){
                        if ((Integer)runner.getScriptRunnerContext().getProperty("sqldev.last.err.sqlcode") == 2275){
                            // this is ok so just continue on
                            return "Referential constraint already exists skipping";
                        } else if ((Integer)runner.getScriptRunnerContext().getProperty("sqldev.last.err.sqlcode") == 2443){
                            // this is ok so just continue on
                            return "Referential constraint already dropped skipping";
                        } else {
                            // The emptiness test uses the platform default charset, while the
                            // exception text is decoded with the output encoding.
                            if(BaS.toString().length() > 0){
                                throw new DatabaseException(BaS.toString(encoding).trim());
                            }else{
                                throw new DatabaseException((String)runner.getScriptRunnerContext().getProperty("sqldev.last.err.message.forsqlcode"));
                            }
                        }
                    }
                }
                
                // Closing a ByteArrayOutputStream has no effect, so its contents are still read
                // below.
                BaS.close();
                BoS.close();
                
                // The last error type comes from ctx, the same context given to the runner. For
                // TYPE, PACKAGE and TYPE BODY, only the listed PLS codes are tolerated, and TYPE
                // BODY additionally requires PLS-00304 to be absent. Any other type throws.
                String type = (String)ctx.getProperty("sqldev.last.err.type");
                if ( type != null){
                    if ("TYPE".equals(type) && BaS.toString().contains("PLS-00201:") )
                        return "Type dependency missing, continuing";
                    else if ("TYPE".equals(type) && BaS.toString().contains("PLS-00905:") )
                        return "Type dependency invalid, continuing";
                    else if ("TYPE BODY".equals(type) && BaS.toString().contains("PLS-00201:") && !BaS.toString().contains("PLS-00304:") )
                        return "Type body dependency missing, continuing";
                    else if ("PACKAGE".equals(type) && BaS.toString().contains("PLS-00201:") )
                        return "Package dependency missing, continuing";
                    else{
                        throw new DatabaseException(BaS.toString(encoding).trim());
                    }
                }else{
                    // With no error type, stripCR cleans the output. Empty output, for example
                    // from DDL that prints nothing, becomes a fixed success message.
                    String result = LiquibaseStringUtils.stripCR(BaS.toString(encoding));
                    if(result == null || "".equals(result)){
                        return "Statement executed successfully";
                    }else{
                        return result;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                LbUtils.log(e);
                throw new DatabaseException(e);
            } catch (IOException e) {
                throw new DatabaseException(e);
            }
    }
         
         
        /**
         * Sets the ddl parameter.
         *
         * @param conn the conn
         * @param key the key
         * @param value the value
         * @throws SQLException the SQL exception
         */
        public static void setDDLParameter(Connection conn, String key, String value) throws SQLException {
            String sql = null;
            Map<String, Object> binds = new HashMap<String,Object>();
            DBUtil dbUtil = DBUtil.getInstance(conn);
            // Only COLLATION_CLAUSE uses the string block; every other key goes through the OFF/ON
            // mapping.
            if( QueryUtils.COLLATION_CLAUSE.equals(key)){
                sql = QueryUtils.SET_STRING_DDL;
             }else{
               sql = QueryUtils.SET_BOOL_DDL;  
             }
             binds.put("OPTION", key);
             binds.put("VALUE", value);
             // The execute call does not report failure directly. The error is read back with
             // getLastException after logging, so the SQL and binds are logged even when execution
             // failed.
             dbUtil.execute(sql, binds);
             LbUtils.log(sql);
             LbUtils.log(LbUtils.mapToString(binds));
             SQLException e = dbUtil.getLastException();
             if( e != null ){ 
                 LbUtils.log(e);
                 throw e;
             }
        }

        /**
         * Update table.
         *
         * @param sql the sql
         * @param database the database
         * @return the int
         */
        public static int updateTable(String sql,Database database){
            DBUtil dbUtil = DBUtil.getInstance(((JdbcConnection)database.getConnection()).getUnderlyingConnection());
            // Runs the SQL as given with an empty bind map, so it must contain no bind variables.
            // The update count from DBUtil is returned.
            return dbUtil.executeUpdate(sql, new HashMap<String,Object>());
        }

    }
