/*
 * Resolves a PL/SQL procedure name against the database and loads its argument metadata, caching
 * the result per JDBC URL and per schema and name. getProcedure builds a GetProcedureRequest key
 * and asks the per-URL TransformCache held in PROCEDURE_CACHES. On a miss, GetProcedure constructs
 * a Procedure, whose constructor calls resolveNameNew to split the name into owner, package and
 * procedure through DBMS_UTILITY.NAME_RESOLVE, then calls load to build one Argument per row of
 * all_arguments. The outcome is fixed in the final _valid flag, invalid entries are evicted when
 * looked up, and reloadProcedure forces a fresh build by removing the key before asking again.
 */
package oracle.dbtools.apex;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.Transform;
import oracle.dbtools.common.util.TransformCache;
import oracle.jdbc.OracleCallableStatement;

public class Procedure {

        /**
         * Error code matched in resolveNameNew; that case returns false without a severe log
         * entry, while other SQL errors are logged first.
         */
        private static final int OBJECT_DOES_NOT_EXIST = 6564;
        
		/**
         * A shared {@link TransformCache} which creates {@link Procedure}s keyed by {@link GetProcedureRequest} for a given URL.
         */
        private static final class CacheForURL implements Transform<String, TransformCache<GetProcedureRequest, Procedure>> {

                /**
                 * Called once per distinct URL by PROCEDURE_CACHES; each URL gets its own empty
                 * cache whose misses are filled by GetProcedure.
                 */
                @Override public TransformCache<GetProcedureRequest, Procedure> apply(String url) {
                        return new TransformCache<GetProcedureRequest, Procedure>(new GetProcedure());
                }
        }

        /**
         * Constructs the {@link GetProcedure} request for a given {@link Procedure}.
         * 
         * <ul>
         * <li>{@link #equals(Object)} and {@link #hashCode()} are defined for durable equality and hashing.
         * <li>{@link #toString()} has something meaningful for debugging.
         * </ul>
         */
        private static final class GetProcedureRequest {

                @Override public String toString() {
                        StringBuilder builder = new StringBuilder();
                        builder.append("GetProcedureRequest [jdbcUrl=");
                        builder.append(this.jdbcUrl);
                        builder.append(", jdbcSchema=");
                        builder.append(this.jdbcSchema);
                        builder.append(", procedureName=");
                        builder.append(this.procedureName);
                        builder.append("]");
                        return builder.toString();
                }

                final Connection conn;
                final String jdbcUrl;
                final String jdbcSchema;
                final String procedureName;

                /**
                 * Reads the URL from the connection's metadata, so building a key can itself throw
                 * SQLException. The connection is kept only so GetProcedure can load on a cache
                 * miss.
                 */
                GetProcedureRequest(Connection conn, String jdbcSchema, String procedureName) throws SQLException {
                        this.conn = conn;
                        this.jdbcUrl = conn.getMetaData().getURL();
                        this.jdbcSchema = jdbcSchema;
                        this.procedureName = procedureName;
                }

                /**
                 * The connection is left out of the hash, just as in equals, so keys built from
                 * different connections to the same URL, schema and name land in the same bucket.
                 * Null fields contribute 0.
                 */
                @Override public int hashCode() {
                        final int prime = 31;
                        int result = 1;
                        result = prime * result + (jdbcSchema == null ? 0 : jdbcSchema.hashCode());
                        result = prime * result + (jdbcUrl == null ? 0 : jdbcUrl.hashCode());
                        result = prime * result + (procedureName == null ? 0 : procedureName.hashCode());
                        return result;
                }

                /**
                 * Equal when URL, schema and procedure name all match, with two nulls counting as
                 * a match; the connection is ignored, so a cached Procedure is shared across
                 * connections.
                 */
                @Override public boolean equals(Object obj) {
                        if (this == obj) {
                                return true;
                        }
                        if (obj == null) {
                                return false;
                        }
                        if (getClass() != obj.getClass()) {
                                return false;
                        }
                        GetProcedureRequest other = (GetProcedureRequest) obj;
                        if (this.jdbcSchema == null) {
                                if (other.jdbcSchema != null) {
                                        return false;
                                }
                        } else if (!this.jdbcSchema.equals(other.jdbcSchema)) {
                                return false;
                        }
                        if (this.jdbcUrl == null) {
                                if (other.jdbcUrl != null) {
                                        return false;
                                }
                        } else if (!this.jdbcUrl.equals(other.jdbcUrl)) {
                                return false;
                        }
                        if (this.procedureName == null) {
                                if (other.procedureName != null) {
                                        return false;
                                }
                        } else if (!this.procedureName.equals(other.procedureName)) {
                                return false;
                        }
                        return true;
                }
        }

