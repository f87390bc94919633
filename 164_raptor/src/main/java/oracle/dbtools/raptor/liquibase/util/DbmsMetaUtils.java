package oracle.dbtools.raptor.liquibase.util;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import liquibase.exception.DatabaseException;

import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.liquibase.generator.SchemaGeneratorUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.SetDDLSettings;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.util.Logger;
import oracle.jdbc.OraclePreparedStatement;

public class DbmsMetaUtils
{	


    /**
     * Find the DIFF between two sxml files.
     * 
     * @param conn - Connection
     * @param source - source SXML document
     * @param dest - destination SXML document
     * @param type - type of object (only table has special processing)
     * @return differences in DDL or null if none
     * @throws SQLException
     */
    public static String getAlterDdl(Connection conn, String source, String dest, String type) throws SQLException {
        // if type is table then set start_with to 1 in both docs
        // references to START_WITHS in meta are slightly variable - replace with a constant.
        String sourceText = source;
        String destText = dest;
        
        String query = QueryUtils.getXMLQueries().getQuery("alterDdl",conn).getSql();    
        Clob result = null;
        OraclePreparedStatement pstatement = null;
        ResultSet rs = null;

        try {
            // clean up some select randomly changing elements that are not deterministic.
            if("TABLE".equalsIgnoreCase(type)) {
                if (!source.isEmpty()) {
                    // Sequence start values change between captures, so they are pinned to 1 to
                    // keep them from showing as differences. For example,
                    // "<START_WITH>42</START_WITH>" becomes "<START_WITH>1</START_WITH>". Empty
                    // documents are left untouched.
                    sourceText = source.replaceAll("<START_WITH>[0-9]*</START_WITH>", "<START_WITH>1</START_WITH>");
                }
                if (!dest.isEmpty()) {
                    destText = dest.replaceAll("<START_WITH>[0-9]*</START_WITH>", "<START_WITH>1</START_WITH>");
                }
            }
            
            pstatement = (OraclePreparedStatement) conn.prepareStatement(query);

            if (LbUtils.getCommand().isFlagSet(LBOptions.Options.DEBUG) ||
                LbUtils.getCommand().isFlagSet(LBOptions.Options.LOG)) {
                Logger.info(DbmsMetaUtils.class,"##################################################################################");
                Logger.info(DbmsMetaUtils.class,"doc 1 - source");
                Logger.info(DbmsMetaUtils.class,sourceText);
                Logger.info(DbmsMetaUtils.class,"##################################################################################");
                Logger.info(DbmsMetaUtils.class,"doc 2 - dest");
                Logger.info(DbmsMetaUtils.class,destText);
                Logger.info(DbmsMetaUtils.class,"##################################################################################");
            }

            pstatement.setStringForClob(1, sourceText);
            pstatement.setStringForClob(2, destText);
            pstatement.setString(3, type);

            // catch the exception, log it and pass it on.
            try {
                // A failed diff query is an error, not "no differences".
                rs = pstatement.executeQuery();
            } catch (SQLException e) {
                Logger.warn(DbmsMetaUtils.class, e);
                throw e;
            }
            // Only the last row's CLOB is kept.
            while(null != rs && rs.next()) {
                result = rs.getClob(1);
            }
    
            // An empty or missing CLOB gives null, not "". The length is cast to int, so content
            // over Integer.MAX_VALUE characters would not convert correctly.
            return 0 < (null!=result?result.length():0)?result.getSubString(1L, (int) result.length()):null;
        }
        finally {
            if(null != rs)
                try {rs.close();} catch (SQLException ex) {}
            if(null != pstatement)
                try {pstatement.close();} catch (SQLException ex) {}
        }
    }

