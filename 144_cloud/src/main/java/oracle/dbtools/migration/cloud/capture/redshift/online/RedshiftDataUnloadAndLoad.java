/*
 * Pulls generated per-table UNLOAD and data-load SQL from the sqldev_migrepos repository over the
 * target connection, writes it into script files under the script directory's data folder, and
 * runs it when deployment is requested. Each query fills an insertion-ordered map keyed
 * SCHEMA.TABLE and sorted by ascending row count. The file writers and runners read those shared
 * maps, so a fetch must come before any writer or runner that uses the same map. The full run
 * builds one background multi-task of per-table unload-and-load tasks for the selected schemas. It
 * then blocks the calling thread on the delegator task's monitor until a listener records each
 * table's outcome and wakes it.
 */
package oracle.dbtools.migration.cloud.capture.redshift.online;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.migration.cloud.CloudMigrationsResources;
import oracle.dbtools.migration.cloud.core.api.redshift.RedshiftMigrationUIDataInput;
import oracle.dbtools.migration.cloud.core.utils.MigrationUtilities;
import oracle.dbtools.migration.cloud.core.utils.SQLCLException;
import oracle.dbtools.migration.cloud.ui.backendDelegation.BackendDelegatorRaptorTask;
import oracle.dbtools.migration.cloud.ui.utils.Utilities;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorMultiTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.utils.Connections;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdeveloper.db.ConnectionException;

/**
 * Methods share state through fields: the fetched maps, the package text, the completion flag and
 * the status map. A call's results therefore change what later calls on the same instance do.
 */
public class RedshiftDataUnloadAndLoad {

	/**
	 * Copies every setting from the UI input once, so later changes to that input object are not
	 * seen here; getUserPreferences must return a non-null object or construction throws.
	 */
	public RedshiftDataUnloadAndLoad(RedshiftMigrationUIDataInput redshiftUIdata) {
		super();
		m_sqlScriptDirectory = redshiftUIdata.getSqlScriptDirectory();
		m_startDeployment = redshiftUIdata.isStartDeployment();
		m_targetConnectionName = redshiftUIdata.getTargetConnectionString();
		m_sourceConnectionName = redshiftUIdata.getSourceConnectionString();
		m_awsAccessKey = redshiftUIdata.getAwsAccessKey();
		m_awsSecretAccess = redshiftUIdata.getAwsSecretAccess();
		m_noOfMaxThreads = redshiftUIdata.getUserPreferences().getMaxNumberThreads();
		m_isUseJobScheduler = redshiftUIdata.getUserPreferences().isUseDBMSSchedulerChecked();
		m_newDeployableSchemas = redshiftUIdata.getSourceUpdatedDeployableSchemas();

		// Forcing deployment off when no schema is selected lets every deployment branch read
		// m_newDeployableSchemas without a null check. For example, null or new String[0] still
		// lets scripts be written, but nothing is executed.
		if (m_newDeployableSchemas == null || m_newDeployableSchemas.length == 0) {
			m_startDeployment = false;
		}
	}

	/**
	 * Write SQL scripts for Unload data and Data Load
	 * 1. Write UNLOAD table SQL scripts  end valid for Redshift
	 * 2. Write DATA LOAD SQL scripts 
	 *
	 * @param bdRaptorTask
	 * @throws SQLException
	 * @throws ConnectionException
	 * @throws Exception
	 */
	public void writeUnloadAndDataLoadSqlScripts(BackendDelegatorRaptorTask bdRaptorTask)
			throws SQLException, ConnectionException, Exception {
		// Unload and load steps each run their own repository query and write only their own file,
		// so neither depends on the other's map; the checks between them let the sequence stop
		// before the second query.
		bdRaptorTask.checkCanProceed();
		// Write Unload table data SQL script
		writeUnloadAWSRedshiftS3Data(bdRaptorTask);
		// Reached only after the unload script has been written, so a stop here leaves
		// redshift_s3unload.sql on disk without the load scripts.
		bdRaptorTask.checkCanProceed();
		// Write Load data into ADWC SQL scripts
		writeDataLoadToDwcsSqlScripts(bdRaptorTask);
	}

	/**
	 * Write Unload data SQL scripts for Redshift
	 *
	 * @param bdRaptorTask
	 * @throws SQLException
	 * @throws ConnectionException
	 * @throws Exception
	 */
	public void writeUnloadAWSRedshiftS3Data(BackendDelegatorRaptorTask bdRaptorTask)
			throws SQLException, ConnectionException, Exception {

		// The query keys each row as schema_name.object_name and orders by ascending num_rows, so
		// the smallest tables come first in the map and in the written file.
		bdRaptorTask.checkCanProceed();
		// Get UNLOAD Scripts from metadata
		m_unloadCommandsHash = getSqlScriptCommands(
				"SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche "
						+ "WHERE gen.object_type= 'UNLOAD' and tabl.oracle_name = gen.object_name and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name and tabl.type = 'CONVERTED' order by tabl.num_rows asc",
				bdRaptorTask);

		// The map is filled even when no directory is set, which lets startDataLoadToDwcs later
		// iterate its keys without writing any file.
		bdRaptorTask.checkCanProceed();
		// Write UNLOAD SQL script file
		if (m_sqlScriptDirectory != null) {
			// Overwrites redshift_s3unload.sql from the map just fetched; the data subfolder must
			// already exist or the FileWriter constructor throws an IOException.
			writeRedshiftUnloadScript();
		}

	}

