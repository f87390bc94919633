/*
 * Exports a database schema as Liquibase XML changelogs. Database-side capture objects are
 * created, filled once per object type, optionally re-parsed for object names and dependencies,
 * and sorted. They are then read back row by row, and each row becomes one changeSet document plus
 * an include entry in a controller changelog. Per-object data passes between steps through options
 * on the shared command from LbUtils, so getChangeLog reads whatever object type, name and DDL the
 * caller stored just before calling it. The two ORDS methods follow the same path: they store a
 * script and then call getChangeLog.
 */
package oracle.dbtools.raptor.liquibase.generator;

import com.google.common.base.Joiner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.exception.DatabaseException;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;
import oracle.dbtools.raptor.liquibase.util.ApexUtils;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.liquibase.util.StopWatch;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;
import oracle.dbtools.util.Logger;

public class SchemaGenerator {
	
	/**
	 * Shared by all instances; each constructor call replaces it with a DBUtil for that instance's
	 * connection.
	 */
	static DBUtil dbUtil;
	
    /**
     * Lists the same seventeen object types that are keys of ddlChangeTypes.
     */
    public static final ArrayList<String> ddlTypes = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;
    {
        add("CONSTRAINT");
        add("REF_CONSTRAINT");
        add("DIMENSION");
        add("FUNCTION");
        add("PROCEDURE");
        add("PACKAGE_SPEC");
        add("PACKAGE_BODY");
        add("TYPE_SPEC");
        add("TYPE_BODY");
        add("PUBLIC_SYNONYM");
        add("SYNONYM");
        add("OBJECT_GRANT");
        add("DB_LINK");
        add("TRIGGER");
        add("JOB");
        add("DIRECTORY");
        add("COMMENT");
    }
    };
    
    /**
     * Maps an object type to the element name written after the n0: prefix in a changeSet.
     * getChangeLog uses it for types that are not SXML, COMMENT or SCRIPT. ExportRec.getDDL uses
     * key membership to decide whether a captured source is already DDL text or SXML that must be
     * converted.
     */
    public static final HashMap<String, String> ddlChangeTypes = new HashMap<String, String>(){
        private static final long serialVersionUID = 1L;
    {
        put("CONSTRAINT", "createOracleConstraint");
        put("REF_CONSTRAINT", "createOracleRefConstraint");
        put("DIMENSION", "createOracleDimension");
        put("FUNCTION", "createOracleFunction");
        put("PROCEDURE", "createOracleProcedure");
        put("PACKAGE_SPEC", "createOraclePackageSpec");
        put("PACKAGE_BODY", "createOraclePackageBody");
        put("TYPE_SPEC", "createOracleTypeSpec");
        put("TYPE_BODY", "createOracleTypeBody");
        put("PUBLIC_SYNONYM", "createOraclePublicSynonym");
        put("SYNONYM", "createOracleSynonym");
        put("OBJECT_GRANT", "createOracleGrant");
        put("DB_LINK", "createOracleDbLink");
        put("TRIGGER", "createOracleTrigger");
        put("JOB", "createOracleJob");
        put("DIRECTORY", "createOracleDirectory");
        put("COMMENT", "createOracleComment");
    }
    };
    
    /**
     * Maps underscore type keys to their spelled-out form with spaces, for example PACKAGE_BODY to
     * PACKAGE BODY and DB_LINK to DATABASE LINK.
     */
    public static final HashMap<String,String> typeNameTransform = new HashMap<String, String>(){
        private static final long serialVersionUID = 1L;
    {
        put("PACKAGE_SPEC", "PACKAGE");
        put("PACKAGE_BODY", "PACKAGE BODY");
        put("TYPE_SPEC", "TYPE");
        put("TYPE_BODY", "TYPE BODY");
        put("MATERIALIZED_VIEW_LOG", "MATERIALIZED VIEW LOG");
        put("MATERIALIZED_VIEW", "MATERIALIZED VIEW");
        put("DB_LINK", "DATABASE LINK");
        put("PUBLIC_SYNONYM", "PUBLIC SYNONYM");
    }
    };
    
        /**
         * Rank passed to the load call for each type. The LinkedHashMap keeps insertion order, so
         * loadCaptureTable issues its calls in exactly this order, and the ranks rise along it
         * from 10 to 53.
         */
        public static LinkedHashMap<String, Integer> ordered_types_long = 
            new LinkedHashMap<String, Integer>() {
                private static final long serialVersionUID = 1L;
            {
                put("TYPE_SPEC", 10);
                put("TYPE_BODY", 13);
                put("SEQUENCE", 15);
                put("DIRECTORY", 17);
                put("CLUSTER", 19);
                put("TABLE", 21);
                put("MATERIALIZED_VIEW_LOG", 23);
                put("MATERIALIZED_VIEW", 25);
                put("VIEW", 27);
                put("REF_CONSTRAINT", 29);
                put("DIMENSION", 31);
                put("PACKAGE_SPEC", 33);
                put("FUNCTION", 35);
                put("PROCEDURE", 37);
                put("DB_LINK", 39);
                put("SYNONYM", 41);
                put("INDEX", 42);
                put("TRIGGER", 45);
                put("PACKAGE_BODY", 47);
                put("JOB", 49);
                put("PUBLIC_SYNONYM", 51);
                put("OBJECT_GRANT", 53);
            }
        };
        
        /**
         * Captured once at construction, so methods using _conn keep this connection object, while
         * doSchemaExport and loadCaptureTable ask the command for its connection each time.
         */
        private Connection _conn = LbUtils.getCommand().getConn().getUnderlyingConnection();

        /**
         * Field initializers run before this body, so _conn is already set when DBUtil is fetched
         * for it.
         */
        public SchemaGenerator() {
            dbUtil = DBUtil.getInstance(_conn);
        }
        
		/**
		 * Writes getMasterLog's text to the file as UTF-8, replacing any existing content; the
		 * writer is closed even if the write fails.
		 */
		public static void writeMasterLog(Path path) throws IOException {
		    try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path.toFile()), StandardCharsets.UTF_8)) {
		        writer.write(getMasterLog());
		    }
        }
		
		/**
		 * Returns a fixed master changelog with one include; the {filename.xml} placeholder is
		 * returned as is and nothing here substitutes it.
		 */
		public static String getMasterLog(){
		    String ml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n"
		        + "<databaseChangeLog\n"
		        + "  xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
		        + "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
		        + "  xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog\n"
		        + "                      http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n"
		        + "  <include file=\"{filename.xml}\"/> \n"
		        + "</databaseChangeLog> \n";
		    return ml;
		}

		/**
		 * Runs the capture stages in a fixed order: load, optional detail parse, sort, then write,
		 * each working on the rows the previous stage left in the capture table. With createFiles
		 * false no files are written, and the flag report and stopwatch timings go to a
		 * StringBuilder instead of the context. Returns every generated changelog keyed by its
		 * filename, plus the controller under DEFAULT_CONTROLLER_NAME.
		 */
		public HashMap<String, Object> doSchemaExport(boolean createFiles) throws Exception {
			StringBuilder sb = null;
			
		    // Created before the try, so the finally that drops the capture objects does not run
		    // if creation itself throws.
		    SchemaGeneratorUtils.createCaptureObjects();
		    // Snapshots are on only when the sqlcl_save_capture environment variable is exactly
		    // YES; cloneCaptureTable is then called after each stage with that stage's tag,
		    // exp_load, exp_process or exp_sort.
		    if ("YES".equals(sqlcl_save_capture)){
		    	capture = true;
		    }
			HashMap<String, Object> _ret = new HashMap<String, Object>();
            boolean pubSyns = LbUtils.getCommand().isFlagSet(LBOptions.Options.SYNONYMS);
            boolean grants = LbUtils.getCommand().isFlagSet(LBOptions.Options.GRANTS);
			if (!createFiles)
				sb = new StringBuilder();
			
			// A null sb sends the flag report to the context; otherwise the report is appended to
			// sb and returned to the caller through the stopwatch output.
			if (null == sb){
		         LbUtils.getContext().write("\n" + Messages.getString("LB_FLAGS") + "\n");
		         LbUtils.getContext().write(Messages.getString("LB_GRANTS") +"\t\t" + grants + "\n");
		         LbUtils.getContext().write(Messages.getString("LB_SYNS") +"\t\t" + pubSyns + "\n\n"); 
			} else {
		         sb.append("\n" + Messages.getString("LB_FLAGS") + "\n");
		         sb.append(Messages.getString("LB_GRANTS") +"\t\t" + grants + "\n");
		         sb.append(Messages.getString("LB_SYNS") +"\t\t" + pubSyns + "\n"); 
			}
	        
            // SPLIT from the APEX options puts each file under a subdirectory named after its
            // object type.
            boolean split = LbUtils.getCommand().isFlagSet(ApexOptions.Symbol.SPLIT);
	        try {
	            loadCaptureTable(sb);
				if(capture){
					SchemaGeneratorUtils.cloneCaptureTable(LbUtils.getCommand().getConn().getUnderlyingConnection(), "exp_load");
				}
	            // The option value is unboxed, so it must hold a Boolean; the detail parse runs
	            // only when it is true.
	            if ((Boolean)LbUtils.getCommand().getOptionValue(LBOptions.Options.PERFORM_DETAIL_PARSE)){
	                processCaptureTable(sb);
					if(capture){
						SchemaGeneratorUtils.cloneCaptureTable(LbUtils.getCommand().getConn().getUnderlyingConnection(), "exp_process");
					}
	            }
	            sortCaptureTable(sb);
				if(capture){
					SchemaGeneratorUtils.cloneCaptureTable(LbUtils.getCommand().getConn().getUnderlyingConnection(), "exp_sort");
				}
	            StopWatch stopWatch = new StopWatch("Method writeChangeLogs", sb);
	            LinkedList<String> includes = new LinkedList<String>();
	            
	            // Rows arrive in the order the writeCaptureTable query defines, and that order
	            // becomes the include order in the controller.
	            String writeFiles = QueryUtils.getXMLQueries().getQuery("writeCaptureTable", LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql();   
	            try (PreparedStatement pstatement = LbUtils.getCommand().getConn().getUnderlyingConnection().prepareStatement(writeFiles);
	                 ResultSet rs = pstatement.executeQuery()) {
	            while(rs.next()){
	                try {
	                	
	                    String oName = rs.getString(1);
                     // getChangeLog takes its inputs from these command options, so name, type,
                     // filename and DDL must all be stored for this row before it is called.
                     LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_NAME, oName.toUpperCase());
                     String oType = rs.getString(2);
                    LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_TYPE, oType.toUpperCase());
	                    String filename = rs.getString(3);
	                    // The filename comes from object name and type, lowercased: name EMP and
	                    // type TABLE give emp_table.xml, and with split set table/emp_table.xml.
	                    filename = (oName + "_" + oType +".xml").toLowerCase();
	                    if(split){
	                        filename = (oType + "/" + filename).toLowerCase();
	                    }
	                    
	                    LbUtils.getCommand().setOptionValue(LBOptions.Options.FILENAME, filename);
	                    // The DDL clob is read into a string here; getChangeLog may still replace
	                    // or rewrite it through cleanDdlParam.
	                    LbUtils.getCommand().setOptionValue(LBOptions.Options.DDL, LiquibaseStringUtils.clobToString(rs.getClob(4)));
	                    String changelog = getChangeLog();
	                    if (createFiles)
	                    	LbFileUtils.writeFile(LbUtils.getContext(), filename, changelog);
	                    // If two rows yield the same filename, the map keeps the last changelog,
	                    // but includes gets an entry for each row.
	                    _ret.put(filename, changelog);
	                    includes.add(filename);
	                } catch (Exception e) {
	                    throw e;
	                }
	            }
	            
	            
	            }
	            // The controller lists the files in row order; when files are written, the name
	            // returned for it is stored as the CHANGELOG_FILE option.
	            String controller = genLbController(includes);
	            if (createFiles){
	            	String fileName = LbFileUtils.writeFile(LbUtils.getContext(), LBOptions.DEFAULT_CONTROLLER_NAME, controller);
	            	LbUtils.getCommand().setOptionValue(LBOptions.Options.CHANGELOG_FILE, fileName);
	            }
	            _ret.put(LBOptions.DEFAULT_CONTROLLER_NAME, controller);
	                
	            // Reached only when every row succeeded; a failing row skips the timing output.
	            stopWatch.end(sb);
	        } finally {
	            // Runs whether the export succeeds or not, so the capture objects do not outlive
	            // the call.
	            SchemaGeneratorUtils.dropCaptureObjects();
	        }
	        return _ret;
		}

		/**
		 * Calls the load procedure once per type in ordered_types_long, reusing one
		 * CallableStatement. Parameter 2 carries the rank, 3 the type, 4 to 18 the ddl.parms
		 * settings, 19 the changelog table name and 20 the filter.
		 */
		private void loadCaptureTable(StringBuilder sb) throws SQLException{
		    ScriptRunnerContext ctx = LbUtils.getCommand().getContext();
            boolean pubSyns = LbUtils.getCommand().isFlagSet(LBOptions.Options.SYNONYMS);
            boolean grants = LbUtils.getCommand().isFlagSet(LBOptions.Options.GRANTS);
		    String filter = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.FILTER);;
		    StopWatch stopWatch = new StopWatch("Method loadCaptureTable", sb);
		    String callLoadCapture = QueryUtils.getXMLQueries().getQuery("callLoadCapture", LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql();
		    try (CallableStatement statement = LbUtils.getCommand().getConn().getUnderlyingConnection().prepareCall(callLoadCapture);) {
		        LinkedHashMap<String, Integer> ordered_types = SchemaGenerator.ordered_types_long;
		        statement.registerOutParameter(1, Types.VARCHAR);
		        for (Map.Entry<String, Integer> entry : ordered_types.entrySet()) {
		            String key = entry.getKey();
		            // Public synonyms need the synonyms flag and grant types need the grants flag;
		            // a skipped type gets no call at all.
		            if (("PUBLIC_SYNONYM".equals(key) && !pubSyns) || 
		                (("OBJECT_GRANT".equals(key) || "SYSTEM_GRANT".equals(key) || "ROLE_GRANT".equals(key)) && !grants)){
		                continue;
		            } 
		            Integer rank = entry.getValue();
		            statement.setInt(2, rank.intValue());
		            statement.setString(3, key);
		            // Parameters 4 to 20 are bound only when a ddl.parms parameter set exists.
		            if (null != ctx.getParameterInstance().getParameters("ddl.parms")){
		                statement.setString(4, (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("BODY"));
		                statement.setString(5, (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("CONSTRAINTS"));
		                statement.setString(6, (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("CONSTRAINTS_AS_ALTER"));
		                statement.setString(7, (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("FORCE"));
		                statement.setString(8, (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("INHERIT"));
		                statement.setString(9, (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("INSERT"));
		                statement.setString(10, (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("PARTITIONING"));
		                statement.setString(11, (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("PRETTY"));
		                statement.setString(12, (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("REF_CONSTRAINTS"));
		                statement.setString(13, (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("SEGMENT_ATTRIBUTES"));
		                statement.setString(14, (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("SIZE_BYTE_KEYWORD"));
		                statement.setString(15, (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("SPECIFICATION"));
		                statement.setString(16, (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("SQLTERMINATOR"));
		                statement.setString(17, (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("STORAGE"));
		                statement.setString(18, (String)LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("TABLESPACE"));
		                statement.setString(19, (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME));
		                // Double quotes are stripped from the filter, so "EMP" is sent as EMP; a
		                // null filter is bound as null.
		                if (null != filter)
		                	statement.setString(20, filter.replaceAll("\"", ""));
		                else 
		                    statement.setString(20, filter);
		            }
		            statement.executeUpdate();
		            // A non-null out value is taken as an error message and stops the loop at this
		            // type with a SQLException.
		            String retValue = statement.getString(1);
		            if (null != retValue){
		                throw new SQLException(retValue);
		            }
		            // Each type's elapsed time is recorded under its own label.
		            stopWatch.split("Type - " + key, sb);
		        } 
		    } finally {
		        stopWatch.end(sb);
		    }
		}
		
		/**
		 * Re-reads every captured row and lets loadDeps fill the object name and dependency list
		 * from the parsed DDL. Each row is then written back through updateBySeq, which commits
		 * per row.
		 */
		private void processCaptureTable(StringBuilder sb) throws SQLException, IOException{
            StopWatch stopWatch = new StopWatch("Method processCaptureTable", sb);
            String queryCaptureTable = QueryUtils.getXMLQueries().getQuery("queryCaptureTable", _conn).getSql();   
            try (PreparedStatement pstatement = _conn.prepareStatement(queryCaptureTable);
                 ResultSet rs = pstatement.executeQuery()) {
            while(rs.next()){
                // Columns map to rank, type, seq, source, name, file name and deps in that order;
                // changing the queryCaptureTable column list means changing this constructor call.
                ExportRec expRec = new ExportRec(rs.getInt(1), rs.getString(2), rs.getInt(3), 
                        rs.getClob(4), rs.getString(5), rs.getString(6), rs.getString(7) );
                // loadDeps mutates and returns the same record, so expRec and expRec2 are one
                // object.
                ExportRec expRec2 = loadDeps(expRec);
                expRec2.updateBySeq();
            }
            }
            stopWatch.end(sb);
		}
		
        /**
         * Runs the sort call with no parameters. On failure it commits pending work on _conn,
         * ignoring a commit error, then logs and rethrows the original exception; timing is
         * written only on success.
         */
        private void sortCaptureTable(StringBuilder sb) throws SQLException{
            StopWatch stopWatch = new StopWatch("Method sortCaptureTable", sb);
            String query = QueryUtils.getXMLQueries().getQuery("callSortCapture", _conn).getSql();
            try (CallableStatement statement = _conn.prepareCall(query);){
                statement.execute();
                stopWatch.end(sb);
            } catch (SQLException e){
                try {
                    _conn.commit();
                } catch (SQLException e1) {
                }
                Logger.warn(SchemaGenerator.class, e);
                throw e;
            }
        }
 
        /**
         * Holds YES only when the environment variable is exactly YES, otherwise an empty string;
         * doSchemaExport turns it into the capture flag.
         */
        String sqlcl_save_capture = "YES".equals(System.getenv("sqlcl_save_capture")) ? "YES" : "";
		/**
		 * False by default; once doSchemaExport sets it, it stays true for later calls on the same
		 * instance.
		 */
		private boolean capture;

        
        /**
         * Builds one changeSet document by filling placeholders in a fixed template from the
         * OBJECT_TYPE, OBJECT_NAME and DDL options. cleanDdlParam runs first and may fetch missing
         * DDL and store a cleaned version back, so the values read below are the cleaned ones. A
         * missing type, name or DDL is reported and ends in a RuntimeException.
         */
        public String getChangeLog() throws DatabaseException, SQLException, NoSuchAlgorithmException, ObjectNotFoundException{
            cleanDdlParam();
            String oType = (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_TYPE);
            String oName = (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_NAME);
            String ddlXml = (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.DDL);
            String context = (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.CONTEXTS);
            String label = (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.LABELS);
            // These four options are unboxed, so each must hold a Boolean or a
            // NullPointerException is thrown.
            boolean fail = (Boolean)LbUtils.getCommand().getOptionValue(LBOptions.Options.FAIL_ON_ERROR);
            boolean replace = (Boolean)LbUtils.getCommand().getOptionValue(LBOptions.Options.REPLACE);
            boolean runonchange = (Boolean)LbUtils.getCommand().getOptionValue(LBOptions.Options.RUNONCHANGE);
            boolean runalways = (Boolean)LbUtils.getCommand().getOptionValue(LBOptions.Options.RUNALWAYS);
            boolean disableTrans = false;

        
            if(isNull(oType) || isNull(oName) || isNull(ddlXml)){
                LbUtils.report(Messages.format(Messages.get("BAD_CL_DATA"), oType, oName, ddlXml));
                throw new RuntimeException();
            }
                    
            String change = 
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"    
                + "<databaseChangeLog \n"
                + "	xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n"
                + "	xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n"
                + "	xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n"
                + "	xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n"
                + "	http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n"
                + "	<changeSet id=\"%ID%\" author=\"%AUTHOR%\" %FAILONERROR% %CONTEXTS% %LABELS% %RUNOPTIONS% >\n"
                + "		<n0:%CHANGE_TYPE% objectName=\"%OBJECT_NAME%\" objectType=\"%OBJECT_TYPE%\" ownerName=\"%OWNER_NAME%\" %SOURCE_TYPE% %REPLACEXISTS% >\n"
                + "			<n0:source><![CDATA[%SOURCE%]]></n0:source>\n"
                + "		</n0:%CHANGE_TYPE%>\n"
                + "	</changeSet>\n"
                + "</databaseChangeLog>\n";
    
            // Read once from the connection; the owner attribute and the %USER_NAME% substitution
            // below happen only when it is non-null.
            String schema = _conn.getSchema();
            // The id is the SHA-1 of the DDL, so unchanged DDL yields the same id on every export
            // and any change to the DDL gives a new id.
            change = LiquibaseStringUtils.replaceVal("%ID%", getSha1fromString(ddlXml) , change);
            change = LiquibaseStringUtils.replaceVal("%AUTHOR%",  "(" + _conn.getSchema() + ")-Generated" , change);
        
            // Quotes are stripped from the name used in the objectName attribute.
            change = LiquibaseStringUtils.replaceVal("%OBJECT_NAME%",  oName.replaceAll("\"", "") , change);
            change = LiquibaseStringUtils.replaceVal("%OBJECT_TYPE%", oType , change);
            if(null != schema){
                change = LiquibaseStringUtils.replaceVal("%OWNER_NAME%",  schema , change);
            }
    
            // Any ]]> inside the DDL would close the CDATA section early, so it is split across
            // two sections: a]]>b becomes a]]]]><![CDATA[>b, which an XML reader joins back into
            // a]]>b.
            change = LiquibaseStringUtils.replaceVal("%SOURCE%", ddlXml.replaceAll("\\]\\]\\>", "]]]]><![CDATA[>") , change);
            // The first matching rule picks the change type: SXML types, then COMMENT, then SCRIPT
            // named exactly ORDS, exactly APEX or anything else, and finally the ddlChangeTypes
            // lookup by upper-cased type.
            if (DbmsMetaUtils.isSxmlType(oType.toUpperCase())){
                change =  LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "createSxmlObject", change);
            }else if ("COMMENT".equalsIgnoreCase(oType)){
                change =  LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "createOracleComment", change);
                change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
            } else if ("SCRIPT".equalsIgnoreCase(oType) && "ORDS".equals(oName)){
                change =  LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "runOrdsScript", change);
                change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
            } else if ("SCRIPT".equalsIgnoreCase(oType) && "APEX".equals(oName)){
                change =  LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "runApexScript", change);
                change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
                disableTrans = true;
           } else if ("SCRIPT".equalsIgnoreCase(oType)){
                change =  LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "runOracleScript", change);
                change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
            } else {
                change =  LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", ddlChangeTypes.get(oType.toUpperCase()), change);
            }
            // Branches that set a source type no longer contain the placeholder; for the rest it
            // is blanked here.
            change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "", change);
            if("TRIGGER".equals(oType)) {
                // A slash line is inserted after END; when an ALTER TRIGGER follows, so END;
                // newline ALTER TRIGGER becomes END; newline slash newline ALTER TRIGGER and the
                // block and the ALTER run as separate statements.
                change = change.replaceAll("END;\\nALTER TRIGGER", "END;\n/\nALTER TRIGGER");
            }
    
            if(fail){
                change =  LiquibaseStringUtils.replaceVal("%FAILONERROR%", "failOnError=\"true\"", change);
            } else {
                change =  LiquibaseStringUtils.replaceVal("%FAILONERROR%", "failOnError=\"false\"", change);
            }
 
            if(replace){
                change =  LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", "replaceIfExists=\"true\"", change);
            } else {
                change =  LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", "replaceIfExists=\"false\"", change);
            }            
 
            // An empty or absent context passes null to replaceVal instead of a context attribute;
            // labels below work the same way.
            if(null != context && !context.isEmpty()){
                change =  LiquibaseStringUtils.replaceVal("%CONTEXTS%", "context=\"" + context + "\"", change);
            } else {
                change =  LiquibaseStringUtils.replaceVal("%CONTEXTS%", null, change);
            }
            if(null != label&& !label.isEmpty()){
                change =  LiquibaseStringUtils.replaceVal("%LABELS%", "labels=\"" + label + "\"", change);
            } else {
                change =  LiquibaseStringUtils.replaceVal("%LABELS%", null, change);
            }
            // runOnChange and runAlways are written every time, true or false, while
            // runInTransaction is added only for APEX scripts.
            String runOptions;
            if(runonchange){
                runOptions = "runOnChange=\"true\" ";
            } else {
            	runOptions = "runOnChange=\"false\" ";
            }
            if(runalways){
                runOptions += "runAlways=\"true\" ";
            } else {
                runOptions += "runAlways=\"false\" ";
            }
            if(disableTrans){
                runOptions += "runInTransaction=\"true\" ";
            }
            change =  LiquibaseStringUtils.replaceVal("%RUNOPTIONS%", runOptions, change);
    
            // Replace any actual reference of owner with the parameterized version.
            if(null != schema){
                // The schema qualifying the object's own name becomes %USER_NAME%, and any quotes
                // are kept. With schema HR and name EMP, "HR"."EMP" becomes "%USER_NAME%"."EMP"
                // and HR.EMP becomes %USER_NAME%.EMP. Pattern.quote keeps regex characters in the
                // names literal, and references to other objects are left as they are.
                change = change.replaceAll("(\"?)"+Pattern.quote(schema)+"(\"?)(\\.\"?"+Pattern.quote(oName)+"\"?)", "$1%USER_NAME%$2$3");
            }
     
            return change;
        }

		/**
		 * Concatenates header, one include per file in list order, and footer; an empty list
		 * yields a changelog with no includes.
		 */
		public String genLbController(LinkedList<String> files) {
		    StringBuilder sb = new StringBuilder();
		    sb.append(genControllerHeader());
		    for(String file : files){
		        sb.append(genControllerInclude(file));
		    }
		    sb.append(genControllerFooter());
		    return sb.toString();
		    
		}

		/**
		 * Parses the record's DDL with SqlRecognizer. The first recognized object name, with
		 * quotes removed, replaces the record's name; with no names the old one stays. Each
		 * referenced type, upper-cased and unquoted, joins a comma-separated dependency list
		 * capped at 4000 characters.
		 */
		private ExportRec loadDeps(ExportRec expRec) throws SQLException, IOException {
			
			String ddl;
			try {
				// getDDL may convert SXML to DDL and also changes the OBJECT_TYPE option; failures
				// are logged before being rethrown.
				ddl = expRec.getDDL();
			} catch (Exception e) {
				Logger.warn(SchemaGenerator.class, e);
				throw e;
			}
			SqlRecognizer recognizer = new SqlRecognizer(ddl);
			List<String> names = recognizer.getObjectNames();
			List<String> deps = recognizer.getReferencedTypes();
			List<String> cleandep = new LinkedList<String>();
			if(null != names && !names.isEmpty()){
				expRec.setObjName(names.get(0).replaceAll("\"", ""));
			}
			for(String dep : deps){
				String replace = dep.toUpperCase().replace("\"", "");
				cleandep.add(replace);
			}
			String depList = Joiner.on(",").join(cleandep);
			if(4000 < depList.length()){
				// cut back to the last complete entry that fits the column
				depList = depList.substring(0, 4000);
				depList = depList.substring(0, depList.lastIndexOf(','));
			}
			expRec.setDeps(depList);
			return expRec;
		}

		/**
		 * Makes sure the DDL option holds usable text before getChangeLog reads it. An empty DDL
		 * is fetched from the database by type and name, which must then both be set or
		 * requireNonNull throws. A fetch that still returns nothing raises
		 * ObjectNotFoundException. Type-specific cleanup follows, and the result is stored back
		 * into the DDL option.
		 */
		private void cleanDdlParam() throws DatabaseException, ObjectNotFoundException {
			String ddl = (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.DDL);
			String oType = (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_TYPE);
			String oName = (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_NAME);
			if (null == ddl || ddl.isEmpty()){
				ddl = DbmsMetaUtils.getObjectFromDb(_conn, Objects.requireNonNull(oType), Objects.requireNonNull(oName));
				if(null == ddl || ddl.isEmpty()){
					throw new ObjectNotFoundException(Messages.getString("LB_NO_OBJECT"));
				}
			}
			if ("JOB".equalsIgnoreCase((String)LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_TYPE))){
			    // Job DDL has every double quote removed.
			    ddl = ddl.replaceAll("\"", "");
			}
		    
	        // different for jobs it gives back the statements then the code
	        if ( "JOB".equalsIgnoreCase((String)LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_TYPE) )
	                        	                && ddl.toUpperCase().contains("CREATE_PROGRAM") ) {
	        	                	                ddl = ddl.replaceFirst("BEGIN", Matcher.quoteReplacement(ddl));
	        	                }
	        	                if ( "TRIGGER".equalsIgnoreCase((String)LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_TYPE) )) {
	        	                	                	// For triggers a blank line before a slash is
	        	                	                	// collapsed, so END; newline newline slash becomes
	        	                	                	// END; newline slash.
	        	                	                	ddl = ddl.replace("\n\n/", "\n/" );
	        	                	                }
	        	                	                LbUtils.getCommand().setOptionValue(LBOptions.Options.DDL, ddl);
	        	                	            }

	        	                	            /**
	        	                	             * Treats null and the empty string alike;
	        	                	             * whitespace-only text counts as present.
	        	                	             */
	        	                	            private boolean isNull(String value){
	        	                	                return (null == value || value.isEmpty());
	        	                	            }

	        	                	            /**
	        	                	             * BigInteger(1, ...) reads the digest as a positive
	        	                	             * number and %040x pads it to 40 hex digits, so a
	        	                	             * digest starting with zero bytes keeps its full
	        	                	             * length.
	        	                	             */
	        	                	            private String getSha1fromString(String data) throws NoSuchAlgorithmException {

	        	                	                MessageDigest digest = MessageDigest.getInstance("SHA-1");
	        	                	                digest.reset();        
	        	                	                digest.update(data.getBytes(StandardCharsets.UTF_8));
	        	                	                return String.format("%040x", new BigInteger(1, digest.digest()));
	        	                	            }

	        	                	            /**
	        	                	             * Builds the controller's opening: the XML
	        	                	             * declaration, the ApexUtils parameter-setting text
	        	                	             * for ddl.parms at the top and with null at the
	        	                	             * bottom, then the opening databaseChangeLog tag
	        	                	             * that genControllerFooter closes.
	        	                	             */
	        	                	            private String genControllerHeader(){
	        	                	                String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
	        	                	                    + ApexUtils.commentParamSettings("ddl.parms", ApexUtils.Position.TOP)
	        	                	                    + "\n"
	        	                	                    + ApexUtils.commentParamSettings(null, ApexUtils.Position.BOTTOM)
	        	                	                    + "\n<databaseChangeLog \n"
	        	                	                    + "        xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n"
	        	                	                    + "        xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n"
	        	                	                    + "        xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n"
	        	                	                    + "        xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n"
	        	                	                    + "        http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n";
	        	                	                return header;
	        	                	            }

	        	                	            /**
	        	                	             * Removes the prefix that prependCD returns for an
	        	                	             * empty name, then turns backslashes into forward
	        	                	             * slashes, so table\emp_table.xml is written as
	        	                	             * table/emp_table.xml.
	        	                	             */
	        	                	            private String genControllerInclude(String filename){
	        	                	                String cleanFileName = filename;
	        	                	                if (filename.contains(LbUtils.getContext().prependCD(""))){
	        	                	                    cleanFileName = filename.replace(LbUtils.getContext().prependCD(""), "");
	        	                	                }
	        	                	                cleanFileName = cleanFileName.replace("\\", "/");
	        	                	                String include = "  <include file=\"%FILE%\"/> \n";
	        	                	                return LiquibaseStringUtils.replaceVal("%FILE%", cleanFileName, include);
	        	                	            }
	        	                	            private String genControllerFooter(){
	        	                	                String footer = 
	        	                	                    "</databaseChangeLog> \n";
	        	                	                return footer;
	        	                	            }
	        	                	            /**
	        	                	             * One capture-table row held in memory. As an inner
	        	                	             * class it uses the enclosing generator's _conn for
	        	                	             * new clobs, SXML conversion and the update.
	        	                	             */
	        	                	            public class ExportRec {
	        	                	                int rank;
	        	                	                String oType;
	        	                	                int seq;
	        	                	                Clob source;
	        	                	                String oName;
	        	                	                String fName;
	        	                	                String deps;

	        	                	                public ExportRec(int rank, String oType, int seq, Clob source, String oName, String fName, String deps){
	        	                	                    this.rank = rank;
	        	                	                    this.oType = oType;
	        	                	                    this.seq = seq;
	        	                	                    this.source = source;
	        	                	                    this.oName = oName;
	        	                	                    this.fName = fName;
	        	                	                    this.deps = deps;
	        	                	                }
	        	                	                public Clob getSource() {
	        	                	                    return source;
	        	                	                }
	        	                	                /**
	        	                	                 * Wraps the text in a new Clob created on _conn.
	        	                	                 */
	        	                	                public void setSource(String source) throws SQLException {
	        	                	                    java.sql.Clob sourceClob = _conn.createClob();
	        	                	                    sourceClob.setString(1, source);
	        	                	                    this.source = sourceClob;
	        	                	                }
	        	                	                public void setSource(Clob source) {
	        	                	                    this.source = source;
	        	                	                }
	        	                	                public void setObjName(String oName) {
	        	                	                    this.oName = oName;
	        	                	                }
	        	                	                public void setDeps(String deps) {
	        	                	                    this.deps = deps;
	        	                	                }
	        	                	                /**
	        	                	                 * Sources of types listed in ddlChangeTypes are
	        	                	                 * already DDL text: they are trimmed and any
	        	                	                 * REFERENCING FOR EACH ROW text is removed. Other
	        	                	                 * types hold SXML, which is converted to DDL through
	        	                	                 * DbmsMetaUtils after the type is stored in the
	        	                	                 * OBJECT_TYPE option.
	        	                	                 */
	        	                	                public String getDDL() throws SQLException, IOException{
	        	                	                    if(ddlChangeTypes.containsKey(oType)){
	        	                	                        return LiquibaseStringUtils.trim(LiquibaseStringUtils.clobToString(source)).replace("REFERENCING FOR EACH ROW", "");
	        	                	                    } else {
	        	                	                    	LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_TYPE, oType);
	        	                	                        // Reads the whole clob; getSubString positions start
	        	                	                        // at 1.
	        	                	                        return DbmsMetaUtils.getDdlFromSxml(_conn, source.getSubString(1, (int)source.length()).trim(), oType);
	        	                	                    }
	        	                	                }
	        	                	                /**
	        	                	                 * Writes source, name, file name and deps back
	        	                	                 * through updateCaptureTablebySeq, passing type and
	        	                	                 * seq as the last two binds, then commits. A failing
	        	                	                 * commit is ignored, while a failing update is
	        	                	                 * logged, rolled back where possible and rethrown.
	        	                	                 */
	        	                	                public void updateBySeq() throws SQLException{
	        	                	                    String updateCaptureTable = QueryUtils.getXMLQueries().getQuery("updateCaptureTablebySeq", _conn).getSql();
	        	                	                    try (PreparedStatement update = _conn.prepareStatement(updateCaptureTable)) {
	        	                	                        update.setClob(1, source);
	        	                	                        update.setString(2, oName);
	        	                	                        update.setString(3, fName);
	        	                	                        update.setString(4, deps);
	        	                	                        update.setString(5, oType);
	        	                	                        update.setInt(6, seq);
	        	                	                        update.executeUpdate();
	        	                	                        try {
	        	                	                            _conn.commit();
	        	                	                        } catch (SQLException e1) {
	        	                	                        }
	        	                	                    } catch (SQLException e1) {
	        	                	                        Logger.warn(SchemaGenerator.class, e1);
	        	                	                        try {
	        	                	                            _conn.rollback();
	        	                	                        } catch (SQLException e) {
	        	                	                            // ignore - might be we are autocommit.
	        	                	                        }
	        	                	                        throw e1;
	        	                	                    }
	        	                	                }
	        	                	            }
	        	                	            /**
	        	                	             * Exports the ORDS module named by MODULE_NAME as a
	        	                	             * script and wraps it in a changeSet via
	        	                	             * getChangeLog. Setting OBJECT_NAME to ORDS and
	        	                	             * OBJECT_TYPE to SCRIPT makes getChangeLog choose
	        	                	             * runOrdsScript. Any failure in the export or the
	        	                	             * changelog build is logged and reported, and null
	        	                	             * is returned.
	        	                	             */
	        	                	            public String getOrdsModuleChangeLog() throws SQLException{
	        	                	                String module = (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.MODULE_NAME);
	        	                	                
	        	                	                boolean enable = (Boolean)LbUtils.getCommand().getOptionValue(LBOptions.Options.EXCLUDE_ENABLE_SCHEMA);
	        	                	                boolean privs = (Boolean)LbUtils.getCommand().getOptionValue(LBOptions.Options.EXCLUDE_PRIVS);
	        	                	                CallableStatement stmt = null;
	        	                	                String changeLog;
	        	                	                try {
	        	                	                    // Each flag is bound as 0 or 1; the block maps 0 to
	        	                	                    // TRUE and any other value to FALSE before passing
	        	                	                    // it to the export.
	        	                	                    final String ordsQuery =
	        	                	                            "begin ? := ords_metadata.ords_export.export_module("
	        	                	                            + "P_MODULE_NAME => ?, "
	        	                	                            + "P_INCLUDE_ENABLE_SCHEMA => case when ?=0 then true else false end, "
	        	                	                            + "P_INCLUDE_PRIVS => case when ?=0 then true else false end"
	        	                	                            + "); end;";
	        	                	                    stmt = _conn.prepareCall(ordsQuery);
	        	                	                    stmt.registerOutParameter(1, Types.CLOB);
	        	                	                    stmt.setString(2, module);
	        	                	                    stmt.setInt(3, (enable ? 0 : 1));
	        	                	                    stmt.setInt(4, (privs ? 0 : 1));
	        	                	                    try {
	        	                	                        stmt.execute();
	        	                	                        java.sql.Clob script = stmt.getClob(1);
	        	                	                        LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_NAME, "ORDS");
	        	                	                        LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_TYPE, "SCRIPT");
	        	                	                        LbUtils.getCommand().setOptionValue(LBOptions.Options.DDL, LiquibaseStringUtils.clobToString(script));
	        	                	                        changeLog = getChangeLog();
	        	                	                    } catch (Exception e1) {
	        	                	                        Logger.warn(SchemaGenerator.class, e1);
	        	                	                        LbUtils.report(e1.getLocalizedMessage());
	        	                	                        return null;
	        	                	                    }
	        	                	                    
	        	                	                } finally {
	        	                	                    // The statement is closed on every path, and close
	        	                	                    // errors are ignored.
	        	                	                    if (null != stmt){
	        	                	                        try {
	        	                	                            stmt.close();
	        	                	                        } catch (SQLException e) {
	        	                	                        }
	        	                	                    }
	        	                	                }
	        	                	                return changeLog;
	        	                	            }
	        	                	            /**
	        	                	             * Works like the module export but covers the whole
	        	                	             * schema through export_schema. Only a failed export
	        	                	             * is reported and turned into null; errors from
	        	                	             * getChangeLog propagate to the caller.
	        	                	             */
	        	                	            public String getOrdsSchemaChangeLog() throws SQLException, IOException, DatabaseException, NoSuchAlgorithmException, ObjectNotFoundException{
	        	                	                boolean enable = (Boolean)LbUtils.getCommand().getOptionValue(LBOptions.Options.EXCLUDE_ENABLE_SCHEMA);
	        	                	                boolean privs = (Boolean)LbUtils.getCommand().getOptionValue(LBOptions.Options.EXCLUDE_PRIVS);
	        	                	                CallableStatement stmt = null;
	        	                	                try {
	        	                	                    final String ordsQuery =
	        	                	                            "begin ? := ords_metadata.ords_export.export_schema("
	        	                	                            + "P_INCLUDE_ENABLE_SCHEMA => case when ?=0 then true else false end , "
	        	                	                            + "P_INCLUDE_PRIVS => case when ?=0 then true else false end"
	        	                	                            + "); end; ";
	        	                	                    stmt = _conn.prepareCall(ordsQuery);
	        	                	                    stmt.registerOutParameter(1, Types.CLOB);
	        	                	                    stmt.setInt(2, (enable ? 0 : 1));
	        	                	                    stmt.setInt(3, (privs ? 0 : 1));
	        	                	                    try {
	        	                	                        stmt.execute();
	        	                	                    } catch (Exception e1) {
	        	                	                        LbUtils.report("No Ords Metadata found please verify your information. " + e1.getLocalizedMessage());
	        	                	                        return null;
	        	                	                    }
	        	                	                    java.sql.Clob script = stmt.getClob(1);
	        	                	                    LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_NAME, "ORDS");
	        	                	                    LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_TYPE, "SCRIPT");
	        	                	                    LbUtils.getCommand().setOptionValue(LBOptions.Options.DDL, LiquibaseStringUtils.clobToString(script));
	        	                	                    return getChangeLog();
	        	                	                } finally {
	        	                	                    if (null != stmt){
	        	                	                        try {
	        	                	                            stmt.close();
	        	                	                        } catch (SQLException e) {
	        	                	                        }
	        	                	                    }
	        	                	                }
	        	                	            }
	        	                	        }
