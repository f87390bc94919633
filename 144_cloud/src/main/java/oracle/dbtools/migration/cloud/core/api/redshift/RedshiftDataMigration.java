package oracle.dbtools.migration.cloud.core.api.redshift;

import java.io.IOException;
import java.sql.SQLException;

import oracle.dbtools.migration.cloud.core.utils.SQLCLException;
import oracle.dbtools.migration.cloud.ui.backendDelegation.BackendDelegatorRaptorTask;

/**
 * Data-only flavour with five reported steps; only the first, second and last do work.
 */
public class RedshiftDataMigration extends RedshiftMigration {

	public RedshiftDataMigration() {
		super();
	}

	public RedshiftDataMigration(RedshiftMigrationUIDataInput redshiftUIData) {
		super(redshiftUIData);
	}

	/**
	 * Runs the migration steps in order, reporting progress after each one and stopping early when the task is
	 * cancelled:
	 * 
	 * Step 1: Instantiate Run SQL
	 * 
	 * Step 2: Switch the session to the migration repository and run Generate Data
	 * 
	 * Step 3: Switch the session to the ADWC admin; only progress is reported
	 * 
	 * Step 4: Only progress is reported
	 * 
	 * Step 5: Completion of Migration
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

		// Must equal the number of progress updates below so the monitor ends at 5 of 5.
		final int totalTaskCount = 5;

		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		int counter = 0;

		long startTime = getCurrentTime();

		instantiateRunSQLcl(migrationTask);

		long endTime = getCurrentTime();

		completedMessage = "Redshift Instantiate Run SQL completed";

		// These messages are fixed English text, not looked up through Utilities.nls as the other
		// flavours do.
		nextMessage = "Redshift Instantiate Run SQL completed. \n In progress.. Redshift Migration Repository Installation.";

		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		// Generate Data runs in the migration repository session, so the switch must come before
		// it.
		alterSessionToMigrationRepos();

		startTime = getCurrentTime();

		runGenerateData(migrationTask);

		endTime = getCurrentTime();

		completedMessage = "Redshift Generation completed.";

		nextMessage = "Redshift Generation completed. \n In progress.. Redshift Unload Data to S3";

		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		// The session is switched to the ADWC admin, but no work runs in this step.
		alterSessionToADWCAdmin();

		// Start and end are read back to back, so the reported duration is near zero.
		startTime = getCurrentTime();

		endTime = getCurrentTime();

		completedMessage = "Redshift Unload Data to S3 completed.";

		nextMessage = "Redshift Unload Data to S3 completed. \n In progress.. Deploy Metadata to ADWC.";

		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		// No work runs in this step either; only progress is reported.
		startTime = getCurrentTime();

		endTime = getCurrentTime();

		completedMessage = "Data Load from Redshift to ADWC completed.";

		nextMessage = "Data Load from Redshift to ADWC completed.";

		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		if (migrationTask.getCancelInvoked()) {
			return false;
		}

		startTime = getCurrentTime();

		endRedshiftMigration();

		endTime = getCurrentTime();

		completedMessage = "Redshift to ADWC Migration completed.";

		nextMessage = "Redshift to ADWC Migration completed.";

		counter++;
		migrationTask.updateProgressMonitor(counter, totalTaskCount, nextMessage, completedMessage,
				getDiffTime(startTime, endTime));

		return true;
	}
}