	/**
	 * Write Data loading SQL scripts Data Load scripts will execute using ADWC admin user
	 *
	 * @param bdRaptorTask
	 * @throws SQLException
	 * @throws ConnectionException
	 * @throws Exception
	 */
	public void writeDataLoadToDwcsSqlScripts(BackendDelegatorRaptorTask bdRaptorTask)
			throws SQLException, ConnectionException, Exception {

		// The two queries differ only in object_type, OCA_COPY_DATA versus JOB_SCHEDULER, so both
		// maps share the same keys and ordering for the same set of converted tables.
		bdRaptorTask.checkCanProceed();
		// Get DATA LOAD Scripts from metadata
		m_dataLoadCommandsHash = getSqlScriptCommands(
				"SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche "
						+ "WHERE gen.object_type= 'OCA_COPY_DATA' and tabl.oracle_name = gen.object_name and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name and tabl.type = 'CONVERTED' order by tabl.num_rows asc",
				bdRaptorTask);

		// Get DATA LOAD Scripts using Scheduler from metadata
		m_dataLoadSchedulerCommandsHash = getSqlScriptCommands(
				"SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, "
						+ "sqldev_migrepos.md_schemas sche  WHERE gen.object_type= 'JOB_SCHEDULER' and tabl.oracle_name = gen.object_name and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name and tabl.type = 'CONVERTED' order by tabl.num_rows asc", bdRaptorTask);

		// Inside the branch, getUtilPackageString has to run first because both load-script
		// writers concatenate m_utilPkgString; without it each file would contain the text null.
		bdRaptorTask.checkCanProceed();
		// Write DATA LOAD SQL script
		if (m_sqlScriptDirectory != null) {
			// Get the utilities package for script generation
			getUtilPackageString();
			// Write data loading sql scripts
			writeDWCSDataLoadScript();
			// Write data loading using scheduler sql scripts
			writeDWCSDataLoadForJobScheduler();
		}
	}

