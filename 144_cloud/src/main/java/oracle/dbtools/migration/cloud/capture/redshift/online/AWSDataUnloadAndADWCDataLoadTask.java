/*
 * Runs one table's data move as a background task: an unload script on the source connection, then
 * a load script on the target connection. Callers set both connection names, both scripts, both
 * progress messages and the delegator before the task runs, because doWork reads all of them.
 * Between steps the task checks its own cancel state and the delegator's, so stopping either one
 * ends the run. Failures are logged through the delegator's shared log manager and rethrown as a
 * TaskException.
 */
package oracle.dbtools.migration.cloud.capture.redshift.online;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.migration.cloud.ui.backendDelegation.BackendDelegatorRaptorTask;
import oracle.dbtools.migration.cloud.ui.log.LogManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.jdeveloper.db.ConnectionException;

public class AWSDataUnloadAndADWCDataLoadTask extends RaptorTask<Void> {
	
	/**
	 * This lock is static and shared by all instances, so tasks running in parallel open their
	 * connections one at a time.
	 */
	private static Object _LOCK_ = new Object() ;
	/**
	 * This script is run as a single Statement.execute call on the source connection during the
	 * unload phase.
	 */
	private String m_sourceSQLScript ; 
	/**
	 * This script is run through DBUtil on the target connection during the load phase.
	 */
	private String m_targetSQLScript ;
	/**
	 * This text is shown as the task message while the unload script runs, and the next field is
	 * shown while the load script runs.
	 */
	private String m_dataUnLoadMessage ;
	private String m_dataLoadMessage ;
	/**
	 * Held per instance, so each task checks the delegator that was set on it.
	 */
	private BackendDelegatorRaptorTask m_backendDelegatorRaptorTask  ;
	private String m_sourceConnectionName ;
	private String m_targetConnectionName ;
	private String m_schemaTableName ;
	private static final boolean DEBUG = false ;
	
	/**
	 * Gets a dedicated connection for the given name from the shared Connections registry while
	 * holding the static lock.
	 */
	static Connection getUniqueConnection(String name) throws ConnectionException {
		synchronized (_LOCK_) {
			return Connections.getInstance().getUniqueConnection(name) ;
		}
	}
	
	public AWSDataUnloadAndADWCDataLoadTask(String name) {
		super(name, true, IRaptorTaskRunMode.TASKVIEWER);
	}
	
	/**
	 * Unload must finish before load starts, because the load phase is reached only when
	 * executeDataUnLoadScript returns without throwing. The method returns null because the task
	 * has no result value.
	 */
	@Override
	protected Void doWork() throws TaskException {
		try {
			traceFlow (" IN Thread " + "UNLOAD and LOADING for TableName " + " " );
			getBackendDelegatorRaptorTask().checkCanProceed();
			checkCanProceed();
			
			// UNLOAD SCRIPT 
			setMessage(getDataUnLoadMessage());
			executeDataUnLoadScript(getSourceSQLScript() , getBackendDelegatorRaptorTask()) ;
			traceFlow (" UNLOADED Table Script " + " " + getSourceSQLScript());
			checkCanProceed() ;
			
			// LOAD SCRIPT
			getBackendDelegatorRaptorTask().checkCanProceed();
			setMessage(getDataLoadMessage());
			executeDataLoadScript (getTargetSQLScript() , getBackendDelegatorRaptorTask()) ;
			traceFlow (" LOADED Table Script " + " " + getTargetSQLScript());
			checkCanProceed() ;
			getBackendDelegatorRaptorTask().checkCanProceed();
			traceFlow (" OUT Thread " + "UNLOAD and LOADING for TableName " + " " );	
		} catch (SQLException  sqlException) {
			getLogManager().logStringWithComments("SQLException Exception happened." , sqlException );
			throw new TaskException(sqlException.getMessage(), sqlException.getCause());
		} catch (ConnectionException connException) {
			getLogManager().logStringWithComments("Connection Exception happened." , connException );
			throw new TaskException(connException.getMessage(), connException.getCause());
		} catch (ExecutionException execException) {
			getLogManager().logStringWithComments("Excecution Exception happened." , execException );
			throw new TaskException(execException.getMessage(), execException.getCause());			
		}catch ( Exception e) {
			getLogManager().logStringWithComments("Excecution Exception happened." , e );
			throw new TaskException(e.getMessage(), e.getCause());			
		} 
	    return null ;
	}
			
