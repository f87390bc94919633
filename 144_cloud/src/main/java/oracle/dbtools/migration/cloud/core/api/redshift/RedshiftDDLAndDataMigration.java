/*
 * Runs a nine-step Redshift-to-ADWC migration by calling the step methods inherited from
 * RedshiftMigration in a fixed order, timing each call and reporting it to the task's progress
 * monitor. Between steps it polls the task for cancellation and returns false at the first cancel
 * seen; an exception from any step propagates to the caller instead. The deployment and data steps
 * run after alterSessionToADWCAdmin, and their messages depend on the UI data's deployment and
 * scheduler settings.
 */
package oracle.dbtools.migration.cloud.core.api.redshift;

import java.io.IOException;
import java.sql.SQLException;

import oracle.dbtools.migration.cloud.core.utils.SQLCLException;
import oracle.dbtools.migration.cloud.ui.backendDelegation.BackendDelegatorRaptorTask;
import oracle.dbtools.migration.cloud.ui.utils.Utilities;

public class RedshiftDDLAndDataMigration extends RedshiftMigration {

	public RedshiftDDLAndDataMigration() {
		super();
	}

	public RedshiftDDLAndDataMigration(RedshiftMigrationUIDataInput redshiftUIData) {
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
	 * Step 8: Redshift Data Unload and Data Load to ADWC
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

		// Must equal the number of counter increments below (nine) so that the monitor's final
		// report is 9 of 9.
		final int totalTaskCount = 9;

		// A cancel made before the start returns false with no step run and no progress reported;
		// later checks happen only between steps, so a running step always finishes first.
		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		int counter = 0;

		// Each timing encloses only the step call, so message lookup and the progress update are
		// left out of the reported time.
		long startTime = getCurrentTime();

		instantiateRunSQLcl(migrationTask);

		long endTime = getCurrentTime();

		completedMessage = Utilities.nls("TASK1_COMPLETED");

		nextMessage = Utilities.nls("TASK1_NEXT");

		counter++;
		// The count passed is the step just finished; after this call the monitor shows 1 of 9.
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

		// Called after step 6's cancel check and before step 7's start time, so its time belongs
		// to no step; steps 7 to 9 all run after it.
		alterSessionToADWCAdmin();

		startTime = getCurrentTime();

		deployMetadataObjects(migrationTask);

		endTime = getCurrentTime();

		// deployMetadataObjects has already run either way; the flag only picks the TASK7 or
		// TASK71 message keys.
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

		dataUnloadAndLoad(migrationTask);

		endTime = getCurrentTime();

		// Step 8 reports with the TASK91 keys when deployment was started and with the TASK81 keys
		// otherwise.
		if (m_redshiftUIData.isStartDeployment()) {
			completedMessage = Utilities.nls("TASK91_COMPLETED");

			nextMessage = Utilities.nls("TASK91_NEXT");
		} else {
			completedMessage = Utilities.nls("TASK81_COMPLETED");

			nextMessage = Utilities.nls("TASK81_NEXT");
		}

		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		startTime = getCurrentTime();

		endRedshiftMigration();

		endTime = getCurrentTime();

		completedMessage = Utilities.nls("TASK10_COMPLETED");

		nextMessage = Utilities.nls("TASK10_NEXT");

		// Both conditions are needed: with the scheduler box checked but a null scheduler type,
		// the TASK10 messages stay.
		if (m_redshiftUIData.isUseDBMSSchedulerChecked() && m_redshiftUIData.getDBMSSchedulerType() != null) {
			completedMessage = Utilities.nls("TASK10_SCHEDULED_FOR_LATER_DATE");

			nextMessage = Utilities.nls("TASK10_NEXT_SCHEDULED");
		}

		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		// Reached only after all nine steps ran and were reported with no cancel seen.
		return true;
	}
}