	/**
	 * 
	 * Write entire UNLOAD, DATA LOAD SQL script for Redshift and ADWC AND If user choose to start data unload and data load, start to unload and load table data.
	 * 
	 * @param bdRaptorTask
	 * @throws SQLException
	 * @throws Exception
	 */
	public void startUnloadToS3AndLoadToAdwc(BackendDelegatorRaptorTask bdRaptorTask) throws SQLException, Exception {

		// Fetches all three full maps before anything is written, so each script file reflects
		// every converted table, not only the schemas chosen for deployment.
		bdRaptorTask.checkCanProceed();
		// Get UNLOAD Scripts from metadata
		m_unloadCommandsHash = getSqlScriptCommands(
				"SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche "
						+ "WHERE gen.object_type= 'UNLOAD' and tabl.oracle_name = gen.object_name and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name and tabl.type = 'CONVERTED' order by tabl.num_rows asc",
				bdRaptorTask);

		// Same filter as the unload query, so a table present in both maps has the same
		// SCHEMA.TABLE key in each.
		bdRaptorTask.checkCanProceed();
		// Get DATA LOAD Scripts from metadata
		m_dataLoadCommandsHash = getSqlScriptCommands(
				"SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche"
						+ " WHERE gen.object_type= 'OCA_COPY_DATA' and tabl.oracle_name = gen.object_name and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name and tabl.type = 'CONVERTED' order by tabl.num_rows asc",
				bdRaptorTask);

		// Always fetched, whatever the scheduler preference; the preference only matters later,
		// when getDataLoadScripts picks the script type for the selected-schema run.
		bdRaptorTask.checkCanProceed();
		// Get DATA LOAD Scripts using Scheduler from metadata
		m_dataLoadSchedulerCommandsHash = getSqlScriptCommands(
				"SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, "
						+ "sqldev_migrepos.md_schemas sche  WHERE gen.object_type= 'JOB_SCHEDULER' and tabl.oracle_name = gen.object_name and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name and tabl.type = 'CONVERTED' order by tabl.num_rows asc", bdRaptorTask);

		// With no script directory the writers are skipped entirely and only the deployment branch
		// below can do work.
		bdRaptorTask.checkCanProceed();
		// Write SQL script
		if (m_sqlScriptDirectory != null) {
			// Order inside the branch: unload file, then package text, then the two load files,
			// each write preceded by a proceed check.
			bdRaptorTask.checkCanProceed();
			// Write Unload table data SQL script
			writeRedshiftUnloadScript();
			// Get the utilities package for script generation
			getUtilPackageString();
			// getUtilPackageString has just populated m_utilPkgString, which this writer embeds
			// after the credential commands.
			bdRaptorTask.checkCanProceed();
			// Write data loading sql scripts
			writeDWCSDataLoadScript();
			// Same package text and credential lines as adwc_dataload.sql, but the table scripts
			// come from the JOB_SCHEDULER map.
			bdRaptorTask.checkCanProceed();
			// Write data loading using scheduler sql scripts
			writeDWCSDataLoadForJobScheduler();
		}

		// Unload data and load into ADWC only if user chooses start deployment and has at least one schema selected
		if (m_startDeployment) {
			// The constructor already turns m_startDeployment off for a null or empty array, so
			// this length read cannot throw and is reached only with at least one schema.
			if (m_newDeployableSchemas.length > 0) {

				// One-based position of the table being queued; it feeds the status messages and
				// detects the last table in the map.
				int i = 1;
				// The following queries are limited to the selected schemas by a quoted,
				// comma-separated IN list built from m_newDeployableSchemas.
				bdRaptorTask.checkCanProceed();
				// UnLoad DB Table names and SQL Scripts from Metadata - Only selected schemas
				m_unloadCommandsHashSelected = getSqlScriptCommands(getS3UnloadScripts(m_newDeployableSchemas), bdRaptorTask);

				// Reads JOB_SCHEDULER or OCA_COPY_DATA scripts depending on the scheduler
				// preference, keyed like the selected unload map so each task can pair its two
				// scripts.
				bdRaptorTask.checkCanProceed();
				// DataLoad DB Table names and SQL Scripts from Metadata - Only selected schemas
				m_dataLoadCommandsHashSelected = getSqlScriptCommands(getDataLoadScripts(m_newDeployableSchemas), bdRaptorTask);

				// Table names and Number rows from Metadata - - Only selected schemas
				m_table_rowsHash_selected = getSqlScriptCommands(getRowHashScripts(m_newDeployableSchemas), bdRaptorTask);

				// To get total number of tables for status message - - Only selected schemas
				m_total_tables_selected = Integer.parseInt(getTotalNumberOfTablesSelected(getGetTableSelectedScripts(m_newDeployableSchemas)));

				// Raptor Multitask
				RaptorMultiTask dataUnloadAndLoadTasks = new RaptorMultiTask("AWSDataUnloadAndADWCDataLoadTask", true, IRaptorTaskRunMode.TASKVIEWER);
				// Parallelism is one less than the configured maximum thread count; for example, a
				// preference of 4 lets 3 table tasks run at once.
				dataUnloadAndLoadTasks.setParallelism(m_noOfMaxThreads - 1);

				// Add tasks to Multi Task from unloadCommandsHashSelected Hash
				for (String schemaTableName : m_unloadCommandsHashSelected.keySet()) {
					AWSDataUnloadAndADWCDataLoadTask task = null;
					// Each task gets both scripts for its key plus two messages formatted with
					// position, total selected count, SCHEMA.TABLE and row count; for example,
					// arguments 2, 5, HR.EMP, 1,234 for the second of five tables.
					task = createAWSDataUnloadAndADWCDataLoadTaskSelected("AWSDataUnloadAndADWCDataLoadThread", schemaTableName, bdRaptorTask,
							MessageFormat.format(CloudMigrationsResources.getString("REDSHIFT_DATA_UNLOAD_MESG"), i, m_total_tables_selected,
									schemaTableName, m_table_rowsHash_selected.get(schemaTableName)),
							MessageFormat.format(CloudMigrationsResources.getString("ADWC_DATA_UNLOAD_MESG"), i, m_total_tables_selected,
									schemaTableName, m_table_rowsHash_selected.get(schemaTableName)));
					// Tasks are only collected here; nothing runs until the multi-task is handed
					// to the task manager after the last table.
					dataUnloadAndLoadTasks.addTask(task);
					// The post-increment compares before adding: with 3 tables, i is 1, 2, then 3,
					// and only the third pass matches size 3. If the map is empty the loop body
					// never runs, nothing is started and nothing waits.
					bdRaptorTask.checkCanProceed();
					// Once the last table is added, attach the listener, start the multi task and wait for it
					if (i++ == m_unloadCommandsHashSelected.size()) {

						// Cancel is allowed but pause is not, so the listener only ever sees
						// finish, failure or cancellation.
						dataUnloadAndLoadTasks.setCancellable(true);
						dataUnloadAndLoadTasks.setPausable(false);

						// All three callbacks call resumeBackendDelegatorRaptorTask, so the thread
						// waiting below wakes whatever the outcome; each records per-table status
						// under SCHEMA.TABLE.
						dataUnloadAndLoadTasks.getDescriptor().addListener(new RaptorTaskAdapter() {
							@Override
							public void taskFinished(RaptorTaskEvent event1) {

								// Every task in the finished list is marked with the success
								// message; the inner i is a separate loop variable from the
								// position counter.
								List l = dataUnloadAndLoadTasks.getFinishedTasks();
								for (int i = 0; i < l.size(); i++) {
									traceFlow(" TableName " + ((AWSDataUnloadAndADWCDataLoadTask) l.get(i)).getSchemaTableName());
									m_statusDataLoadTables.put(((AWSDataUnloadAndADWCDataLoadTask) l.get(i)).getSchemaTableName(),
											Utilities.nls("DATALOAD_SUCCESSS"));
								}
								// Sets the completion flag and notifies the monitor that
								// setWaitForBackendDelegatorRaptorTask is waiting on.
								resumeBackendDelegatorRaptorTask(bdRaptorTask);
								bdRaptorTask.setMessage(Utilities.nls("TASK9_COMPLETED"));
							}

							@Override
							public void taskFailed(RaptorTaskEvent event1) {
								traceFlow(" IN TASK FAILED  -dataUnloadAndLoadTasks");
								// Only tasks in the failed list are marked as failures; entries
								// already written for other tables are left as they are.
								List l = dataUnloadAndLoadTasks.getFailedTasks();
								for (int i = 0; i < l.size(); i++) {
									traceFlow(" Failed Tasks " + l.get(i));
									traceFlow(" TableName " + ((AWSDataUnloadAndADWCDataLoadTask) l.get(i)).getSchemaTableName());
									m_statusDataLoadTables.put(((AWSDataUnloadAndADWCDataLoadTask) l.get(i)).getSchemaTableName(),
											Utilities.nls("DATALOAD_FAILURE"));
								}
								resumeBackendDelegatorRaptorTask(bdRaptorTask);
								bdRaptorTask.setMessage(Utilities.nls("TASK9_COMPLETED"));
							}

							@Override
							public void taskCancelled(RaptorTaskEvent event1) {
								traceFlow(" IN TASK CANCELLED  -dataUnloadAndLoadTasks");
								// Cancelled tasks are marked with the cancelled message; unlike
								// the other two callbacks, no completion message is set on the
								// delegator task.
								List l = dataUnloadAndLoadTasks.getCancelledTasks();
								for (int i = 0; i < l.size(); i++) {
									traceFlow(" Failed Tasks " + l.get(i));
									traceFlow(" TableName " + ((AWSDataUnloadAndADWCDataLoadTask) l.get(i)).getSchemaTableName());
									m_statusDataLoadTables.put(((AWSDataUnloadAndADWCDataLoadTask) l.get(i)).getSchemaTableName(),
											Utilities.nls("DATALOAD_CANCELLED"));
								}
								resumeBackendDelegatorRaptorTask(bdRaptorTask);
							}
						});
						// Starts the multi-task in the background manager; it must be registered
						// before the wait below, or no listener would ever set the completion
						// flag.
						RaptorTaskManager.getInstance().addTask(dataUnloadAndLoadTasks);
						// Blocks this thread until a listener callback sets isDataLoadComplete, so
						// startUnloadToS3AndLoadToAdwc returns only after the whole multi-task
						// ends.
						setWaitForBackendDelegatorRaptorTask(bdRaptorTask);
					}
					bdRaptorTask.checkCanProceed();
				}
			}
		}
	}

