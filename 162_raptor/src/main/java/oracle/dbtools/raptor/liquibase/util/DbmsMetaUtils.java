package oracle.dbtools.raptor.liquibase.util;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.SetDDLSettings;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.util.Logger;
import oracle.jdbc.OraclePreparedStatement;

public class DbmsMetaUtils {





    public static final String FROM_DUAL = "') from dual";
    public static final String SEPERATOR = "##################################################################################";

  


    /**
     * call alter differ of dbms_metadata to diff the sql in source vs dest and get an alter script
     * @param conn - connection
     * @param source - source doc
     * @param dest - dest doc
     * @param type - type of document
     * @return
     * @throws SQLException
     */
    public static String getAlterDdl(Connection conn, String source, String dest, String type) throws SQLException {

        // debug output follows the DEBUG flag of the command
        return getAlterDdl(conn, source, dest, type, LbUtils.getCommand().isFlagSet( LBOptions.Options.DEBUG) );
    }

    public static final String START_WITH_0_9_START_WITH = "<START_WITH>\\d*</START_WITH>";
    public static final String START_WITH_1_START_WITH = "<START_WITH>1</START_WITH>";

    /**
     * call alter differ of dbms_metadata to diff the sql in source vs dest and get an alter script, passing all possible transforms for that differ.
     * Each boolean flag is passed as 0 when true and 1 when false.
     * @param conn - connection
     * @param source - source doc
     * @param dest - dest doc
     * @param type - type of document
     * @param oname - object name
     * @param cons - constraints transform
     * @param consasalter - constraints as alter transform
     * @param refcons - ref constraints transform
     * @param storage - storage transform
     * @param segs - segment attributes transform
     * @param tblspc - tablespace transform
     * @param emit - emit transform
     * @param schema - schema passed in
     * @param coll - collation clause
     * @return
     * @throws SQLException
     */
    public static String getAlterDdlWithTransform(Connection conn, String source, String dest, String type, String oname, boolean cons, boolean consasalter, boolean refcons, boolean storage, boolean segs, boolean tblspc, boolean emit, String schema, String coll) throws SQLException {
        String s = source;
        String d = dest;
        ResultSet rs = null;
        
        String query = QueryUtils.getXMLQueries().getQuery("alterDdlwithTransforms", conn).getSql();

        if (("TABLE".equalsIgnoreCase(type) || "SEQUENCE".equalsIgnoreCase(type))) {
            // START_WITH is set to 1 in both documents so that sequence counters do not show up as
            // differences; the pattern is a regex given to replaceAll.
            if ((null != dest) && (!dest.isEmpty())) d = dest.replaceAll(START_WITH_0_9_START_WITH, START_WITH_1_START_WITH);
            if ((null != source) && (!source.isEmpty())) s = source.replaceAll(START_WITH_0_9_START_WITH, START_WITH_1_START_WITH);
        }

        try (OraclePreparedStatement pstatement = (OraclePreparedStatement) conn.prepareStatement(query)) {


            pstatement.setStringForClob(1, s);
            pstatement.setStringForClob(2, d);
            pstatement.setString(3, type.toUpperCase());
            pstatement.setString(4, oname.toUpperCase());
            // Each transform flag goes to the query as 0 when true and 1 when false, matching the
            // bind positions of the alterDdlwithTransforms query.
            pstatement.setInt(5, cons?0:1);
            pstatement.setInt(6, consasalter?0:1);
            pstatement.setInt(7, refcons?0:1);
            pstatement.setInt(8, storage?0:1);
            pstatement.setInt(9, segs?0:1);
            pstatement.setInt(10, tblspc?0:1);
            pstatement.setInt(11, emit?0:1);
            // schema, coll, type and oname are upper-cased with no null check, so each must be
            // non-null.
            pstatement.setString(12, schema.toUpperCase());
            pstatement.setString(13, coll.toUpperCase());
            rs = pstatement.executeQuery();

            return getStringFromRs(rs);

        } finally {
            if (null != rs) {
                if (!rs.isClosed())
                    rs.close();
                rs = null;
            }
        }
    }