        /**
         * Fetches a {@link Procedure}, given its {@link GetProcedureRequest} cache key.
         */
        private static final class GetProcedure implements Transform<GetProcedureRequest, Procedure> {

                @Override public Procedure apply(GetProcedureRequest x) {
                        // Loading happens inside the constructor, so this runs the resolve and
                        // argument queries on the requester's connection.
                        return new Procedure(x.conn, x.jdbcSchema, x.procedureName);
                }
        }

        /**
         * A cache of procedures, by URL
         */
        private static final TransformCache<String, TransformCache<GetProcedureRequest, Procedure>> PROCEDURE_CACHES = new TransformCache<>(new CacheForURL(), false);

        /**
         * Same lookup without writing monitor info.
         */
        public static Procedure getProcedure(ModApexContext ctx, String name) throws SQLException, IOException{
        	return getProcedure(ctx, name, false);
        }
                
        /**
         * Returns the cached or newly built Procedure for the context's database user; an instance
         * that failed to resolve or load is still returned, with isValid false.
         */
        public static Procedure getProcedure(ModApexContext ctx, String name, boolean isLogging) throws SQLException, IOException {
                Procedure proc = null;
                Connection conn = ctx.getConnection();
                String URL = conn.getMetaData().getURL();
                
                // Monitor info is written only when both the context enables it and the caller
                // asked for logging.
                if(ctx.isMonitorInfo() && isLogging){
        			ctx.getRequest().setMonitorInfo("Procedure");
        		}
                
                // Look in the cache
                TransformCache<GetProcedureRequest, Procedure> cache = PROCEDURE_CACHES.apply(URL);
                if (cache != null) {
                        final GetProcedureRequest procedureRequest = new GetProcedureRequest(conn, ctx.getDatabaseUser(), name);
                        proc = cache.apply(procedureRequest);
                        // An invalid instance stays the return value; removing its key only means
                        // the next call with the same key builds a new Procedure instead of
                        // reusing this one.
                        if (!proc.isValid()) {
                                // The cache will normally return valid entries
                                // that were found in the past and have not yet
                                // been evicted. If there is a hit, but the
                                // entry is not valid, evict it now.
                                cache.remove(procedureRequest);
                        }
                }

                // Reports the argument count, the size of params, which holds one entry per
                // distinct argument name.
                if (ctx.isDebug() || ctx.isMonitorInfo()){
                	if (proc != null && proc.params != null){
                    	if (ctx.isDebug()){
                    		ctx.debug("*** Total number of arguments: " + proc.params.size() + " ");
                    	}
                    	if (ctx.isMonitorInfo() && isLogging){
                    		ctx.getRequest().setMonitorInfo("Args: " + proc.params.size() + " ");
                    	}
                	}
                }
                
                return proc;

        }

        /**
         *
         * @param ctx - the Module's context
         * @param name - the procedure name to reload
         *
         * @return true if the procedure was loaded again into the cache
         * @throws IOException
         * @throws SQLException
         */
        public static boolean reloadProcedure(ModApexContext ctx, String name) throws SQLException, IOException {
                // Mirrors the key building in getProcedure so the removed entry is exactly the one
                // a later getProcedure call would hit.
                Connection conn = ctx.getConnection();
                String URL = conn.getMetaData().getURL();
                TransformCache<GetProcedureRequest, Procedure> cache = PROCEDURE_CACHES.apply(URL);
                boolean reload = false;
                if(cache != null){
                        final GetProcedureRequest req = new GetProcedureRequest(conn, ctx.getDatabaseUser(), name);
                        cache.remove(req);
                        // With the key just removed, this builds a new Procedure, rerunning both
                        // database queries.
                        Procedure proc = cache.apply(req);
                        // True whenever the cache hands back an instance, even one whose isValid
                        // is false.
                        reload = (proc != null);
                }

                return reload;
        }

        /**
         * Keyed by Argument.getCol(), the column_name read by load; getArgument looks up with an
         * upper-cased name.
         */
        private final Map<String, Argument> params = new HashMap<String, Argument>();
        private final String _rawName;
        private String _owner;
        private String _pkgName;
        private String _proc;
        /**
         * Fixed at construction: true only when both name resolution and argument loading
         * succeeded.
         */
        private final boolean _valid;

        public Procedure(Connection conn, String jdbcUserName, String name) {
                _rawName = name;
                // load needs the owner, package and procedure parts that resolution stores, so it
                // runs only after resolution succeeds.
                if (resolveNameNew(conn, jdbcUserName)) {
                        _valid = load(conn);
                } else {
                        _valid = false;
                }
        }