	/**
	 * Builds a task from the full, unfiltered maps; its wiring matches the Selected variant below,
	 * except for which maps supply the source and target scripts.
	 */
	private AWSDataUnloadAndADWCDataLoadTask createAWSDataUnloadAndADWCDataLoadTask(String threadName, String schemaTableName , BackendDelegatorRaptorTask bdRaptorTask, String redshiftUnLoadMsg, String dbcsDataLoadMsg) {
		AWSDataUnloadAndADWCDataLoadTask newTask = new AWSDataUnloadAndADWCDataLoadTask(threadName);
		newTask.setTargetConnectionName(m_targetConnectionName);
		newTask.setSourceConnectionName(m_sourceConnectionName);
		// 1. Source SQL script for Data Unload
		newTask.setSourceSQLScript(m_unloadCommandsHash.get(schemaTableName));
		// 2. Target SQL Script for Data Load
		newTask.setTargetSQLScript(m_dataLoadCommandsHash.get(schemaTableName));
		newTask.setDataUnLoadMessage(redshiftUnLoadMsg);
		newTask.setDataLoadMessage(dbcsDataLoadMsg);
		newTask.setSchemaTableName(schemaTableName);
		newTask.setBackendDelegatorRaptorTask(bdRaptorTask);
		
		return newTask;
	}
	/**
	 * Map lookups return null for a key missing from one map; for example, a table with an UNLOAD
	 * script but no load script gets a null target script.
	 */
	private AWSDataUnloadAndADWCDataLoadTask createAWSDataUnloadAndADWCDataLoadTaskSelected(String threadName, String schemaTableName , BackendDelegatorRaptorTask bdRaptorTask, String redshiftUnLoadMsg, String dbcsDataLoadMsg) {
		AWSDataUnloadAndADWCDataLoadTask newTask = new AWSDataUnloadAndADWCDataLoadTask(threadName);
		newTask.setTargetConnectionName(m_targetConnectionName);
		newTask.setSourceConnectionName(m_sourceConnectionName);
		// 1. Source SQL script for Data Unload
		newTask.setSourceSQLScript(m_unloadCommandsHashSelected.get(schemaTableName));
		// 2. Target SQL Script for Data Load
		newTask.setTargetSQLScript(m_dataLoadCommandsHashSelected.get(schemaTableName));
		newTask.setDataUnLoadMessage(redshiftUnLoadMsg);
		newTask.setDataLoadMessage(dbcsDataLoadMsg);
		newTask.setSchemaTableName(schemaTableName);
		newTask.setBackendDelegatorRaptorTask(bdRaptorTask);
		
		return newTask;
	}
	/**
	 * 
	 * Write UNLOAD SQL script and start data unload from Redshift to S3
	 * @param bdRaptorTask
	 * @throws SQLException
	 * @throws Exception
	 */
	public void startUnloadAWSRedshiftDataIntoS3(BackendDelegatorRaptorTask bdRaptorTask) throws SQLException, Exception {

		// This path fetches only the unload map; the data-load maps stay as they were before the
		// call.
		bdRaptorTask.checkCanProceed();
		// Get UNLOAD Scripts from metadata
		m_unloadCommandsHash = getSqlScriptCommands(
				"SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche "
						+ "WHERE gen.object_type= 'UNLOAD' and tabl.oracle_name = gen.object_name and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name and tabl.type = 'CONVERTED' order by tabl.num_rows asc",
				bdRaptorTask);

		// The file is written before any UNLOAD runs, so the script exists even if execution later
		// fails.
		bdRaptorTask.checkCanProceed();
		// Write UNLOAD SQL script file
		if (m_sqlScriptDirectory != null) {
			// Write Unload table data SQL script
			writeRedshiftUnloadScript();
		}

		bdRaptorTask.checkCanProceed();
		// One source connection and one Statement are reused for every UNLOAD command in ascending
		// row-count order. The first SQLException stops the remaining tables, and both resources
		// are closed in finally.
		if (m_startDeployment) {
			Statement stmt = null;
			Connection aw_connection = null;
			try {
				aw_connection = AWSDataUnloadAndADWCDataLoadTask.getUniqueConnection(m_sourceConnectionName);
				stmt = aw_connection.createStatement();
				for (String schemaTableName : m_unloadCommandsHash.keySet()) {
					String srcSQL = m_unloadCommandsHash.get(schemaTableName);
					stmt.execute(m_unloadCommandsHash.get(schemaTableName));
					bdRaptorTask.checkCanProceed();
				}
			} finally {
				if (stmt != null)
					stmt.close();
				if (aw_connection != null)
					aw_connection.close();
			}
		}
	}