    /**
     * given the xml return the equivalent sql
     * 
     * @param conn - connection
     * @param sxml - sxml document to convert
     * @param oType - object type requested
     * @return the ddl or null if none
     * @throws SQLException - if something goes wrong
     */
    public static String getDdlFromSxml(Connection conn, String sxml, String oType) throws SQLException {

        String query = QueryUtils.getXMLQueries().getQuery("sxmlToDdlConvertFunction",conn).getSql();    
        Clob holder = null;
        OraclePreparedStatement pstatement = null;
        ResultSet rs = null;

        try {
            // need to cater to the ddl.parms
            ScriptRunnerContext ctx = LbUtils.getContext();
            
            if(null == ctx) {
                throw new RuntimeException("Unable to determine context, can not proceeed.");
            }
            
            ScriptRunnerContext.Parameters instance = ctx.getParameterInstance();
            
            if(null == instance) {
                throw new RuntimeException("Unable to determine context, can not proceeed.");
            }
            
            HashMap<String, Object> parms = instance.getParameters("ddl.parms");
            
            // Since some locations in the code do not use actual set ddl we can't reply on the parameters to be 
            // set, let's go ahead and set them if none existing
            if(null == parms 
                    || parms.isEmpty()) {
                ctx.setCurrentConnection(conn);
                SetDDLSettings.resetDDLParameters(ctx);
                parms = instance.getParameters("ddl.parms"); 
            }

            pstatement = (OraclePreparedStatement) conn.prepareStatement(query);
            pstatement.setStringForClob(1, sxml.trim());
            pstatement.setString(2, oType);
            
            // Binds 3 to 9 are inverted flags: "ON" binds 0, and anything else, including a
            // missing key, binds 1.
            pstatement.setInt(3, "ON".equals(parms.get("CONSTRAINTS"))?0:1);
            pstatement.setInt(4, "ON".equals(parms.get("REF_CONSTRAINTS"))?0:1);
            pstatement.setInt(5, "ON".equals(parms.get("OID"))?0:1);
            pstatement.setInt(6, "ON".equals(parms.get("STORAGE"))?0:1);
            pstatement.setInt(7, "ON".equals(parms.get("SEGMENT_ATTRIBUTES"))?0:1);
            pstatement.setInt(8, "ON".equals(parms.get("TABLESPACE"))?0:1);
            pstatement.setInt(9, "ON".equals(parms.get("PARTITIONING"))?0:1);
            String COLLATION = (String)parms.get("COLLATION_CLAUSE");
            // A missing collation setting is sent as "NEVER".
            pstatement.setString(10, null==COLLATION?"NEVER":COLLATION);
            pstatement.setString(11, conn.getSchema());

            try {
                rs = pstatement.executeQuery();
            } catch (SQLException e) {
                Logger.warn(DbmsMetaUtils.class,e);
                // Unlike getAlterDdl, a query failure here is rethrown after logging.
                throw e;
            }

            while(null != rs && rs.next()) {
                holder = rs.getClob(1);
            }

            // A null or zero-length result gives null.
            return null!=holder && 0 != holder.length()?holder.getSubString(1L, (int) holder.length()):null;
        }
        finally {
            if(null != rs)
                try {rs.close();} catch (SQLException ex) {}
            if(null != pstatement)
                try {pstatement.close();} catch (SQLException ex) {}
        }
    }

    /**
     * given the xml return the equivalent sql
     * 
     * @param conn - connection to use
     * @param sourceSxml - sxml to convert
     * @param oType - object type
     * @return the ddl for the given xml passed in.
     * @throws SQLException - if an error occurs.
     */
    public static String getDdlFromSxml11(Connection conn, String sourceSxml, String oType) throws SQLException {
        // create object
        // call method
        // return results
        boolean drop= false;
        StringBuilder ddl = new StringBuilder();
        CallableStatement stmt = null;
        Clob myClob = null;
        try {
            // check to see if we need to create objects.
            if(SchemaGeneratorUtils.doesCapturePackageExist()) {
                // doest exist lets create it. 
                SchemaGeneratorUtils.createCaptureObjects();
                drop = true;
            }
            String sxmltoDdlQuery = "{? = call SQLCL_LB_CAPTURE.sxmlToDDL11(?, ?)}";
            myClob = conn.createClob();
            myClob.setString(1L, sourceSxml);
            stmt = conn.prepareCall(sxmltoDdlQuery); 
            stmt.registerOutParameter(1, JDBCType.CLOB);
            // Bind additional parameters IN or OUT
            stmt.setClob(2, myClob); 
            stmt.setString(3, oType);

            // Execute the call
            stmt.execute();
            // retrieve the returned CLOB
            Clob clob = stmt.getClob(1);
            if(null != clob) {
                ddl.append(clob.getSubString(1L, (int) clob.length()));
            }
            // drop the objects if we created it.
            if(drop) {SchemaGeneratorUtils.dropCaptureObjects();}
            return ddl.toString();
        }
        catch (NoSuchMethodError e) {
            // A NoSuchMethodError is rethrown as an SQLException. All other failures are logged
            // and return null, so callers fall back to the SXML path.
            throw new SQLException(e);
        }
        catch (Exception e) {
            // continue with no ddl we will run sxml..
            // we swallow errors here so we can always proceed!
            Logger.warn(DbmsMetaUtils.class, e);
            return null;
        }
        finally {
            try {if(null != stmt) stmt.close();} catch (SQLException ex) {/*ignore*/}
            try {if(null != myClob) myClob.free();} catch (SQLException ex) {/*ignore*/}
        }
    }

