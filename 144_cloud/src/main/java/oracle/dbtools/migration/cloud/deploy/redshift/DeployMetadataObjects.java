/*
 * Builds the DDL for a migrated schema from stored functions in the migration repository. Each
 * function returns a DATA_SCRIPT collection of statements, and there are three kinds: object DDL,
 * column defaults and comments. The scripts for every object go into readme.txt and
 * ddl/adwc_ddl.sql under the run folder. Scripts for the chosen schemas are fetched next. They are
 * run on the target connection only when deployment is enabled, in a fixed order: objects, then
 * defaults, then comments. The per-statement fields are filled by deployMetadataObjectsToTarget
 * and read by writeDDLScript.
 */
package oracle.dbtools.migration.cloud.deploy.redshift;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import oracle.dbtools.migration.cloud.core.utils.MigrationUtilities;
import oracle.dbtools.migration.cloud.dataload.DwcsSQLQueryExecution;
import oracle.dbtools.migration.cloud.ui.backendDelegation.BackendDelegatorRaptorTask;
import oracle.dbtools.migration.cloud.ui.utils.Utilities;
import oracle.jdbc.OracleCallableStatement;

public class DeployMetadataObjects {

	
	private final static boolean DEBUG = false;
	private Logger deployMetadataObjectsLogger = Logger.getLogger(DeployMetadataObjects.class.getName());
	
	public DeployMetadataObjects(Connection targetConnection, String sqlScriptDirectory,
	                               boolean startDeployment, String[] deployableSchemas) {
	    	
	    	super();
	    	this.m_targetConnection = targetConnection;
	    	this.m_sqlScriptDirectory = sqlScriptDirectory;
	    	this.m_startDeployment = startDeployment;
	    	// The schema array must not be null, because its length is read on the next line.
	    	this.m_deployableSchemas = deployableSchemas;
	    
	    	// if the length of deployableSchemas array is 0, disable the deployment
	    	if (this.m_deployableSchemas.length == 0) this.m_startDeployment = false;
	 }
	
	
	 /**
	  * The order matters here. The all-object scripts, defaults and comments are all fetched
	  * before the files are written, because writeDDLScript reads those three fields. The selected
	  * scripts are then fetched for the comma-joined schema list. They run only when
	  * m_startDeployment is true. task.checkCanProceed is called before each fetch and before each
	  * object and comment statement, but not inside the defaults loop.
	  */
	 public void deployMetadataObjectsToTarget(BackendDelegatorRaptorTask task)
                            throws IOException, SQLException, ExecutionException, Exception {
	    		 
		traceFlow("Start deployMetadataObjectsToTarget ...");

        task.checkCanProceed();
        this.m_sqlScriptsCommands = getAllSqlScripts(this.allObjectsScript);
        
    	// Each returned default string may hold several statements, so it is split into single
    	// statements before storing.
    	this.m_allDefaultStrings = getDefaultSqlScripts(getAllSqlScripts(this.allDefaultsScript));
    	
        task.checkCanProceed();
    	this.m_commentScriptsCommands = getAllSqlScripts(this.allCommentsScript); 

    	// write metadata ddl and selected dml sql commands to a file
    	if (m_sqlScriptDirectory != null) {
    		writeReadmeTextFile();
    		// writeReadmeTextFile runs first, and writeDDLScript needs the ddl subfolder of the
    		// run folder.
    		writeDDLScript();
        }

        task.checkCanProceed();
    	// An empty or null schema array gives an empty string, so the selected fetch and the run
    	// steps are skipped.
    	String deployableSchemas = convertDeployableSchemasToCommaSeparatedString(this.m_deployableSchemas);
    	
    	// if there are selected schemas, generate selected object sql scripts
    	if (deployableSchemas != null && deployableSchemas.length() > 0) {
    		// The selected scripts are fetched even when deployment is off, but they are only
    		// executed inside the check below.
    		this.m_selectedSqlScriptsCommands = getSelectedObjectsScript(deployableSchemas, this.selectedObjectsScript);  
    		
    		
    		task.checkCanProceed();
    		this.m_selectedDefaultStrings = getDefaultSqlScripts(getSelectedObjectsScript(deployableSchemas, this.selectedDefaultsScript));
    		
    		
    		task.checkCanProceed();
        	this.m_selectedCommentScriptsCommands = getSelectedObjectsScript(deployableSchemas, this.selectedeCommentsScript);
        	
        	if (m_startDeployment == true) {
    		
	    		// run metadata ddl and selected dml sql commands in target database
	    		for (int i = 0; i < this.m_selectedSqlScriptsCommands.length; i++) { 
	    			
	    			task.checkCanProceed();
	    			// Object DDL runs through executeSQLQuery, and the returned result set is
	    			// closed at once.
	    			runSQLScriptOnTarget(this.m_selectedSqlScriptsCommands[i]);
	    		}
	    		
	    		for (int i = 0; i < this.m_selectedDefaultStrings.size(); i++) { 
	    			
	    			// Default statements already come split and trimmed from getDefaultSqlScripts,
	    			// and they run through executeUpdate.
	    			runSQLUpdateOnTarget(this.m_selectedDefaultStrings.get(i));
	    		}
	    		
	    		for (int i = 0; i < this.m_selectedCommentScriptsCommands.length; i++) { 
	    			
	    			task.checkCanProceed();
	    			// Comment statements are trimmed and run through plain execute.
	    			runSQLOnTarget(this.m_selectedCommentScriptsCommands[i].trim());
	    		}
        	}

        }
        
        traceFlow("End deployMetadataObjectsToTarget ...");
        
	}
	  
