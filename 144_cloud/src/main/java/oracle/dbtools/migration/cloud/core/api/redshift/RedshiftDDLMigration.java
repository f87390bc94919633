/*
 * Runs a nine-step Redshift-to-ADWC migration, calling the steps inherited from RedshiftMigration
 * in a fixed order up to metadata deployment, then writeUnloadAndDataLoadScripts as step 8. Each
 * step is timed and reported to the task's progress monitor, and the task is polled for
 * cancellation between steps, with false returned at the first cancel seen. Any exception from a
 * step propagates to the caller.
 */
package oracle.dbtools.migration.cloud.core.api.redshift;

import java.io.IOException;
import java.sql.SQLException;

import oracle.dbtools.migration.cloud.core.utils.SQLCLException;
import oracle.dbtools.migration.cloud.ui.backendDelegation.BackendDelegatorRaptorTask;
import oracle.dbtools.migration.cloud.ui.utils.Utilities;

public class RedshiftDDLMigration extends RedshiftMigration {

	public RedshiftDDLMigration() {
		super();
	}

	public RedshiftDDLMigration(RedshiftMigrationUIDataInput redshiftUIData) {
		super(redshiftUIData);
	}

	/**
	 * Runs the migration steps in order, reporting progress after each one and stopping early when the task is
	 * cancelled:
	 * 
	 * Step 1: Instantiate Run SQL
	 * 
	 * Step 2: Install Migration Repository
	 * 
	 * Step 3: Online Redshift Capture
	 * 
	 * Step 4: Run Convert
	 * 
	 * Step 5: Run Generate DDL
	 * 
	 * Step 6: Run Generate Data
	 * 
	 * Step 7: Deploy Metadata Objects to ADWC
	 * 
	 * Step 8: Write the data unload and data load scripts
	 * 
	 * Step 9: Completion of Migration
	 * 
	 * @param migrationTask
	 * @return false if the task was cancelled, true when all steps completed
	 * @throws SQLException
	 * @throws IOException
	 * @throws SQLCLException
	 * @throws Exception
	 */
	public boolean startRedshiftMigration(final BackendDelegatorRaptorTask migrationTask)
			throws SQLException, SQLCLException, IOException, Exception {

		String nextMessage;
		String completedMessage;

		// Matches the nine counter increments below, so the last report is 9 of 9.
		final int totalTaskCount = 9;

		// Checked before any step runs; after this the task is only polled between steps, so a
		// step in progress always runs to its end.
		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		int counter = 0;

		// The start and end times enclose only the step call, leaving message lookup and progress
		// reporting out of the reported time.
		long startTime = getCurrentTime();

		// If this or any later step throws, the method exits by exception with the monitor still
		// on the last step reported, so a false return means cancellation only.
		instantiateRunSQLcl(migrationTask);

		long endTime = getCurrentTime();

		completedMessage = Utilities.nls("TASK1_COMPLETED");

		nextMessage = Utilities.nls("TASK1_NEXT");

		// The count passed is the step just completed, here 1 of 9.
		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		startTime = getCurrentTime();

		installMigrationRepository(migrationTask);

		endTime = getCurrentTime();

		completedMessage = Utilities.nls("TASK2_COMPLETED");

		nextMessage = Utilities.nls("TASK2_NEXT");

		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		startTime = getCurrentTime();

		onlineRedshiftCapture(migrationTask);

		endTime = getCurrentTime();

		completedMessage = Utilities.nls("TASK3_COMPLETED");

		nextMessage = Utilities.nls("TASK3_NEXT");

		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		startTime = getCurrentTime();

		runConvert(migrationTask);

		endTime = getCurrentTime();

		completedMessage = Utilities.nls("TASK4_COMPLETED");

		nextMessage = Utilities.nls("TASK4_NEXT");

		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		startTime = getCurrentTime();

		runGenerateDDL(migrationTask);

		endTime = getCurrentTime();

		completedMessage = Utilities.nls("TASK5_COMPLETED");

		nextMessage = Utilities.nls("TASK5_NEXT");

		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		startTime = getCurrentTime();

		runGenerateData(migrationTask);

		endTime = getCurrentTime();

		completedMessage = Utilities.nls("TASK6_COMPLETED");

		nextMessage = Utilities.nls("TASK6_NEXT");

		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		startTime = getCurrentTime();

		// Runs whether or not deployment was started; isStartDeployment below only selects the
		// TASK7 or TASK71 message keys.
		deployMetadataObjects(migrationTask);

		endTime = getCurrentTime();

		if (m_redshiftUIData.isStartDeployment()) {
			completedMessage = Utilities.nls("TASK7_COMPLETED");

			nextMessage = Utilities.nls("TASK7_NEXT");
		} else {
			completedMessage = Utilities.nls("TASK71_COMPLETED");

			nextMessage = Utilities.nls("TASK71_NEXT");
		}

		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		startTime = getCurrentTime();

		// Step 8 always reports with the TASK81 keys, whatever isStartDeployment returns.
		writeUnloadAndDataLoadScripts(migrationTask);

		endTime = getCurrentTime();

		// Task 8.1
		completedMessage = Utilities.nls("TASK81_COMPLETED");

		// Task 9
		nextMessage = Utilities.nls("TASK81_NEXT");

		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		// A cancel seen here skips endRedshiftMigration even though all eight earlier steps
		// completed.
		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		startTime = getCurrentTime();

		endRedshiftMigration();

		endTime = getCurrentTime();

		completedMessage = Utilities.nls("TASK10_COMPLETED");

		nextMessage = Utilities.nls("TASK10_NEXT");

		// This ninth increment brings counter to totalTaskCount; the final messages are always the
		// TASK10 keys.
		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		// Returned only when all nine steps ran without a cancel being seen.
		return true;
	}
}