	/**
	 * Writes the load scripts, then runs one data-load script per key of m_unloadCommandsHash.
	 * Only tables that an earlier unload call put in that map are loaded; if none ran, that map is
	 * empty and nothing executes.
	 */
	public void startDataLoadToDwcs(BackendDelegatorRaptorTask bdRaptorTask)
			throws IOException, SQLCLException, SQLException, ConnectionException, Exception {
		bdRaptorTask.checkCanProceed();
		writeDataLoadToDwcsSqlScripts(bdRaptorTask);
		// Keys missing from the data-load map give a null script, which is passed as is to
		// executeDataLoadScript.
		if (m_startDeployment) {
			for (String schemaTableName : m_unloadCommandsHash.keySet()) {
				String srcSQL = m_dataLoadCommandsHash.get(schemaTableName);
				executeDataLoadScript(m_dataLoadCommandsHash.get(schemaTableName), bdRaptorTask);
				bdRaptorTask.checkCanProceed();
			}
		}
	}

	/**
	 * Runs one script on a fresh target connection per call; prepareCall's result is cast to
	 * OracleCallableStatement, so the target must be an Oracle JDBC connection.
	 */
	private void executeDataLoadScript(String dataLoadScript, BackendDelegatorRaptorTask bdRaptorTask)
			throws SQLException, ConnectionException, ExecutionException {

		OracleCallableStatement callableStatement = null;
		Connection tg_connection = null;
		bdRaptorTask.checkCanProceed();
		try {
			tg_connection = AWSDataUnloadAndADWCDataLoadTask.getUniqueConnection(m_targetConnectionName);
			callableStatement = (OracleCallableStatement) tg_connection.prepareCall(dataLoadScript);
			bdRaptorTask.checkCanProceed();
			callableStatement.execute();
			bdRaptorTask.checkCanProceed();
		} finally {
			// Statement then connection are closed in finally, so a failed execute still releases
			// both before the exception propagates.
			if (callableStatement != null)
				callableStatement.close();
			if (tg_connection != null)
				tg_connection.close();
		}
	}

	/**
	 * Column 1 of the query becomes the key and column 2 the value. A LinkedHashMap keeps the
	 * query's ORDER BY, and a duplicate key overwrites the value but keeps its first position.
	 */
	private LinkedHashMap<String, String> getSqlScriptCommands(String sqlCommand, BackendDelegatorRaptorTask bdRaptorTask)
			throws SQLException, Exception {
		ResultSet rs = null;
		LinkedHashMap<String, String> sqlCommands = new LinkedHashMap<String, String>();
		Connection tg_connection = null;
		try {
			tg_connection = AWSDataUnloadAndADWCDataLoadTask.getUniqueConnection(m_targetConnectionName);
			// If the lock is refused the map comes back empty, with no exception, and callers then
			// write or run nothing for that query.
			if (Connections.getInstance().lock(tg_connection)) {
				rs = DBUtil.getInstance(tg_connection).executeOracleQuery(sqlCommand, null);
				while (rs.next()) {
					sqlCommands.put(rs.getString(1), rs.getString(2));
					bdRaptorTask.checkCanProceed();
				}
			}
		} finally {
			// The result set is closed and the connection unlocked and closed even when the query
			// or a proceed check throws.
			DBUtil.closeResultSet(rs);
			if (tg_connection != null) {
				Connections.getInstance().unlock(tg_connection);
				tg_connection.close();
			}

		}
		return sqlCommands;
	}