        public String name() {
                return _rawName;
        }
        
        /**
         * Names are lower-cased on the way out, so keys differing only in case collapse to one
         * entry; the order follows the HashMap's iteration, which has no defined order.
         */
        public Set<String> parameterNames() {
                Set<String> parameterNames = new LinkedHashSet<String>(params.keySet().size());
                for (String key : params.keySet()) {
                        parameterNames.add(key.toLowerCase());
                }
                return parameterNames;
        }

        //PL/SQL for resolving procedure names
        private static final String PLSQL_DBMS_UTILITY_RESOLVE = "begin"
                        + "  DBMS_UTILITY.NAME_RESOLVE ("
                        + "   name          => :NAME, "
                        + "   context       => 1,"
                        + "   schema        => :SCHEMA, "
                        + "   part1         => :PART1, "
                        + "   part2         => :PART2,"
                        + "   dblink        => :DBLINK, "
                        + "   part1_type    => :PART1_TYPE, "
                        + "   object_number => :NUM);" + "end;";

        /**
         * Calls the PLSQL_DBMS_UTILITY_RESOLVE sql to find the procedure
         * and store the owner, package and proc information
         * @param conn
         * @param jdbcUserName
         * @return true if the procedure is found
         */
        private boolean resolveNameNew(Connection conn, String jdbcUserName){
                OracleCallableStatement call = null;
                try {

                        // Output parameters must be registered before execute, each with the type
                        // later read back.
                        call = (OracleCallableStatement)conn.prepareCall(PLSQL_DBMS_UTILITY_RESOLVE);
                        call.registerOutParameter(2, Types.VARCHAR);
                        call.registerOutParameter(3, Types.VARCHAR);
                        call.registerOutParameter(4, Types.VARCHAR);
                        call.registerOutParameter(5, Types.VARCHAR);
                        call.registerOutParameter(6, Types.NUMERIC);
                        call.registerOutParameter(7, Types.NUMERIC);
                        call.setString(1, _rawName);
                        call.execute();

                        // Only schema, part1 and part2 are read back; the dblink, type and object
                        // number outputs are registered but not used here.
                        String schema = call.getString(2);
                        String part1 = call.getString(3);
                        String part2 = call.getString(4);
                        // part1 becomes the package name and part2 the procedure name;
                        // getProcedureColumns treats a null or blank part1 as a standalone
                        // procedure.
                        _pkgName = part1;
                        _proc = part2;
                        _owner = schema;

                        LOG.fine("==== Procedure.resolveName() FOUND procedure: _pkgName=" + _pkgName + " _owner=" + _owner + " _proc=" + _proc);
                        return true;
                } catch (SQLException e) {
                		// Both branches return false, so any SQL failure leaves the procedure
                		// invalid; only the logging differs.
                		if(OBJECT_DOES_NOT_EXIST == SQLExceptions.getErrorCode(e)){
                			return false;
                		} else {
                			LOG.severe(e);
                			return false;
                		}                        
                } finally {                		                	
                    // Runs on success and failure alike, so the callable statement is closed on
                    // both paths.
                    Closeables.close(call);
                }

        }
        
		
        /**
         * Fills params from the argument query and reports whether all rows were read without an
         * SQLException.
         */
        private boolean load(Connection conn) {
                boolean valid = false;
                Statement stmt = null;
                ResultSet rs = null;

                try {
                        LOG.fine("Procedure.load(), _pkgName=" + _pkgName + " _owner=" + _owner + " _proc=" + _proc);
                        // The returned statement and result set are owned here and closed in the
                        // finally block below.
                        Pair<PreparedStatement, ResultSet> result = getProcedureColumns(conn, _pkgName, _owner, _proc);

                        stmt = result.first();
                        rs = result.second();
                        // Get all the information from each param and put it
						// into each Argument object to be stored in a Map.
						// This way the information does not have to be parsed
						// everytime since its parse information now exists in
						// the Argument object in a Map.
                        while (rs.next()){
                        	Argument a = new Argument(rs);
                        	// A repeated argument name overwrites the earlier entry, so the last
                        	// row read wins.
                        	params.put(a.getCol(), a);
                        }
                        // Reached only after the whole result set is read; an exception midway
                        // leaves params partly filled and returns false.
                        valid = true;

                } catch (SQLException e) {
                        // Checked before logging, so a database-limit error gets its dedicated
                        // handling first.
                        DbLimits.checkForDbLimitExceeded(e);
                        LOG.severe(e);
                } finally {
                        Closeables.close(rs, stmt);
                }

                return valid;
        }
        
        public boolean isValid(){
        	return _valid;
        }
                