	 /**
	  * Splits each string on the literal text space-semicolon, which Pattern.quote keeps free of
	  * regex meaning. It then trims the pieces and drops empty ones. For example, "a ; b ;" splits
	  * into "a" and " b", which become "a" and "b". A semicolon with no space before it is not a
	  * split point.
	  */
	 private ArrayList<String> getDefaultSqlScripts(String defaultStrings[]) {
		
 		ArrayList<String> list = new ArrayList<String>();
		
		for (int i = 0; i < defaultStrings.length; i++) {
			
			String splitStrings[] = defaultStrings[i].split(Pattern.quote(" ;"));
		
			for (int j = 0; j < splitStrings.length; j++) {
				String temp1 = splitStrings[j].trim();
				if (!temp1.equals("")) {
					list.add(temp1);
				}
			}
		}
		
		return list;		
	 }
	
	
	 /**
	  * The call string must have exactly one parameter, the return value, registered as the
	  * repository's DATA_SCRIPT collection. Its elements are read back as String[].
	  */
	 private String[] getAllSqlScripts(String sqlScript) throws SQLException {
		
		traceFlow("Start getAllSqlScripts ...");

		OracleCallableStatement cs = null;			
		String value[] = null;
		
		try {
			// A SQLException is rethrown unchanged, and the statement is closed in finally on both
			// paths.
			cs = (OracleCallableStatement) getTargetConnection().prepareCall(sqlScript);
            cs.registerOutParameter(1, oracle.jdbc.OracleTypes.ARRAY, "sqldev_migrepos".toUpperCase() + '.'+ "DATA_SCRIPT");
            cs.executeUpdate();
            
	 	   Array scriptArray = cs.getARRAY(1); 
	 	  
	 	   value = (String[])scriptArray.getArray();
		} 
		catch (SQLException e) {
				throw e;
		}

		finally {
			if (cs != null) cs.close();
		}
		
		traceFlow("end getAllSqlScripts ...");

		return value;
	}
	 
