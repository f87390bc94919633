/*
 * Reads object metadata from an Oracle database through named SQL from QueryUtils.getXMLQueries()
 * and converts between SXML and DDL. getObjectFromDb returns SXML for the types in
 * SXML_OBJECT_TYPES and DDL for all others, while getDDL always fetches DDL. Both map public
 * synonyms, public database links and jobs onto the type names the queries take. getDdlFromSxml
 * picks a conversion path by database version and falls back from the convert function to the
 * convert procedure when the function yields nothing, and the alter methods diff two SXML
 * documents. Each method that opens a statement closes it in finally, ignoring close errors.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import liquibase.exception.DatabaseException;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.liquibase.generator.SchemaGeneratorUtils;
import oracle.jdbc.OraclePreparedStatement;

public class DbmsMetaUtils {

	// object types that are fetched as SXML
	enum SXML_OBJECT_TYPES { AQ_QUEUE, AQ_QUEUE_TABLE, AQ_TRANSFORM, ASSOCIATION, AUDIT, AUDIT_OBJ, CLUSTER, CONTEXT, DEFAULT_ROLE, FGA_POLICY, INDEX, LIBRARY, MATERIALIZED_VIEW, MATERIALIZED_VIEW_LOG, OPERATOR, PROFILE, PROXY, REFRESH_GROUP, RESOURCE_COST, RLS_CONTEXT, RLS_GROUP, RLS_POLICY, RMGR_CONSUMER_GROUP, RMGR_INTITIAL_CONSUMER_GROUP, RMGR_PLAN, RMGR_PLAN_DIRECTIVE, ROLE, ROLLBACK_SEGMENT, SEQUENCE, TABLE, TABLESPACE, TRUSTED_DB_LINK, TYPE, USER, VIEW, XMLSCHEMA, XS_USER, XS_ROLE, XS_ROLESET, XS_ROLE_GRANT, XS_SECURITY_CLASS, XS_DATA_SECURITY, XS_ACL, XS_ACL_PARAM, XS_NAMESPACE }
	
    /**
     * Matches a START_WITH element holding zero or more digits, so both
     * "<START_WITH>42</START_WITH>" and an empty START_WITH element are replaced by the value 1.
     */
    private static final String START_WITH_0_9_START_WITH = "<START_WITH>\\d*</START_WITH>";
    private static final String START_WITH_1_START_WITH = "<START_WITH>1</START_WITH>";

    /**
     * The alter DDL that turns source into dest (SXML documents of the object oname of the type),
     * with the transforms given (constraints, constraints as alters, ref constraints, storage,
     * segment attributes, tablespace, emit schema; schema and collation clause): the query
     * alterDdlwithTransforms. Sequence and table counters (START_WITH) are set alike first.
     */
    public static String getAlterDdlWithTransform(Connection conn, String source, String dest, String type, String oname, boolean cons, boolean consasalter, boolean refcons, boolean storage, boolean segs, boolean tblspc, boolean emit, String schema, String coll) throws SQLException {
        String s = source;
        String d = dest;
        String query = QueryUtils.getXMLQueries().getQuery("alterDdlwithTransforms", conn).getSql();
        // Giving both documents the same START_WITH means a difference only in the current counter
        // value does not appear in the diff. The type test ignores case, and the bound type is
        // uppercased.
        if ("TABLE".equalsIgnoreCase(type) || "SEQUENCE".equalsIgnoreCase(type)) {
            if (dest != null && !dest.isEmpty()) d = dest.replaceAll(START_WITH_0_9_START_WITH, START_WITH_1_START_WITH);
            if (source != null && !source.isEmpty()) s = source.replaceAll(START_WITH_0_9_START_WITH, START_WITH_1_START_WITH);
        }
        try (OraclePreparedStatement pstatement = (OraclePreparedStatement) conn.prepareStatement(query)) {
            pstatement.setStringForClob(1, s);
            pstatement.setStringForClob(2, d);
            pstatement.setString(3, type.toUpperCase());
            pstatement.setString(4, oname.toUpperCase());
            // Each flag binds 0 when true and 1 when false, so cons=true sends 0 for parameter 5;
            // the same inverted mapping holds through parameter 11. type, oname, schema and coll
            // must all be non-null, because each one is uppercased before binding.
            pstatement.setInt(5, cons ? 0 : 1);
            pstatement.setInt(6, consasalter ? 0 : 1);
            pstatement.setInt(7, refcons ? 0 : 1);
            pstatement.setInt(8, storage ? 0 : 1);
            pstatement.setInt(9, segs ? 0 : 1);
            pstatement.setInt(10, tblspc ? 0 : 1);
            pstatement.setInt(11, emit ? 0 : 1);
            pstatement.setString(12, schema.toUpperCase());
            pstatement.setString(13, coll.toUpperCase());
            try (ResultSet rs = pstatement.executeQuery()) {
                Clob holder = null;
                // Only the last row's CLOB is kept. No rows, or an empty CLOB, returns null.
                while (rs.next()) {
                    holder = rs.getClob(1);
                }
                return holder == null || holder.length() == 0 ? null : holder.getSubString(1, (int) holder.length());
            }
        }
    }

    /**
     * Returns the alter DDL that turns source into dest for the given type. A failing query
     * throws. If no row comes back, v_return stays null and the getSubString call throws
     * NullPointerException. When several rows come back, the last one wins.
     */
    public static String getAlterDdl(Connection conn,String source, String dest, String type) throws SQLException {
		// Unlike getAlterDdlWithTransform, the documents are bound unchanged, with no START_WITH
		// normalization and no transform flags, and the type is not uppercased.
		String query = QueryUtils.getXMLQueries().getQuery("alterDdl", conn).getSql();
		Clob v_return = null;
        OraclePreparedStatement pstatement = null;
        ResultSet rs = null;
        try {
            pstatement = (OraclePreparedStatement) conn.prepareStatement(query);
            pstatement.setStringForClob(1,source);
            pstatement.setStringForClob(2,dest);
            pstatement.setString(3,type);
            try {
                rs = pstatement.executeQuery();
            } catch (SQLException e) {
                throw e; // the generators log it
            }
            while (rs !=null && rs.next()) {
                v_return= rs.getClob(1);
            }
            return v_return.getSubString((long) 1, (int) v_return.length());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e){
                    // we tried
                }
            }
 
            if (pstatement != null) {
                try {
                    pstatement.close();
                } catch (SQLException e){
                    // we tried
                }
            }
        }
    }
 
    public static String getDdlFromSxml(Connection conn,String sxml, String type) throws SQLException {
        // version-dependent conversion path through the capture package
        if (VersionTracker.checkVersion(DefaultConnectionIdentifier.createIdentifier(conn), new Version("12.99.99"), new Version("0.0.0"))) {
            return getDdlFromSxml11(conn,sxml,type);
        }

    	// This is the query path. The SXML is trimmed before binding, and the DDL options are read
    	// from the "ddl.parms" parameter group.
    	String query = QueryUtils.getXMLQueries().getQuery("sxmlToDdlConvertFunction", conn).getSql();
		Clob holder = null;
        OraclePreparedStatement pstatement = null;
        ResultSet rs = null;
        try {
            pstatement = (OraclePreparedStatement) conn.prepareStatement(query);
            pstatement.setStringForClob(1,sxml.trim());  // strip surrounding whitespace
            pstatement.setString(2,type);

            // CONSTRAINTS = ON, OFF
            pstatement.setInt(3,"ON".equals(LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("CONSTRAINTS"))? 0:1);
             // REF_CONSTRAINTS = ON, OFF
            pstatement.setInt(4,"ON".equals(LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("REF_CONSTRAINTS"))? 0:1);

             // OID = ON, OFF
            pstatement.setInt(5,"ON".equals(LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("OID"))? 0:1);
            // STORAGE = ON, OFF
            pstatement.setInt(6,"ON".equals(LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("STORAGE"))? 0:1);
            // SEGMENT_ATTRIBUTES = ON, OFF
            pstatement.setInt(7,"ON".equals(LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("SEGMENT_ATTRIBUTES"))? 0:1);
            // TABLESPACE ON, OFF
            pstatement.setInt(8,"ON".equals(LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("TABLESPACE"))? 0:1);
            // PARTITIONING ON, OFF
            pstatement.setInt(9,"ON".equals(LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("PARTITIONING"))? 0:1);
            // COLLATION_CLAUSE, defaults to NEVER
            String COLLATION = (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("COLLATION_CLAUSE");
            // Flags 3 to 9 bind 0 only when the ddl.parms value is exactly "ON" and 1 otherwise,
            // so a missing key or a lowercase "on" binds 1. The collation clause is passed through
            // as text and becomes NEVER when absent.
            pstatement.setString(10,(COLLATION == null)? "NEVER":COLLATION);


            // If execution fails, this method returns null instead of throwing, unlike
            // getAlterDdl.
            try {
                rs = pstatement.executeQuery();
            } catch (SQLException e) {
                return null;
            }
            while (rs !=null && rs.next()) {
                holder = rs.getClob(1);
            }
                // if convert function returned nothing, try alternate codepath
		if (holder == null || holder.length() == 0) {
		   // The fallback receives the original SXML, not the trimmed copy.
		   return getDdlFromSxmlOld(conn,sxml,type);

		} else {
                // convert function returned ddl, use it
                    return holder.getSubString((long) 1, (int) holder.length());
                }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e){
                    // we tried
                }
            }
 
            if (pstatement != null) {
                try {
                    pstatement.close();
                } catch (SQLException e){
                    // we tried
                }
            }
        }
    }

    /**
     * Convert provided SXML to DDL
     */
    public static String getDdlFromSxml11(Connection conn, String sourceSxml, String oType) throws SQLException {

        // Set only when this call installs the capture objects, so finally drops only what it
        // installed; objects that already existed are left in place.
        boolean drop = false;
        StringBuilder sb = new StringBuilder();
        CallableStatement stmt = null;
        Clob myClob = null;
        try {
            // install temporary capture objects
            if (!SchemaGeneratorUtils.doesCapturePackageExist(conn)) {
                SchemaGeneratorUtils.createCaptureObjects(conn);
                drop = true;
            }

            // JDBC escape syntax for a function call: parameter 1 is the CLOB result, parameter 2
            // is the SXML passed as a temporary CLOB, and parameter 3 is the type.
            String sxmltoDdlQuery = "{? = call SQLCL_LB_CAPTURE.sxmlToDDL11(?, ?)}";
            myClob = conn.createClob();
            myClob.setString(1,sourceSxml);
            stmt = conn.prepareCall(sxmltoDdlQuery);
            stmt.registerOutParameter(1, JDBCType.CLOB);
            stmt.setClob(2, myClob);
            stmt.setString(3,oType);
            stmt.execute();
            Clob clob = stmt.getClob(1);

            // A null result leaves the builder empty, so the method returns an empty string rather
            // than null.
            if (clob != null) {
                sb.append(clob.getSubString((long) 1, (int) clob.length()));
            }

        } catch (NoSuchMethodError e) {
            // A NoSuchMethodError raised inside the try is rethrown as an SQLException, so callers
            // see one checked exception type.
            throw new SQLException(e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                // we tried
            }
            // Frees the temporary CLOB made by createClob and ignores any error from freeing it.
            try {if(null != myClob) myClob.free();} catch (SQLException ex) {/*ignore*/}
            // Runs even when the call failed, so installed capture objects do not outlive this
            // method.
            if (drop) {
                SchemaGeneratorUtils.dropCaptureObjects(conn);
            }
        }
        return sb.toString();
    }

    /**
     * Last-resort conversion through the convert procedure query. A failing execution is logged
     * and returns null, and only the last row's CLOB is read.
     */
    private static String getDdlFromSxmlOld(Connection conn,String sxml, String type) throws SQLException {
		String query = QueryUtils.getXMLQueries().getQuery("sxmlToDdlConvertProcedure", conn).getSql();
		Clob v_return = null;
        OraclePreparedStatement pstatement = null;
        ResultSet rs = null;
        try {
            pstatement = (OraclePreparedStatement) conn.prepareStatement(query);
            pstatement.setStringForClob(1,sxml);
            pstatement.setString(2,type);
            try {
                rs = pstatement.executeQuery();
            } catch (SQLException e) {
                LbUtils.log(e);
                return null;
            }
            while (rs !=null && rs.next()) {
                v_return = rs.getClob(1);
            }
            return v_return.getSubString((long) 1, (int) v_return.length());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e){
                    // we tried
                }
            }
 
            if (pstatement != null) {
                try {
                    pstatement.close();
                } catch (SQLException e){
                    // we tried
                }
            }
        }
    }

    /**
     * Maps the pseudo-types PUBLIC_SYNONYM, PUBLIC_DB_LINK and JOB to SYNONYM, DB_LINK and PROCOBJ
     * before binding. Public variants also bind owner "PUBLIC" as the third parameter. Only the
     * last row's text is returned. The statement and result set are closed when it returns.
     */
    public static String getDDL(Connection conn, String oType, String oName) throws DatabaseException {
		PreparedStatement pstatement = null;
        ResultSet rs = null;
        String dropJob = null;
        String result = null;
        try {
			// Parameter 3 is bound before parameters 1 and 2; JDBC accepts any binding order. Only
			// the public queries take a third parameter, which is why the other branches bind two.
			if ("PUBLIC_SYNONYM".equals(oType)) {
    			String queryddl = QueryUtils.getXMLQueries().getQuery("queryddlPublic", conn).getSql();
    			pstatement = conn.prepareStatement(queryddl);
    			oType = "SYNONYM";
    			pstatement.setString(3,"PUBLIC");
    		} else if ("JOB".equals(oType)) {
    			String queryddl = QueryUtils.getXMLQueries().getQuery("queryddlJob", conn).getSql();
    			pstatement = conn.prepareStatement(queryddl);
    			oType = "PROCOBJ";
    			// For jobs, dropJob holds the opening of a PL/SQL block that drops the named job
    			// when the current user owns one. It is joined to the fetched DDL after the rows
    			// are read, with the job name placed inside quoted literals.
    			dropJob = "declare \n"+
    				"  jobs number;\n"+
    				"begin\n"+
    				"select count(1) into jobs from all_scheduler_jobs where owner = user and job_name = '"+oName+"';\n"+
    				"if jobs > 0 then\n"+
    				"    dbms_scheduler.drop_job(job_name => '"+oName+"');\n"+
    				"end if;\n";
    		} else if ("PUBLIC_DB_LINK".equals(oType)) {
    			String queryddl = QueryUtils.getXMLQueries().getQuery("queryddlPublic", conn).getSql();
    			pstatement = conn.prepareStatement(queryddl);
    			oType = "DB_LINK";
    			pstatement.setString(3,"PUBLIC");
    		} else {
    			String queryddl = QueryUtils.getXMLQueries().getQuery("queryddl", conn).getSql();
    			pstatement = conn.prepareStatement(queryddl);
    		}
        	pstatement.setString(1,oType);
            pstatement.setString(2,oName);
            try {
                rs = pstatement.executeQuery();
            } catch (SQLException e) {
                // If execution fails, the method returns null.
                return null;
            }
            while (rs !=null && rs.next()) {
                result = rs.getString(1);
            }
        	// The fetched text is trimmed and its first six characters are dropped before it is
        	// appended after dropJob, so the rest of the DDL follows the drop logic inside the
        	// same block. This splice is applied only when a row was returned.
        	if (dropJob != null && result != null) {
        		String trimmed = result.trim().substring(6);
        		String full = dropJob+trimmed;
        		result = full;
        	}

            return LiquibaseStringUtils.ltrim(result);
        } catch (Exception e) {
            return LiquibaseStringUtils.ltrim(result);        			
		} finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e){
                    // we tried
                }
            }

            if (pstatement != null) {
                try {
                    pstatement.close();
                } catch (SQLException e){
                    // we tried
                }
            }
		}
    }

    /**
     * Returns SXML unchanged for enum types and ltrimmed DDL for all others. The type is
     * uppercased first, so "table" is treated as TABLE, while the name is bound exactly as given.
     */
    public static String getObjectFromDb(Connection conn, String oType, String oName) throws DatabaseException {
    	String objectType = oType.toUpperCase();
    	String objectName = oName;
        PreparedStatement pstatement = null;
        ResultSet rs = null;
        String result = null;
        String dropJob = null;

        try {
        	// SXML types are checked first, so any enum type uses the SXML query. The remaining
        	// branches follow the same mapping as getDDL.
        	if (isSxmlType(objectType)) {
				String querysxml = QueryUtils.getXMLQueries().getQuery("querysxml", conn).getSql();
				pstatement = conn.prepareStatement(querysxml);
			} else if ("PUBLIC_SYNONYM".equals(objectType)) {
				String queryddl = QueryUtils.getXMLQueries().getQuery("queryddlPublic", conn).getSql();
				pstatement = conn.prepareStatement(queryddl);
				objectType = "SYNONYM";
				pstatement.setString(3,"PUBLIC");
			} else if ("JOB".equals(objectType)) {
				String queryddl = QueryUtils.getXMLQueries().getQuery("queryddlJob", conn).getSql();
				pstatement = conn.prepareStatement(queryddl);
				objectType = "PROCOBJ";
				dropJob = "declare \n"+
					"  jobs number;\n"+
					"begin\n"+
					"select count(1) into jobs from all_scheduler_jobs where owner = user and job_name = '"+oName+"';\n"+
					"if jobs > 0 then\n"+
					"    dbms_scheduler.drop_job(job_name => '"+oName+"');\n"+
					"end if;\n";
			} else if ("PUBLIC_DB_LINK".equals(objectType)) {
				String queryddl = QueryUtils.getXMLQueries().getQuery("queryddlPublic", conn).getSql();
				pstatement = conn.prepareStatement(queryddl);
				objectType = "DB_LINK";
				pstatement.setString(3,"PUBLIC");
			} else {
				String queryddl = QueryUtils.getXMLQueries().getQuery("queryddl", conn).getSql();
				pstatement = conn.prepareStatement(queryddl);
			}
        	pstatement.setString(1,objectType);
            pstatement.setString(2,objectName);
            try {
                rs = pstatement.executeQuery();
                // a database that runs the query's function as the row is read fails here, not at the execute
                while (rs !=null && rs.next()) {
                    String temp = rs.getString(1);
                    result = temp;
                }
            } catch (SQLException e) {
                return null;
            }
            // This rechecks the caller's type, uppercased, instead of the remapped objectType.
            // JOB, PUBLIC_SYNONYM and PUBLIC_DB_LINK and their remapped names are all outside the
            // enum, so the outcome matches the choice made at the start.
            if (isSxmlType(oType.toUpperCase())) {
            	return result;
            } else {
            	if ("JOB".equalsIgnoreCase(oType)) {
            		// The same splice as in getDDL: the trimmed DDL loses its first six characters
            		// and follows the drop-job prefix.
            		String trimmed = result.trim().substring(6);
            		String full = dropJob+trimmed;
            		result = full;
            	}
                return LiquibaseStringUtils.ltrim(result);        			
            }
        }catch (Exception e) {
			// Failures other than executing the query or reading its rows are logged and surfaced
			// as DatabaseException. An existing DatabaseException is rethrown as is rather than
			// wrapped again.
			LbUtils.log(e);
			if (e instanceof DatabaseException) {
				throw (DatabaseException)e;
			} else {
				throw new DatabaseException(e);				
			}
        } finally {
			if (rs != null) {
			    try {
			        rs.close();
			    } catch (SQLException e){
			        // we tried
			    }
			}
			 
			if (pstatement != null) {
			    try {
			        pstatement.close();
			    } catch (SQLException e){
			        // we tried
			    }
			}
		}
    
    }
    
	/**
	 * valueOf matches names exactly and case-sensitively. An unknown name throws
	 * IllegalArgumentException and null throws NullPointerException, and both are caught, so the
	 * result is false. For example, "INDEX" gives true, while "Index" and "SYNONYM" give false.
	 */
	public static boolean isSxmlType(String name) {
		boolean isobject = false;
		try {
			SXML_OBJECT_TYPES.valueOf(name);
			isobject = true;
		}catch (Exception e) {
			// do nothing
		}
		return isobject;		
	}

    
}