    private static String getStringFromRs(ResultSet rs) throws SQLException {
        Clob holder = null;


        // Only the CLOB from the last row is kept; no rows, or an empty CLOB, give null.
        while (null != rs && rs.next()) {
            holder = rs.getClob(1);
        }

        String ddl = null;

        if (null != holder && 0 != holder.length()) {
			// The cast to int limits the text read to Integer.MAX_VALUE characters.
			ddl = holder.getSubString(1, (int) holder.length());
		}

        return ddl;
    }

    /**
     * call alter differ of dbms_metadata to diff the sql in source vs dest and get an alter script
     * @param conn - connection
     * @param source - source doc
     * @param dest - dest doc
     * @param type - type of document
     * @param debug - print debug statement
     * @return
     * @throws SQLException
     */
    public static String getAlterDdl(Connection conn, String source, String dest, String type, boolean debug) throws SQLException {
        String s = source;
        String d = dest;
        String query = QueryUtils.getXMLQueries().getQuery("alterDdl", conn).getSql();

        Clob v_return = null;
        ResultSet rs = null;

        if (("TABLE".equalsIgnoreCase(type) || "SEQUENCE".equalsIgnoreCase(type))) {
            if ((null != source) && (!source.isEmpty())) s = source.replaceAll(START_WITH_0_9_START_WITH, START_WITH_1_START_WITH);
            if ((null != dest) && (!dest.isEmpty())) d = dest.replaceAll(START_WITH_0_9_START_WITH, START_WITH_1_START_WITH);
        }

        try {

            try (OraclePreparedStatement pstatement = (OraclePreparedStatement) conn.prepareStatement(query);) {

                if (debug) {
                    Logger.info(DbmsMetaUtils.class, SEPERATOR);
                    Logger.info(DbmsMetaUtils.class, "doc 1 - source");
                    Logger.info(DbmsMetaUtils.class, s);
                    Logger.info(DbmsMetaUtils.class, SEPERATOR);
                    Logger.info(DbmsMetaUtils.class, "doc 2 - dest");
                    Logger.info(DbmsMetaUtils.class, d);
                    Logger.info(DbmsMetaUtils.class, SEPERATOR);
                }


                pstatement.setStringForClob(1, s);
                pstatement.setStringForClob(2, d);
                pstatement.setString(3, type);

                // A failed diff query is logged and rethrown, so callers can tell it apart from
                // the case where there are no differences.
                try {
                    rs = pstatement.executeQuery();
                } catch (SQLException e) {
                    // log, then pass the failure on to the caller
                    Logger.warn(DbmsMetaUtils.class, e);
                    throw e;
                }

                while (null != rs && rs.next()) {
                    v_return = rs.getClob(1);
                }

                // A null or empty CLOB gives null.
                if (0 < (null != v_return ? v_return.length() : 0)) {
                    return v_return.getSubString(1, (int) v_return.length());
                }

                return null;
            }
        } finally {
            if (null != rs) {
                if (!rs.isClosed())
                    rs.close();
                rs = null;
            }
        }
    }