	/**
	 * Opens a dedicated source connection and runs the whole script as one statement. The
	 * statement and connection are closed in the finally block, so a failed or cancelled run still
	 * releases them.
	 */
	private void executeDataUnLoadScript(String unLoadScript , BackendDelegatorRaptorTask currentRaptorExecutor) throws SQLException, ConnectionException, ExecutionException {
		
		Connection sourceConnection = null ;
        Statement statement = null;
        
        try {
        	sourceConnection = getUniqueConnection(m_sourceConnectionName);
        	statement = sourceConnection.createStatement();
        	// Cancellation is checked right before and right after the script, since opening the
        	// connection may have waited on the lock and the script itself may run long.
        	currentRaptorExecutor.checkCanProceed();
        	statement.execute(unLoadScript);
        	currentRaptorExecutor.checkCanProceed();
        }
        finally {
        	if (statement != null) { 
        		statement.close() ;
        	}
        	if (sourceConnection != null) {
        		sourceConnection.close() ;
        	}
        }
	}
	
	/**
	 * Opens a dedicated target connection and runs the script only if Connections.lock grants a
	 * lock on it. When lock returns false, the script is skipped without any error. Either way,
	 * the connection is unlocked and closed in the finally block.
	 */
	private int executeDataLoadScript(String LoadScript, BackendDelegatorRaptorTask currentRaptorExecutor) throws SQLException, ConnectionException, ExecutionException {
    	Connection targetConnection = null;
    	DBUtil targetDBUtil = null ;
    	int records = 999999 ;
        try {
        	currentRaptorExecutor.checkCanProceed();
        	targetConnection = getUniqueConnection(m_targetConnectionName);
			if (Connections.getInstance().lock(targetConnection)) {	
				targetDBUtil =  DBUtil.getInstance(targetConnection);
				targetDBUtil.execute(LoadScript);	
			}
			currentRaptorExecutor.checkCanProceed();
		} 
		finally {
			if (targetConnection != null) {
				Connections.getInstance().unlock(targetConnection);
				targetConnection.close();
			}
		}
        return records;
    }
	
	public void traceFlow(String text) {
	}

	public String getTargetConnectionName() {
		return m_targetConnectionName ;
	}
	
	public void setTargetConnectionName(String connectionName) {
		m_targetConnectionName = connectionName ;
	}

	public String getSourceConnectionName() {
		return m_sourceConnectionName ;
	}
	
	public void setSourceConnectionName(String connectionName) {
		m_sourceConnectionName = connectionName ;
	}

	public String getSourceSQLScript() {
		return m_sourceSQLScript;
	}

	public void setSourceSQLScript(String sourceSQLScript) {
		this.m_sourceSQLScript = sourceSQLScript;
	}

	public String getTargetSQLScript() {
		return m_targetSQLScript;
	}

	public void setTargetSQLScript(String targetSQLScript) {
		this.m_targetSQLScript = targetSQLScript;
	}

	public String getDataUnLoadMessage() {
		return m_dataUnLoadMessage;
	}

	public void setDataUnLoadMessage(String dataUnLoadMessage) {
		this.m_dataUnLoadMessage = dataUnLoadMessage;
	}

	public String getDataLoadMessage() {
		return m_dataLoadMessage;
	}

	public void setDataLoadMessage(String dataLoadMessage) {
		this.m_dataLoadMessage = dataLoadMessage;
	}
	
	public BackendDelegatorRaptorTask getBackendDelegatorRaptorTask() {
       return m_backendDelegatorRaptorTask ;
	}

	public void setBackendDelegatorRaptorTask (BackendDelegatorRaptorTask  currentRaptorExecutor) {
       m_backendDelegatorRaptorTask = currentRaptorExecutor ;
	}
	
	/**
	 * This method is static, so every task gets the same log manager.
	 */
	public static LogManager getLogManager() {
		return BackendDelegatorRaptorTask.getLogManager();
	}	

	public String getSchemaTableName() {
		return m_schemaTableName;
	}

	public void setSchemaTableName(String schemaTableName) {
		this.m_schemaTableName = schemaTableName;
	}
}