	/**
	 * Write Unload tables script for Redshift
	 * 
	 * @throws IOException
	 *
	 */
	public void writeRedshiftUnloadScript() throws IOException {
		// Open UNLOAD Script file to write Unload table script
		PrintWriter scriptWriter = new PrintWriter(
				new FileWriter(m_sqlScriptDirectory + File.separator + "data" + File.separator + "redshift_s3unload.sql"));
		// Write unload Header information
		scriptWriter.write("-- This is a generated SQL Script file 'redshift_s3unload.sql' " + MigrationUtilities.getLineSeparator()
				+ "-- Run this SQL Script in SQLDeveloper Worksheet using AWS user connection to load data from AWS Redshift DB to S3 Bucket."
				+ MigrationUtilities.getLineSeparator() + "-- Please read 'readme.txt' file for more details."
				+ MigrationUtilities.getLineSeparator() + MigrationUtilities.getLineSeparator());
		// Iterate loop to write UNLOAD Script
		Iterator<Map.Entry<String, String>> unloadScriptItor = m_unloadCommandsHash.entrySet().iterator();
		while (unloadScriptItor.hasNext()) {
			Map.Entry<String, String> unloadCommandScript = unloadScriptItor.next();
			scriptWriter.write(unloadCommandScript.getValue() + MigrationUtilities.getLineSeparator()
					+ MigrationUtilities.getLineSeparator());
		}
		scriptWriter.close();
	}

	/**
	 * Returns the count as text from a single-column query over all CONVERTED tables, or null if
	 * the lock is not obtained.
	 */
	private String getTotalNumberOfTables(String sqlCommand) throws SQLException, Exception {
		String totalTables = null;
		Connection rs_connection = null;
		try {
			rs_connection = AWSDataUnloadAndADWCDataLoadTask.getUniqueConnection(m_targetConnectionName);
			if (Connections.getInstance().lock(rs_connection)) {
				sqlCommand = "SELECT count(*) FROM sqldev_migrepos.md_tables WHERE type = 'CONVERTED'";
				totalTables = DBUtil.getInstance(rs_connection).executeReturnOneCol(sqlCommand);
			}
		} finally {
			if (rs_connection != null) {
				Connections.getInstance().unlock(rs_connection);
				rs_connection.close();
			}

		}
		return totalTables;
	}

	/**
	 * Runs the supplied count query; a refused lock returns null, and the Integer.parseInt call in
	 * startUnloadToS3AndLoadToAdwc then throws NumberFormatException.
	 */
	private String getTotalNumberOfTablesSelected(String sqlCommand) throws SQLException, Exception {
		String totalTables = null;
		Connection rs_connection = null;
		try {
			rs_connection = AWSDataUnloadAndADWCDataLoadTask.getUniqueConnection(m_targetConnectionName);
			if (Connections.getInstance().lock(rs_connection)) {
				totalTables = DBUtil.getInstance(rs_connection).executeReturnOneCol(sqlCommand);
			}
		} finally {
			if (rs_connection != null) {
				Connections.getInstance().unlock(rs_connection);
				rs_connection.close();
			}

		}
		return totalTables;
	}

	/**
	 * Write Load data SQL script to execute using admin user connection
	 * 
	 * @throws IOException
	 *
	 */
	public void writeDWCSDataLoadScript() throws IOException {
		// Open file data load script file - DATA Load script to write
		PrintWriter scriptWriter = new PrintWriter(
				new FileWriter(m_sqlScriptDirectory + File.separator + "data" + File.separator + "adwc_dataload.sql"));

		// Form Credential Strings for Drop and Create credential commands
		String dropCredentialsCommand = "execute DBMS_CLOUD.drop_credential(credential_name => '<DWCS_CRED>')";
		// Both the drop and create commands use the fixed credential name REDSHIFT_ADWC_CREDS; the
		// create command also embeds the access key and secret from the constructor.
		dropCredentialsCommand = dropCredentialsCommand.replace("<DWCS_CRED>", "REDSHIFT_ADWC_CREDS");
		String sqlCommand = "execute DBMS_CLOUD.create_credential(credential_name => '<DWCS_CRED>', username => '<aws_access_key>', password => '<aws_secret_key>')";
		sqlCommand = sqlCommand.replace("<DWCS_CRED>", "REDSHIFT_ADWC_CREDS");
		sqlCommand = sqlCommand.replaceAll("<aws_access_key>", m_awsAccessKey);
		sqlCommand = sqlCommand.replaceAll("<aws_secret_key>", m_awsSecretAccess);
		// Write DWCS header information to file
		scriptWriter.write("-- This is a generated SQL Script file 'adwc_dataload.sql' " + MigrationUtilities.getLineSeparator()
				+ "-- Run this SQL Script in SQLDeveloper Worksheet using ADWC admin user to load data into Oracle Database from AWS S3 Bucket."
				+ MigrationUtilities.getLineSeparator() + "-- Please read 'readme.txt' file for more details."
				+ MigrationUtilities.getLineSeparator() + MigrationUtilities.getLineSeparator()
				+ "-- Drop and create ADWC Credentials." + MigrationUtilities.getLineSeparator());
		// Write drop and create ADWC Credentials to file

		scriptWriter.write(dropCredentialsCommand + ";" + MigrationUtilities.getLineSeparator());
		// The drop line comes before the create line, so running the script again replaces an
		// existing credential of that name.
		scriptWriter.write(sqlCommand + ";" + MigrationUtilities.getLineSeparator() + MigrationUtilities.getLineSeparator());
		// Write DWCS data load utilities pkg definition
		scriptWriter.write(m_utilPkgString + MigrationUtilities.getLineSeparator());
		// Write data load commands form Hash
		Iterator<Map.Entry<String, String>> dataLoadItor = m_dataLoadCommandsHash.entrySet().iterator();
		// Each table script is followed by a slash line, which makes the worksheet run the
		// preceding PL/SQL block.
		while (dataLoadItor.hasNext()) {
			Map.Entry<String, String> dataLoadScript = dataLoadItor.next();
			scriptWriter.write(dataLoadScript.getValue() + "/" + MigrationUtilities.getLineSeparator());
		}
		scriptWriter.close();
	}