	 /**
	  * Same as getAllSqlScripts, except that parameter 2 binds the comma-separated schema list to
	  * the function's single argument.
	  */
	 private String[] getSelectedObjectsScript(String selectedObjects, String sqlScript) throws SQLException {

		traceFlow("Start getSelectedObjectsScripts ...");

			OracleCallableStatement cs = null;			
			String value[] = null;
			try {
				cs = (OracleCallableStatement) getTargetConnection().prepareCall(sqlScript);
	            cs.registerOutParameter(1, oracle.jdbc.OracleTypes.ARRAY, "sqldev_migrepos".toUpperCase() + '.'+ "DATA_SCRIPT");
				cs.setString(2, selectedObjects);

	            cs.executeUpdate();
	            
		 	   Array scriptArray = cs.getARRAY(1); 
		 	  
		 	   value = (String[])scriptArray.getArray();
			} 
			catch (SQLException e) {
				throw e;
			}
			finally {
				if (cs != null) cs.close();
			}
			
			traceFlow("end getSelectedObjectsScripts ...");

			return value;
		}
	 
	 private void runSQLScriptOnTarget(String sqlScript) throws SQLException {
	    
			traceFlow("Start runSQLScriptOnTarget ...");

		 	// Closing the result set also closes the statement, because executeSQLQuery sets
		 	// closeOnCompletion.
		 	DwcsSQLQueryExecution.executeSQLQuery(sqlScript, getTargetConnection()).close();
	        
			traceFlow("end runSQLScriptOnTarget ...");

	    }
	 
	 private void runSQLOnTarget(String sqlScript) throws SQLException {
		    
			traceFlow("Start runSQLOnTarget ...");

		 	DwcsSQLQueryExecution.executeSQL(sqlScript, getTargetConnection());

			traceFlow("end runSQLOnTarget ...");

		}
	    
	    
	    private void runSQLUpdateOnTarget(String sqlScript) throws SQLException {
		    
			traceFlow("Start runSQLUpdateOnTarget ...");

		 	DwcsSQLQueryExecution.executeUpdateSQL(sqlScript, getTargetConnection());

			traceFlow("end runSQLUpdateOnTarget ...");

		}
	 
	 public void writeReadmeTextFile() throws IOException {
		 // readme.txt sits at the root of the run folder, and its text comes from the localized
		 // resource key.
		 PrintWriter out = new PrintWriter(new FileWriter(m_sqlScriptDirectory + File.separator + "readme.txt"));
		 out.write(Utilities.nls("REDSHIFT_ADWC_MIGRATION_README_TXT") + MigrationUtilities.getLineSeparator());
		 out.close();
	 }
    
    public void writeDDLScript() throws IOException {
    	
        // FileWriter replaces any existing adwc_ddl.sql and fails if the ddl subfolder does not
        // exist.
        PrintWriter out = new PrintWriter(new FileWriter(m_sqlScriptDirectory + File.separator + "ddl" + File.separator + "adwc_ddl.sql"));

        String strLine1 = "-- This is a generated SQL Script file 'adwc_ddl.sql' " + MigrationUtilities.getLineSeparator()
		        		+ "-- Run this SQL Script in SQLDeveloper Worksheet using ADWC admin user to generate all database objects."  + MigrationUtilities.getLineSeparator()
		        		+ "-- Please read 'readme.txt' file for more details." + MigrationUtilities.getLineSeparator()
		        		+ MigrationUtilities.getLineSeparator(); 

        String strLine2 = MigrationUtilities.getLineSeparator() + "-- This is generated defaults code on table objects" + MigrationUtilities.getLineSeparator(); 
        String strLine3 = MigrationUtilities.getLineSeparator() + "-- This is generated comments code on database objects" + MigrationUtilities.getLineSeparator();

        out.write(strLine1);
        
        out.write("SET ECHO ON" + MigrationUtilities.getLineSeparator());
        out.write("SET VERIFY OFF" + MigrationUtilities.getLineSeparator());
        out.write("SET FEEDBACK ON" + MigrationUtilities.getLineSeparator());
        out.write("SET CLASSIC OFF" + MigrationUtilities.getLineSeparator());
        out.write("set serveroutput on" + MigrationUtilities.getLineSeparator());
        // Everything run after this point is spooled to output.log until the closing spool off.
        out.write("spool output.log" + MigrationUtilities.getLineSeparator() + MigrationUtilities.getLineSeparator());


        for (int i = 0; i < this.m_sqlScriptsCommands.length; i++) {
            // A ';' is appended to every object, default and comment statement as it is written.
            out.write(this.m_sqlScriptsCommands[i] + ";" + MigrationUtilities.getLineSeparator());
        }
        
        // Each section header is written only when that section has statements, so an empty
        // defaults list leaves no header.
        if (this.m_allDefaultStrings.size() > 0) {
        	out.write(strLine2);
        }
        
        for (int j = 0; j < this.m_allDefaultStrings.size(); j++) {
        	out.write(this.m_allDefaultStrings.get(j) + ";" + MigrationUtilities.getLineSeparator());
        }
        
        if (this.m_commentScriptsCommands.length > 0) {
        	out.write(strLine3);
        }
                
        for (int i = 0; i < this.m_commentScriptsCommands.length; i++) {
            out.write(this.m_commentScriptsCommands[i] + ";" + MigrationUtilities.getLineSeparator());
        }
   
        out.write(MigrationUtilities.getLineSeparator() + "spool off" + MigrationUtilities.getLineSeparator());
        
        out.close();
        // PrintWriter never throws on write, so its error flag is checked after close to report a
        // failed write.
        if (out.checkError()) {
        	throw new IOException("Error writing adwc_ddl.sql");
        }
    }
    
