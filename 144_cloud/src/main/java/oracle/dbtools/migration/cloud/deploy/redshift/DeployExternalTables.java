/*
 * Fetches the external-table DDL scripts produced by a stored function in the migration repository
 * schema. It then writes them into ddl/external_tables.sql under the run folder.
 * deployExternalTablesToTarget must run first, because it fills m_sqlScriptsCommands, which
 * writeExternalTableDDLScript reads. The scripts are only written to a file here, not executed.
 */
package oracle.dbtools.migration.cloud.deploy.redshift;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.migration.cloud.core.utils.MigrationUtilities;
import oracle.dbtools.migration.cloud.dataload.DwcsSQLQueryExecution;
import oracle.jdbc.OracleCallableStatement;

public class DeployExternalTables {

	
	    public DeployExternalTables(Connection targetConnection, String sqlScriptDirectory,
	                               boolean startDeployment) {
	    	
	    	super();
	    	this.m_targetConnection = targetConnection;
	    	this.m_sqlScriptDirectory = sqlScriptDirectory;
	    	this.m_startDeployment = startDeployment;
	    }
	    
	    public void deployExternalTablesToTarget() throws IOException, SQLException {

	    	// Filled before writing, since writeExternalTableDDLScript loops over this array.
	    	m_sqlScriptsCommands = getExternalTablesSqlScripts();
	    	
	    	
	    	// write external table ddl commands to a file
	    	if (m_sqlScriptDirectory != null) {
	    		
	    		writeExternalTableDDLScript();
	        }
	    }
	
	 private String[] getExternalTablesSqlScripts() throws SQLException {
			
			OracleCallableStatement cs = null;			
			String value[] = null;
			try {
				// In JDBC escape syntax the first ? receives the function's return value.
				cs = (OracleCallableStatement) getTargetConnection().prepareCall("{call ? := " 
						 + "sqldev_migrepos".toUpperCase() + ".REDSHIFT_DEPLOY.get_all_external_tables_scripts" + "}");
	            // The return type is the repository's DATA_SCRIPT collection type, so the type
	            // name must be given when registering the out parameter.
	            cs.registerOutParameter(1, oracle.jdbc.OracleTypes.ARRAY, "sqldev_migrepos".toUpperCase() + '.'+ "DATA_SCRIPT");
	            cs.executeUpdate();
	            
		 	   Array scriptArray = cs.getARRAY(1); 
		 	  
		 	   // getArray returns the collection elements, which are cast to String[]. A
		 	   // non-string element type would fail here with ClassCastException.
		 	   value = (String[])scriptArray.getArray();
			} 
			catch (SQLException e) {
				if (cs != null) cs.close();
				throw e;
			}
			catch (Exception e) {
				if (cs != null) cs.close();
				// Non-SQL failures, such as a bad cast, are rethrown as SQLException carrying only
				// the message.
				throw new SQLException(e.getLocalizedMessage());
			}
			finally {
				if (cs != null) cs.close();
			}

			return value;
	}
	
    private void runSQLScriptOnTarget(String sqlScript) throws SQLException {
        
    	// Closing the returned result set also closes its statement, because executeSQLQuery sets
    	// closeOnCompletion.
    	DwcsSQLQueryExecution.executeSQLQuery(sqlScript, getTargetConnection()).close();
        
    }

    public void writeExternalTableDDLScript() throws IOException {
    	
        // Needs the ddl subfolder to exist, as CoreLogger.setSqlScriptDirectory creates it.
        // FileWriter throws if the folder is missing and replaces any existing file.
        PrintWriter out = new PrintWriter(new FileWriter(m_sqlScriptDirectory + File.separator + "ddl" + File.separator + "external_tables.sql"));
        
        // print substitution variables in the first part of the script
        out.write("-- Define all External Table variables here --" + MigrationUtilities.getLineSeparator());
        // The DEFINE lines carry angle-bracket placeholder values rather than real settings.
        out.write("DEFINE EXTERNAL_DATA_FILE_DIR = <data file directory>" + MigrationUtilities.getLineSeparator());
        out.write("DEFINE EXTERNAL_LOG_FILE_DIR = <logfile directory>" + MigrationUtilities.getLineSeparator());
        out.write("DEFINE EXTERNAL_DELIMITERS = <delimiter>" + MigrationUtilities.getLineSeparator());
        out.write("DEFINE EXTERNAL_FIELD_TERMINATOR = <field terminator>" + MigrationUtilities.getLineSeparator() + MigrationUtilities.getLineSeparator());

        
        out.write("SET ECHO ON" + MigrationUtilities.getLineSeparator());
        out.write("SET VERIFY OFF" + MigrationUtilities.getLineSeparator());
        out.write("SET FEEDBACK ON" + MigrationUtilities.getLineSeparator());
        out.write("SET CLASSIC OFF" + MigrationUtilities.getLineSeparator());
        out.write("set serveroutput on" + MigrationUtilities.getLineSeparator());
        // All later output of the script run is spooled into externalTable.log until the closing
        // spool off.
        out.write("spool externalTable.log" + MigrationUtilities.getLineSeparator() + MigrationUtilities.getLineSeparator() + MigrationUtilities.getLineSeparator());

        for (int i = 0; i < m_sqlScriptsCommands.length; i++) {
            // Each script is written as returned, followed by a blank line, with no ';' added.
            out.write(m_sqlScriptsCommands[i] + MigrationUtilities.getLineSeparator() + MigrationUtilities.getLineSeparator());
        }
               
        out.write("spool off" + MigrationUtilities.getLineSeparator());

        
        out.close();
        // PrintWriter swallows I/O errors and only sets an error flag, so checkError after close
        // is the only way a failed write surfaces.
        if (out.checkError()) {
            throw new IOException("Error writing external_tables.sql");
        }
    }
    
    public Connection getTargetConnection() {
        return m_targetConnection;
    }
    
	private Connection m_targetConnection = null;  
	private String[] m_sqlScriptsCommands;

	private String m_sqlScriptDirectory = null;

    private boolean m_startDeployment = false;
}
