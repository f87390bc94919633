/*
 * Drives a Redshift capture through an Oracle migration repository reached over the target
 * connection. onlineCaptureByBridgeCommand first truncates the stage tables and then fetches
 * bridge commands from a repository package. It fills each command with the source connection name
 * and the schema list and runs it through SQLcl, checking the delegator for cancellation between
 * steps. runOnlineRedshiftCapture separately calls the repository capture function and returns its
 * string.
 */
package oracle.dbtools.migration.cloud.capture.redshift.online;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.migration.cloud.core.utils.RunSQLcl;
import oracle.dbtools.migration.cloud.core.utils.SQLCLException;
import oracle.dbtools.migration.cloud.ui.backendDelegation.BackendDelegatorRaptorTask;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

public class RedshiftOnlineCapture {
	
	/**
	 * This connection is owned by the caller: the methods here close only their own statements,
	 * never this connection.
	 */
	private Connection m_targetConnection = null;
    private RunSQLcl m_runSQLcl ;
    private String m_sourceRepositoryConnectionName ;
    private String m_sourceSelectedSchemas ;
	
    public RedshiftOnlineCapture(RunSQLcl runSQLcl , Connection targetConnection , String repositoryRedshiftConnectionName, String[] schemas_to_migrate){
    	m_runSQLcl = runSQLcl ;
    	m_targetConnection = targetConnection ;
    	m_sourceRepositoryConnectionName = repositoryRedshiftConnectionName ;
    	setSourceSelectedSchemas (schemas_to_migrate);
    }
    
    /**
     * Commands run in the order the repository returns them, and an exception from any command
     * stops the rest.
     */
    public void onlineCaptureByBridgeCommand(BackendDelegatorRaptorTask currentRaptorExecutor) throws SQLException, SQLCLException, IOException, ExecutionException  {
    	if (truncateCaptureStageTables(getTargetConnection())) {
    		currentRaptorExecutor.checkCanProceed();
    		final String[] bridgeCommands = getOnlineRedshiftBridgeCommands(getTargetConnection());
    		for (int i = 0; i <  bridgeCommands.length; i++) {
    			// The replacement "\\$" produces a literal dollar sign, so for a connection named
    			// MYCONN the placeholder becomes $MYCONN.
    			String currentBridgeCommand = bridgeCommands[i].replaceFirst("<REDSHIFT_JDBC_CONNECTION>", ("\\$" + getSourceRepositoryConnectionName())) ;
    			// replaceAll swaps every occurrence of the schema placeholder for the quoted list,
    			// such as 'A','B'.
    			currentBridgeCommand = currentBridgeCommand.replaceAll("<SCHEMA_ARRAY>", getSourceSelectedSchemas());
    			currentBridgeCommand = currentBridgeCommand.trim();
        		currentRaptorExecutor.checkCanProceed();
        		getRunSQLcl().runSQLScript(currentBridgeCommand);      		
    		}
    		currentRaptorExecutor.checkCanProceed();
    	}
    }
    
    /**
     * Get the online Redshift bridge commands from the repository. 
     * 
     * @param targetConnection connection to repository
     * @return the bridge commands
     * @throws SQLException exceptions connecting to the stage database
     */
    private String[] getOnlineRedshiftBridgeCommands(final Connection targetConnection) throws SQLException {
        OracleCallableStatement callStatement = null;
        final String objectType = "sqldev_migrepos".toUpperCase() + ".BRIDGECOMMANDSARRAY";
        final String callSQL = "{call ? := " + "sqldev_migrepos".toUpperCase()
                + ".REDSHIFT_CAPTURE.getOnlineRedshiftBridgeCommands}";

        try {                             
            callStatement = (OracleCallableStatement) targetConnection.prepareCall(callSQL);
            int paramIndex = 1;
            // The function result is the only parameter and is registered as the repository array
            // type, and its elements are read back as a String array.
            callStatement.registerOutParameter(paramIndex++, OracleTypes.ARRAY, objectType);
            callStatement.executeUpdate();            
            return   (String[]) callStatement.getARRAY(1).getArray();
        } finally {
            if (callStatement != null) {
                callStatement.close();
            }
        }
    }    

    /**
     * Truncate capture stage tables in the repository. 
     * 
     * @param targetConnection connection to repository
     * @return true once the tables are truncated
     * @throws SQLException exceptions connecting to the database
     */
    private boolean truncateCaptureStageTables(final Connection targetConnection) throws SQLException, IOException {
        OracleCallableStatement callStatement = null;
        final String callSQL = "{call " + "sqldev_migrepos".toUpperCase()
                + ".MIGRATION_REPOSITORY.truncateCaptureStageTables}";
        int capture_run_id = 0 ;
        try {                                              
            callStatement = (OracleCallableStatement) targetConnection.prepareCall(callSQL);
            callStatement.executeUpdate();  
            // Reaching this line means the call ran, because a failure throws instead, so true is
            // the only value ever returned.
            return true;
        } finally {
            if (callStatement != null) {
                callStatement.close();
            }
        }
    }      
	
    /**
     * Execute the Redshift capture stored procedure in the repository. 
     * 
     * @return the string returned by the capture procedure
     * @throws SQLRecoverableException exceptions connecting to the database
     * @throws SQLException exceptions connecting to the database
     */
    public  String runOnlineRedshiftCapture() throws SQLRecoverableException, SQLException {
        OracleCallableStatement callStatement = null;
        final String callSQL = "{call ? := " + "sqldev_migrepos".toUpperCase()
                + ".REDSHIFT_CAPTURE.capture"
                + "(?,?,?,?)}";
        String captureSQL = null ;

        try {
                                                
            callStatement = (OracleCallableStatement) getTargetConnection().prepareCall(callSQL);
            int paramIndex = 1;
            // Parameter 1 receives the function's VARCHAR result. Parameters 2 to 5 are fixed
            // inputs: two integers, the project name and its description.
            callStatement.registerOutParameter(paramIndex++, OracleTypes.VARCHAR, "VARCHAR");
            callStatement.setInt(paramIndex++, 11111);
            callStatement.setInt(paramIndex++, 5);
            callStatement.setString(paramIndex++, "REDSHIFT_PROJECT");
            callStatement.setString (paramIndex++ , "Description for REDSHIFT_PROJECT");
            callStatement.executeUpdate();
            captureSQL = callStatement.getString(1) ;
        } finally {
            if (callStatement != null) {
                callStatement.close();
            }
        }
        return captureSQL;
    }   
    
	public Connection getTargetConnection() {
		return m_targetConnection ;
	}
	
	public void setTargetConnection(Connection targetConnection) {
		m_targetConnection = targetConnection ;
	} 
    
	public RunSQLcl getRunSQLcl() {
		return m_runSQLcl ;
	}

	public String getSourceSelectedSchemas() {
		return m_sourceSelectedSchemas;
	}

	/**
	 * Joins the names in single quotes separated by commas, so {"A","B"} gives 'A','B'. An empty
	 * array gives an empty string.
	 */
	public void setSourceSelectedSchemas(String[] schemas_to_migrate) {
		final StringBuilder schemas = new StringBuilder();
		for( final String schema : schemas_to_migrate){
			if (schemas.length() > 0) {
				schemas.append(',');
			}
			schemas.append("'").append(schema).append("'");
		}
		
		m_sourceSelectedSchemas = schemas.toString() ;
	}
	
	public String getSourceRepositoryConnectionName() {
		return m_sourceRepositoryConnectionName ;
	}

}