	/**
	 * Write Load data SQL script to execute using Job scheduler
	 * 
	 * @throws IOException
	 *
	 */
	public void writeDWCSDataLoadForJobScheduler() throws IOException {
		// Open data load script file - DATA Load script to write
		PrintWriter scriptWriter = new PrintWriter(
				new FileWriter(m_sqlScriptDirectory + File.separator + "data" + File.separator + "adwc_dataload_scheduler.sql"));

		// Form Credential Strings for Drop and Create credential commands
		String dropCredentialsCommand = "execute DBMS_CLOUD.drop_credential(credential_name => '<DWCS_CRED>')";
		dropCredentialsCommand = dropCredentialsCommand.replace("<DWCS_CRED>", "REDSHIFT_ADWC_CREDS");
		String sqlCommand = "execute DBMS_CLOUD.create_credential(credential_name => '<DWCS_CRED>', username => '<aws_access_key>', password => '<aws_secret_key>')";
		sqlCommand = sqlCommand.replace("<DWCS_CRED>", "REDSHIFT_ADWC_CREDS");
		sqlCommand = sqlCommand.replaceAll("<aws_access_key>", m_awsAccessKey);
		sqlCommand = sqlCommand.replaceAll("<aws_secret_key>", m_awsSecretAccess);
		// Write header information to file
		scriptWriter.write("-- This is a generated SQL Script file 'adwc_dataload_scheduler.sql' " + MigrationUtilities.getLineSeparator()
				+ "-- Run this SQL Script in SQLDeveloper Worksheet using ADWC admin user to load data into Oracle Database from AWS S3 Bucket using DBMS_SCHEDULER"
				+ MigrationUtilities.getLineSeparator() + "-- Please read 'readme.txt' file for more details."
				+ MigrationUtilities.getLineSeparator() + MigrationUtilities.getLineSeparator()
				+ "-- Drop and create ADWC Credentials." + MigrationUtilities.getLineSeparator());
		// Write drop and create credential commands to file

		scriptWriter.write(dropCredentialsCommand + ";" + MigrationUtilities.getLineSeparator());
		scriptWriter.write(sqlCommand + ";" + MigrationUtilities.getLineSeparator() + MigrationUtilities.getLineSeparator());
		// Write DWCS data load utilities pkg definition
		scriptWriter.write(m_utilPkgString + MigrationUtilities.getLineSeparator());

		// Write data load commands form Hash
		Iterator<Map.Entry<String, String>> dataLoadItor = m_dataLoadSchedulerCommandsHash.entrySet().iterator();
		while (dataLoadItor.hasNext()) {
			Map.Entry<String, String> dataLoadScript = dataLoadItor.next();
			scriptWriter.write(dataLoadScript.getValue() + "/" + MigrationUtilities.getLineSeparator());
		}
		scriptWriter.close();
	}

	/**
	 * Read the Redshift migration utilities PL/SQL package source into m_utilPkgString
	 * 
	 * @throws IOException
	 */
	public void getUtilPackageString() throws IOException {

		String line, utilPkgString = "";
		URL fileUrl = getClass().getClassLoader().getResource("oracle/dbtools/migration/cloud/metadata/repository/plsql/REDSHIFT_MIGRATION_UTILITIES.pls");

		BufferedReader fis = new BufferedReader(new InputStreamReader(fileUrl.openStream()));
		// readLine strips each line ending and the loop appends MigrationUtilities' separator, so
		// the stored text uses that separator whatever the resource file held.
		while ((line = fis.readLine()) != null) {
			utilPkgString = utilPkgString + line + MigrationUtilities.getLineSeparator();
		}
		fis.close();

		m_utilPkgString = utilPkgString;
	}

	/**
	 * The while loop rechecks the flag after every wake-up; if a listener set it before this
	 * method started waiting, the loop exits at once and no notification is lost.
	 */
	public void setWaitForBackendDelegatorRaptorTask(BackendDelegatorRaptorTask bdRaptorTask) throws Exception {
		synchronized (bdRaptorTask) {
			while (!isDataLoadComplete) {
				bdRaptorTask.wait();
			}
		}

	}

	/**
	 * Flag write and notifyAll happen under the same monitor as the wait, so the waiting thread
	 * sees the updated flag when it wakes.
	 */
	public void resumeBackendDelegatorRaptorTask(BackendDelegatorRaptorTask bdRaptorTask) {
		synchronized (bdRaptorTask) {
			isDataLoadComplete = true;
			bdRaptorTask.notifyAll();
		}
	}

	public void traceFlow(String msg) {
		// DEBUG is a compile-time false constant, so nothing is printed unless it is changed.
		if (RedshiftDataUnloadAndLoad.DEBUG) {
			System.out.println(" RedshiftDataUnloadAndLoad " + msg);
		}
	}

	private String convertDeployableSchemasToQuotedCommaSeparatedString(String[] schemaList) {
		return Utilities.convertToQuotedCommaSeparatedString(schemaList);
	}