    /**
     * convert an xml doc to a ddl doc using dbms_metadata
     * @param conn - connection
     * @param xml - the xml
     * @param oType - type fo the xml object
     * @param action - conversion type
     * @return
     * @throws SQLException
     */
    public static String getDdlFromXmlorSxml(Connection conn, String xml, String oType, String action) throws SQLException {
        ResultSet rs = null;
        String query = null;

        if (action.equalsIgnoreCase("sxml")) {
            query = QueryUtils.getXMLQueries().getQuery("sxmlToDdlConvertFunction", conn).getSql();
        } else if (action.equalsIgnoreCase("xml")) {
            query = QueryUtils.getXMLQueries().getQuery("xmlToDdlConvertFunction", conn).getSql();
        } else {
            return null;
        }

        // get current dll setting
        HashMap<String, Object> parms = getDDLParms(conn, LbUtils.getContext());

        try (
                OraclePreparedStatement pstatement = (OraclePreparedStatement) conn.prepareStatement(query);) {
            pstatement.setStringForClob(1, xml.trim());
            pstatement.setString(2, oType);
            pstatement.setInt(3, ("ON".equals(parms.get("CONSTRAINTS")) ? 0 : 1));
            pstatement.setInt(4, ("ON".equals(parms.get("REF_CONSTRAINTS")) ? 0 : 1));
            pstatement.setInt(5, ("ON".equals(parms.get("OID")) ? 0 : 1));
            pstatement.setInt(6, ("ON".equals(parms.get("STORAGE")) ? 0 : 1));
            pstatement.setInt(7, ("ON".equals(parms.get("SEGMENT_ATTRIBUTES")) ? 0 : 1));
            pstatement.setInt(8, ("ON".equals(parms.get("TABLESPACE")) ? 0 : 1));
            pstatement.setInt(9, ("ON".equals(parms.get("PARTITIONING")) ? 0 : 1));
            String COLLATION = ((String) parms.get("COLLATION_CLAUSE"));
            pstatement.setString(10, (null == COLLATION) ? "NEVER" : COLLATION);
            pstatement.setString(11, conn.getSchema());

            try {
                rs = pstatement.executeQuery();
            } catch (SQLException e) {
                // log, then pass the failure on to the caller
                Logger.warn(DbmsMetaUtils.class, e); 
                // The warning is logged, then the exception is rethrown so the caller still gets
                // the failure.
                throw e; // rethrow
            }

            return getStringFromRs(rs);
        } finally {
            if (null != rs) {
                if (!rs.isClosed())
                    rs.close();
                rs = null;
            }
        }
    }

    /**
     * getDDLParms
     * @param conn
     * @param ctx
     */
    private static HashMap<String, Object> getDDLParms(Connection conn, ScriptRunnerContext ctx) {
        ScriptRunnerContext.Parameters instance = ctx.getParameterInstance();
        HashMap<String, Object> parms = instance.getParameters( "ddl.parms");
        // When no DDL settings are stored yet, the defaults are loaded against this connection so
        // that later lookups return real values.
        if (null == parms || parms.isEmpty()) {
            ctx.setCurrentConnection(conn);
            SetDDLSettings.resetDDLParameters(ctx);
            parms = instance.getParameters( "ddl.parms");
        }
        return parms;
    }

    /**
     * get SXML for object
     * @param conn - connection
     * @param otype - oracle type
     * @param oname - oracle object
     * @return
     * @throws SQLException
     */
    public static String getSxmlFromDb(Connection conn, String otype, String oname) throws SQLException {
        // SCRIPT objects have no metadata in the dictionary, so null is returned without querying.
        if ("SCRIPT".equalsIgnoreCase(otype)) {
			return null;
		}
        return executeSql("select dbms_metadata.get_sxml( ?, ?) from dual", conn, otype.toUpperCase(), oname); //$NON-NLS-1$
    }
    
    /**
     * executeSql wiht a single return
     * @param sql - sql to exeute
     * @param conn - connection
     * @return
     * @throws SQLException
     */
    public static String executeSql(String sql, Connection conn) throws SQLException { 
        ResultSet rs = null;
        try (PreparedStatement pstatement = conn.prepareStatement(sql)){
            rs = pstatement.executeQuery();
            if( rs.next()) {
                return rs.getString(1);
            }
            return null;
        } finally {
            if (rs != null && !rs.isClosed()){
                rs.close();
            }
        }
    }

    /**
     * executeSql with a single return, binding the given values in order
     */
    private static String executeSql(String sql, Connection conn, String... binds) throws SQLException {
        ResultSet rs = null;
        try (PreparedStatement pstatement = conn.prepareStatement(sql)){
            // Binds are set in order from index 1, so their order must match the ? placeholders in
            // the SQL.
            for (int i = 0; i < binds.length; i++) {
                pstatement.setString(i + 1, binds[i]);
            }
            rs = pstatement.executeQuery();
            if( rs.next()) {
                return rs.getString(1);
            }
            return null;
        } finally {
            if (rs != null && !rs.isClosed()){
                rs.close();
            }
        }
    }