    public Connection getTargetConnection() {
        return m_targetConnection;
    }
    
    private String convertDeployableSchemasToCommaSeparatedString(String deployableSchemas[]) {
    	
    	// Returns an empty string for null or empty input, which the caller uses to skip the
    	// selected steps.
    	if (deployableSchemas == null || deployableSchemas.length == 0) return "";

    	return Utilities.convertToCommaSeparatedString(deployableSchemas);
    }
    
	private Connection m_targetConnection = null;  
	private String[] m_sqlScriptsCommands;
	private String[] m_selectedSqlScriptsCommands;
	private String[] m_commentScriptsCommands;
	private String[] m_selectedCommentScriptsCommands = null;
	
	private String m_sqlScriptDirectory = null;

    private boolean m_startDeployment = false;
    private String[] m_deployableSchemas = null;
    
    // hold the default strings of all objects
    ArrayList<String> m_allDefaultStrings = new ArrayList<String>();
    
    // hold the default strings of selected objects
    ArrayList<String> m_selectedDefaultStrings = new ArrayList<String>();
    
	/**
	 * In the JDBC escape call syntax the leading ? receives the function result.
	 */
	String allObjectsScript = "{call ? := " 
			                   + "sqldev_migrepos".toUpperCase() + ".REDSHIFT_DEPLOY.get_all_objects_scripts" + "}";
	
	/**
	 * The second ? is the schema list bound in getSelectedObjectsScript.
	 */
	String selectedObjectsScript = "{call ? := " 
            + "sqldev_migrepos".toUpperCase() + ".REDSHIFT_DEPLOY.get_selected_objects_scripts ( ? )" + "}";
	
	 
	String allDefaultsScript = "{call ? := " 
               + "sqldev_migrepos".toUpperCase() + ".REDSHIFT_DEPLOY.get_all_default_objects_scripts" + "}";
	
	String selectedDefaultsScript = "{call ? := " 
            + "sqldev_migrepos".toUpperCase() + ".REDSHIFT_DEPLOY.get_selected_default_objects_scripts ( ? )" + "}";
	
	String allCommentsScript = "{call ? := " 
            + "sqldev_migrepos".toUpperCase() + ".REDSHIFT_DEPLOY.get_all_comment_scripts" + "}";
    
	String selectedeCommentsScript = "{call ? := " 
            + "sqldev_migrepos".toUpperCase() + ".REDSHIFT_DEPLOY.get_selected_comment_scripts ( ? )" + "}";
    
	private void traceFlow(String s) {
		// With DEBUG false this writes nothing.
		if (DEBUG) {
			deployMetadataObjectsLogger.log(Level.INFO, s);
			deployMetadataObjectsLogger.log(Level.INFO, "** Execute SQL in " + DeployMetadataObjects.class.getSimpleName() + " **");
		}
	}
	
	
}