    /**
     * get the document from the database as an xml document (DDL for ddl types). 
     * 
     * Conn has to have access to DBMS_METADATA.
     * 
     * @param conn
     * @param otype
     * @param oname
     * @return document as a string
     * @throws DatabaseException
     */
    public static String getObjectFromDb(Connection conn, String otype, String oname) throws DatabaseException {
        String oType = otype.toUpperCase();
        String oName = oname.toUpperCase();
        // SCRIPT has no metadata document, so the database is not queried.
        if("SCRIPT".equalsIgnoreCase(oType)) {
            return null;
        }
        Clob clob;
        OraclePreparedStatement pstatement = null;
        ResultSet rs = null;

        try {
            // Types in ddlTypes are fetched as DDL text, and all others as SXML filtered by the
            // current DDL settings.
            if (SchemaGenerator.ddlTypes.contains(oType)) {
                // use DDL
                String query = QueryUtils.getXMLQueries().getQuery("getDDL",conn).getSql();
                pstatement = (OraclePreparedStatement) conn.prepareStatement(query);
                pstatement.setString(1, oType);
                pstatement.setString(2, oName);
            }
            else {
                String query = QueryUtils.getXMLQueries().getQuery("getSXML",conn).getSql();
                pstatement = (OraclePreparedStatement) conn.prepareStatement(query);
                pstatement.setString(1, oType);
                pstatement.setString(2, oName);
                // probably need override this to limit some elements
                pstatement.setString(3, (String)(LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("STORAGE")));
                pstatement.setString(4, (String)(LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("TABLESPACE")));
                pstatement.setString(5, (String)(LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("SEGMENT_ATTRIBUTES")));
                pstatement.setString(6, (String)(LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("CONSTRAINTS")));
                pstatement.setString(7, (String)(LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("PARTITIONING")));
                pstatement.setString(8, (String)(LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("REF_CONSTRAINTS")));
            }
            // catch the exception and return null.
            try {
                // A query failure returns null, while any other failure becomes a
                // DatabaseException.
                rs = pstatement.executeQuery();
                clob = null;
            } catch (SQLException e) {
                //Continue
                return null;
            }

            while(null != rs && rs.next()) {
                clob = rs.getClob(1);
            }

            return null!=clob?clob.getSubString(1L, (int) clob.length()):null;
        }
        catch (Exception e) {
            Logger.warn(DbmsMetaUtils.class,e);
            throw new DatabaseException(e);
        }
        finally {
            if(null != rs)
                try {rs.close();} catch (SQLException ex) {}
            if(null != pstatement)
                try {pstatement.close();} catch (SQLException ex) {}
        }
    }

    /**
     * Types of oracle objects we know about related to DBMS_Metadata.
     */
    private static enum SXML_OBJECT_TYPES {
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
        XS_USER;
    }

    /**
     * Determine if the given type is a recognized type in the enumeration -- meaning  type supported by DBMS_Metadata
     * 
     * @param name - type name 
     * @return true if known type otherwise false
     */
    public static boolean isSxmlType(String name) {
        try {
            // The name is upper-cased and trimmed, so " table" matches TABLE. A null name or an
            // unknown name returns false.
            SXML_OBJECT_TYPES.valueOf(name.toUpperCase().trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