    /**
     * Upper-cases the requested name to match the stored keys; for example "p_id" finds an entry
     * stored as "P_ID". A null name throws NullPointerException.
     */
    public Argument getArgument(String name) {
           return params.get(name.toUpperCase());
    }

        
        /**
         * Returns the list of columns and their respective types for the procedure specified
         * 
         * @param pkgName is the name of package of the procedure
         * @param owner is the owner of the procedure
         * @param proc is the name of the procedure
         * @throws SQLException
         */
		private static Pair<PreparedStatement, ResultSet> getProcedureColumns(
				Connection conn, String pkgName, String owner, String proc)
				throws SQLException {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			
			// Maps each data type name to a numeric code, with 1111 for any type not listed,
			// reports object types as owner.type_name, and falls back to data_length when
			// data_precision is null. Rows without an argument name are skipped.
			final String sqlProc = "SELECT \n"
					+ " DECODE(data_type, 'CHAR', 1, 'VARCHAR2', 12, 'NUMBER', 3, "
					+ "'LONG', -1, 'DATE', 93,  "
					+ "'RAW', -3, 'LONG RAW', -4, 'TIMESTAMP', 93, "
					+ "'TIMESTAMP WITH TIME ZONE', -101,  "
					+ "'TIMESTAMP WITH LOCAL TIME ZONE', -102, "
					+ "'INTERVAL YEAR TO MONTH', -103,  "
					+ "'INTERVAL DAY TO SECOND', -104, "
					+ "'BINARY_FLOAT', 100, 'BINARY_DOUBLE', 101,  1111) AS data_type"
					+ ",\n"
					+ " DECODE(data_type, 'OBJECT', type_owner || '.' ||  type_name, data_type) AS type_name"
					+ ",\n DECODE (data_precision, NULL,  data_length, data_precision) AS precision,\n"
					+ " data_length AS length,  data_scale  AS scale,\n"
					+ " 'YES' AS nullable, argument_name AS column_name"
					+ "\n FROM all_arguments WHERE argument_name is not null and owner = ? /*OWNER*/\n"
					+ " AND object_name =? /*PROC*/ AND package_name IS NULL";

			// Same columns as sqlProc; only the filter differs, matching package_name to a third
			// bind instead of requiring it to be null.
			final String sqlPackage = "SELECT \n"
					+ " DECODE(data_type, 'CHAR', 1, 'VARCHAR2', 12, 'NUMBER', 3, "
					+ "'LONG', -1, 'DATE', 93,  "
					+ "'RAW', -3, 'LONG RAW', -4, 'TIMESTAMP', 93, "
					+ "'TIMESTAMP WITH TIME ZONE', -101,  "
					+ "'TIMESTAMP WITH LOCAL TIME ZONE', -102, "
					+ "'INTERVAL YEAR TO MONTH', -103,  "
					+ "'INTERVAL DAY TO SECOND', -104, "
					+ "'BINARY_FLOAT', 100, 'BINARY_DOUBLE', 101,  1111) AS data_type"
					+ ",\n"
					+ " DECODE(data_type, 'OBJECT', type_owner || '.' ||  type_name, data_type) AS type_name"
					+ ",\n DECODE (data_precision, NULL,  data_length, data_precision) AS precision,\n"
					+ " data_length AS length,  data_scale  AS scale,\n"
					+ " 'YES' AS nullable, argument_name AS column_name"
					+ "\n FROM all_arguments WHERE argument_name is not null and owner = ? /*OWNER*/\n"
					+ " AND object_name =? /*PROC*/ AND package_name =? /*PKG_NAME*/";

			// Picks the query by whether a package part was resolved; the same test below decides
			// whether the third bind exists.
			if (hasPackage(pkgName)) {
				stmt = conn.prepareStatement(sqlPackage);
			} else {
				stmt = conn.prepareStatement(sqlProc);
			}
			try {
				stmt.setString(1, owner);
				stmt.setString(2, proc);
				if (hasPackage(pkgName)) {
					stmt.setString(3, pkgName);
				}
				rs = stmt.executeQuery();
				// Both statement and result set go to the caller, who must close them; load does
				// so in its finally block.
				return Pair.pair(stmt, rs);
			} catch (SQLException e) {
				// Closes the statement only on failure, since on success ownership has passed to
				// the caller; a failing prepareStatement above has nothing to close.
				Closeables.close(stmt);
				throw e;
			}
		}

        
        /**
         * Null, empty and whitespace-only names all count as no package, for example "  " is
         * treated as standalone.
         */
        private static boolean hasPackage(String pkgName){
                return pkgName != null && !pkgName.trim().isEmpty();
        }
       
        private final static Log LOG = Log.get(Procedure.class);

}