	/**
	 * The placeholder is replaced with the quoted schema list; for example, schemas HR and SALES
	 * fill the IN clause with a quoted, comma-separated pair.
	 */
	private String getS3UnloadScripts(String[] selected) {
		String s = "SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche "
				+ "WHERE gen.object_type= 'UNLOAD' and tabl.oracle_name = gen.object_name and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name and sche.oracle_name in (<deployable_schemas>)"
				+ " and tabl.type = 'CONVERTED' order by tabl.num_rows asc";
		return s.replace("<deployable_schemas>", convertDeployableSchemasToQuotedCommaSeparatedString(selected));
	}

	private String getDataLoadScripts(String[] selected) {

		String sql;

		// The scheduler preference chooses the script type. With the preference checked,
		// deployment runs JOB_SCHEDULER scripts; otherwise it runs OCA_COPY_DATA scripts.
		if (m_isUseJobScheduler) {
			sql = "SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, "
					+ "sqldev_migrepos.md_schemas sche  WHERE gen.object_type= 'JOB_SCHEDULER' and tabl.oracle_name = gen.object_name and gen.schema_name in (<deployable_schemas>)"
					+ " and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name "
					+ "and tabl.type = 'CONVERTED' order by tabl.num_rows asc";
		} else {
			sql = "SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, "
					+ "sqldev_migrepos.md_schemas sche  WHERE gen.object_type= 'OCA_COPY_DATA' and tabl.oracle_name = gen.object_name and gen.schema_name in (<deployable_schemas>)"
					+ " and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name "
					+ "and tabl.type = 'CONVERTED' order by tabl.num_rows asc";
		}

		return sql.replace("<deployable_schemas>", convertDeployableSchemasToQuotedCommaSeparatedString(selected));
	}

	private String getRowHashScripts(String[] selected) {
		// Keys are built as sche.oracle_name.tabl.oracle_name, which match the script maps' keys
		// through the join conditions. Row counts come back grouped, so 1234567 becomes 1,234,567.
		String s = "SELECT sche.oracle_name||'.'||tabl.oracle_name, TRIM(TO_CHAR(num_rows, '999,999,999,999,999,999')) FROM sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche "
				+ "WHERE tabl.type = 'CONVERTED' and sche.type = 'CONVERTED' and sche.oracle_name in (<deployable_schemas>) and tabl.schema_name = sche.schema_name order by num_rows asc";
		return s.replace("<deployable_schemas>", convertDeployableSchemasToQuotedCommaSeparatedString(selected));
	}

	private String getGetTableSelectedScripts(String[] selected) {
		// Counts converted tables in the selected schemas; the result feeds the total shown in
		// each task's status messages.
		String s = "SELECT count(*) FROM sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche "
				+ "WHERE tabl.type = 'CONVERTED' and sche.type = 'CONVERTED' and sche.oracle_name in (<deployable_schemas>) and tabl.schema_name = sche.schema_name";
		return s.replace("<deployable_schemas>", convertDeployableSchemasToQuotedCommaSeparatedString(selected));
	}

	/**
	 * Returns the selected-schema data-load map filled by startUnloadToS3AndLoadToAdwc, not the
	 * full map.
	 */
	public LinkedHashMap<String, String> getDataLoadCommandsHash() {
		return m_dataLoadCommandsHashSelected;
	}

	public void setDataLoadCommandsHash(LinkedHashMap<String, String> m_dataLoadCommandsHash) {
		this.m_dataLoadCommandsHashSelected = m_dataLoadCommandsHash;
	}

	/**
	 * Returns the live map itself, so entries the listener adds later are visible through the
	 * reference already returned.
	 */
	public HashMap<String, String> getStatusDataLoadTables() {
		return m_statusDataLoadTables;
	}

	/**
	 * Full maps from the unfiltered queries: key SCHEMA.TABLE, value generated SQL text, ordered
	 * by ascending row count.
	 */
	private LinkedHashMap<String, String> m_unloadCommandsHash = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> m_dataLoadCommandsHash = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> m_dataLoadSchedulerCommandsHash = new LinkedHashMap<String, String>();

	/**
	 * Selected-schema maps, filled only when deployment runs; the row map's values are formatted
	 * row counts, not SQL.
	 */
	private LinkedHashMap<String, String> m_unloadCommandsHashSelected = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> m_dataLoadCommandsHashSelected = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> m_table_rowsHash_selected = new LinkedHashMap<String, String>();

	private int m_total_tables_selected;
	private String[] m_newDeployableSchemas;
	/**
	 * Maximum thread count from preferences; the multi-task uses one less as its parallelism.
	 */
	private int m_noOfMaxThreads;
	/**
	 * Null means no script files are written; the data subfolder beneath it must already exist.
	 */
	private String m_sqlScriptDirectory = null;
	private boolean m_startDeployment = false;
	private String m_awsAccessKey;
	private String m_awsSecretAccess;
	private String m_targetConnectionName;
	private String m_sourceConnectionName;
	private boolean m_isUseJobScheduler;
	/**
	 * Null until getUtilPackageString runs; both load-script writers concatenate it.
	 */
	private String m_utilPkgString = null;
	/**
	 * Set by resumeBackendDelegatorRaptorTask and read under the delegator task's monitor by the
	 * wait loop.
	 */
	private boolean isDataLoadComplete = false;
	private static final boolean DEBUG = false;
	/**
	 * Per-table outcome keyed SCHEMA.TABLE, written by the multi-task listener callbacks with
	 * localized status text.
	 */
	private HashMap<String, String> m_statusDataLoadTables = new HashMap<String, String>();

}