    /**
     * getDdlFromDb
     * @param conn - connection
     * @param otype - oracle type
     * @param oname - oracle object name
     * @return
     */
    public static String getDdlFromDb(Connection conn, String otype, String oname) {
        try {
            String oType = otype.toUpperCase();
            if ("SCRIPT".equalsIgnoreCase(oType)) {
                return null;
            }
            setDdlParms(conn);
            // COMMENT is read as dependent DDL and JOB through the PROCOBJ type, since the plain
            // get_ddl call is not used for these.
            if ("COMMENT".equalsIgnoreCase(oType)) {
                return executeSql("select dbms_metadata.get_dependent_ddl( 'COMMENT', ?) from dual", conn, oname);
            } else if ("JOB".equalsIgnoreCase(oType)) {
                return executeSql("select dbms_metadata.get_ddl( 'PROCOBJ', ?) from dual", conn, oname);
            } else {
                String sql = executeSql("select dbms_metadata.get_ddl( ?, ?) from dual", conn, oType, oname);
                // ALTER TABLE lines that mention FLASHBACK ARCHIVE are removed from the generated
                // DDL; the (?im) flags make ^ match at each line start, case-insensitively.
                if (sql != null && sql.contains("FLASHBACK ARCHIVE")) {
                    sql = sql.replaceAll("(?im)^\\s*ALTER TABLE.*FLASHBACK ARCHIVE.*(?:\\r?\\n)?", "");
                }
                return sql; 
            }
        } catch (SQLException e) {
            Logger.warn(DbmsMetaUtils.class, e);
            return null;
        }
    }

    /**
     * apply the current ddl settings to the connection, with INSERT turned off
     * @param conn - connection
     */
    private static void setDdlParms(Connection conn) {
        try {
            HashMap<String, Object> parms = getDDLParms(conn, LbUtils.getContext());
            for (Map.Entry<String, Object> entry : parms.entrySet()) {
                SetDDLSettings.setDDLParameter(conn, entry.getKey(), (String) entry.getValue());
            }
            // INSERT is forced OFF after the stored settings are applied, so it wins over any
            // stored value.
            SetDDLSettings.setDDLParameter(conn, "INSERT", "OFF");
        } catch (Exception e) {
            Logger.warn(DbmsMetaUtils.class, e);
        }
    }

    /**
     * getTriggerStatus
     * @param conn - connection
     * @param oname - trigger name
     * @return
     * @throws SQLException
     */
    public static String getTriggerStatus(Connection conn, String oname) throws SQLException {
        return executeSql("select status from all_triggers where trigger_name = ? and owner = sys_context('USERENV', 'CURRENT_SCHEMA')", conn, oname);
    }

    /**
     * isSxmlType
     * @param name - oracle type
     * @return
     */
    public static boolean isSxmlType(String name) {
        // An unknown name, or a null one, throws and gives false.
        try {
            SXML_OBJECT_TYPES.valueOf(name.toUpperCase().trim());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private enum SXML_OBJECT_TYPES {
        AQ_QUEUE, 
        AQ_QUEUE_TABLE, 
        AQ_TRANSFORM, 
        ASSOCIATION, 
        AUDIT, 
        AUDIT_OBJ, 
        CLUSTER, 
        CONTEXT, 
        DEFAULT_ROLE, 
        DATABASE_EXPORT, 
        FGA_POLICY, 
        DIMENSION, 
        INDEX, 
        LIBRARY, 
        INDEXTYPE, 
        MATERIALIZED_VIEW, 
        MATERIALIZED_VIEW_LOG, 
        OPERATOR, 
        PROFILE, 
        PROXY, 
        REFRESH_GROUP, 
        RESOURCE_COST, 
        RLS_CONTEXT, 
        RLS_GROUP, 
        RLS_POLICY, 
        RMGR_CONSUMER_GROUP, 
        RMGR_INTITIAL_CONSUMER_GROUP, 
        RMGR_PLAN, 
        RMGR_PLAN_DIRECTIVE, 
        ROLE, 
        ROLLBACK_SEGMENT, 
        SEQUENCE, 
        TABLE, 
        TABLESPACE, 
        TRUSTED_DB_LINK, 
        TYPE, 
        USER, 
        VIEW, 
        XMLSCHEMA, 
        XS_ACL, 
        XS_ACL_PARAM, 
        XS_DATA_SECURITY, 
        XS_NAMESPACE, 
        XS_ROLE, 
        XS_ROLESET, 
        XS_ROLE_GRANT, 
        XS_SECURITY_CLASS, 
        XS_USER ;
    }
}
