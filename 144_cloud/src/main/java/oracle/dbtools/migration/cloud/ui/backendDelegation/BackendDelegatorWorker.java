/*
 * Holds the inputs for one migration run (source and target database names, bucket, access key
 * values, schema lists and flags) and reports progress through a DeterminateProgressMonitor that
 * the constructor builds with a 0 to 100 range. Callers fill the inputs through the setters, and
 * printRedshiftData writes them to standard output. doTestRunForProgressMonitor moves the monitor
 * from 10 to 100 in ten steps and records the outcome in result. updateProgressMonitor scales a
 * current/total count onto the monitor's range. stepsCompleted and result are the state that these
 * methods share with callers of getStepsCompleted and getResult.
 */
package oracle.dbtools.migration.cloud.ui.backendDelegation;

import java.awt.Component;
import java.util.logging.Logger;

import oracle.javatools.dialogs.progress.DeterminateProgressMonitor;

public class BackendDelegatorWorker implements Runnable {

	/**
	 * Logger named after this class; doTestRunForProgressMonitor uses it to record the start and
	 * end of a run along with the thread id.
	 */
	private Logger logger = Logger.getLogger(BackendDelegatorWorker.class.getName());
	private DeterminateProgressMonitor progressMonitor;
	private String message;
	private String title;
	private int stepsCompleted;
	/**
	 * Starts as "Task in progress". doTestRunForProgressMonitor replaces it with "Task Aborted" or
	 * "Task completed", so getResult shows how the last run ended.
	 */
	private String result = "Task in progress";
	private String redShiftDatabase = null;
	private String targetDatabase = null;
	private String s3Bucket = null;
	private String awsSecureAccess = null;
	private String awsAccessKey = null;
	private String[] selectedSchemas = null;
	private String migrationType = null;
	private String[] availableSchemas = null;
	/**
	 * A Boolean object that starts as false. printRedshiftData shows false until setMigrationNow
	 * stores another value, which may also be null.
	 */
	private Boolean migrationNow = false;
	private String scriptsInDirectory = null;

	/**
	 * The parent component anchors the monitor dialog. The title and message are kept and also
	 * passed to the monitor, and the note text is fixed. stepsCompleted is reset to 0 so it
	 * matches the bar's minimum.
	 */
	public BackendDelegatorWorker(Component parent, String titleParam, String messageParam) {
		this.message = messageParam;
		this.title = titleParam;
		setStepsCompleted(0);
		progressMonitor =
				new DeterminateProgressMonitor(parent, titleParam, "Redshift Migration in action", messageParam);
		progressMonitor.setMinimum(0);
		progressMonitor.setBarVisible(true);
		progressMonitor.setMaximum(100);
		progressMonitor.setMillisToDecideToPopup(0); // this is how to guarantee that it pops up
	}

	/**
	 * Runs this object's run method on a new thread and returns at once, without waiting for that
	 * thread.
	 */
	public void start() {
		new Thread(this).start();

	}

	@Override
	public void run() {
	}

	/**
	 * Returns false as soon as the user cancels and true after reaching 100. Each step sleeps 50
	 * ms, so an uncancelled run takes about half a second. The cancel check comes after the sleep
	 * and before the progress update, so an aborted bar still shows the last completed step. An
	 * interrupt skips that step's update, but the loop keeps going.
	 */
	public boolean doTestRunForProgressMonitor() {
		System.out.println("BackendDelegatorWorker.RUN ..." + Thread.currentThread().getId());
		logger.info("BackendDelegatorWorker.RUN ..." + Thread.currentThread().getId());

		// advance the monitor in steps of 10 percent, stopping early if the user cancels
		for(int i = 10; i<= 100; i+=10) {		
			// Reset on every pass so that a reader polling getResult during the loop sees the
			// in-progress text.
			setResult("Task in progress");
			try {
				Thread.sleep(50);
				if (progressMonitor.isCanceled()) {
					setResult("Task Aborted");
					progressMonitor.close();
					return false;
				}

				// stepsCompleted is stored first so the bar and the note both read the same value.
				setStepsCompleted(i);
				progressMonitor.setProgress(getStepsCompleted());
				progressMonitor.getPanel().setNote("Percentage completed=" + getStepsCompleted() );
			} catch (InterruptedException e) {
			}
		}

		setResult("Task completed");
		// finish is called before close only on the success path; a cancel closes the monitor
		// without calling finish.
		progressMonitor.finish();
		progressMonitor.close();
		logger.info("BackendDelegatorWorker.RUN ..." + Thread.currentThread().getId() + "... over!");
		return true;
	}

	/**
	 * Sleeps 500 ms before each update, then scales current/total onto the width of the range.
	 * With 0..100, current=3 and total=4 give (int)(0.75*100)=75, and 1 of 3 truncates to 33. With
	 * total=0 the double division gives NaN (cast to 0) when current is 0, or Infinity (cast to
	 * Integer.MAX_VALUE) when current is positive.
	 */
	private void updateProgressMonitor(int current, int total, String note) {
		try {
			Thread.sleep(500);
		} catch (InterruptedException interruptedException) {}
		int minimum = progressMonitor.getMinimum();
		setStepsCompleted((int)((double)current / total * (progressMonitor.getMaximum() - minimum)));
		progressMonitor.setProgress(getStepsCompleted());
		progressMonitor.getPanel().setNote("Percentage completed=" + getStepsCompleted() + ": " + note);
	}

	/**
	 * Prints one input per line. Each schema array is printed one element per line, and a null or
	 * empty array prints a single fixed "NO ..." line in its place.
	 */
	private void printRedshiftData() {
		System.out.println("BackendDelegatorWorker.doMigrationWork.....Test Redshift input data ...");
		System.out.println("BackendDelegatorWorker.printRedshiftData.getRedShiftDatabase() = " + this.getRedShiftDatabase());
		System.out.println("BackendDelegatorWorker.printRedshiftData.getTargetDatabase() = " + this.getTargetDatabase());
		System.out.println("BackendDelegatorWorker.printRedshiftData.getMigrationType() = " + this.getMigrationType());
		System.out.println("BackendDelegatorWorker.printRedshiftData.getAWSAccessKey() = " + this.getAWSAccessKey());
		// Prints asterisks when a secure access value is set and the text "null" when it is not,
		// so the value itself never reaches standard output.
		System.out.println("BackendDelegatorWorker.printRedshiftData.getAWSSecureAccess() = "
				+ (this.getAWSSecureAccess() != null ? "********" : null));
		System.out.println("BackendDelegatorWorker.printRedshiftData.getS3Bucket() = " + this.getS3Bucket());
		if (this.getAvailableSchemas() != null && this.getAvailableSchemas().length > 0) {
			for (String available_schema : this.getAvailableSchemas()) {
				System.out.println("BackendDelegatorWorker.printRedshiftData.available_schema = " + available_schema);
			}
		} else
			System.out.println("BackendDelegatorWorker.printRedshiftData.available_schemas = NO AVAILABLE DATABASES.");

		if (this.getSelectedSchemas() != null && this.getSelectedSchemas().length > 0) {
			for (String selected_schema : this.getSelectedSchemas()) {
				System.out.println("BackendDelegatorWorker.printRedshiftData.selected_schema = " + selected_schema);
			}
		} else
			System.out.println("BackendDelegatorWorker.printRedshiftData.selected_schemas = NO SELECTED DATABASES.");

		System.out.println("BackendDelegatorWorker.printRedshiftData.getMigrationNow() = " + this.getMigrationNow());
		System.out.println("BackendDelegatorWorker.printRedshiftData.getScriptsInDirectory() = "
				+ this.getScriptsInDirectory());

	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Asks the monitor directly, so this reflects the dialog's cancel state even while no run is
	 * active.
	 */
	public boolean hasUserCancelled() {
		return progressMonitor.isCanceled();
	}

	public int getStepsCompleted() {
		return stepsCompleted;
	}

	public void setStepsCompleted(int stepsCompleted) {
		this.stepsCompleted = stepsCompleted;
	}

	public void setRedshiftDatabase(String redShiftDatabase) {
		this.redShiftDatabase = redShiftDatabase;
	}

	public void setTargetDatabase(String targetDatabase) {
		this.targetDatabase = targetDatabase;
	}

	public void setS3Bucket(String s3Bucket) {
		this.s3Bucket = s3Bucket;
	}

	public void setAWSSecureAccess(String awsSecureAccess) {
		this.awsSecureAccess = awsSecureAccess;

	}

	public void setAWSAccessKey(String awsAccessKey) {
		this.awsAccessKey = awsAccessKey;
	}

	/**
	 * Stores the caller's array itself, not a copy, so later changes to that array show through
	 * here and in printRedshiftData.
	 */
	public void setSelectedSchemas(String[] selectedSchemas) {
		this.selectedSchemas = selectedSchemas;
	}

	public void setAvailableSchemas(String[] availableSchemas) {
		this.availableSchemas = availableSchemas;
	}

	public void setMigrationType(String migrationType) {
		this.migrationType = migrationType;
	}

	public String getRedShiftDatabase() {
		return redShiftDatabase;
	}

	public String getTargetDatabase() {
		return targetDatabase;
	}

	public String getMigrationType() {
		return migrationType;
	}

	public String getAWSAccessKey() {
		return awsAccessKey;
	}

	public String getAWSSecureAccess() {
		return awsSecureAccess;
	}

	public String getS3Bucket() {
		return s3Bucket;
	}

	public String[] getAvailableSchemas() {
		return availableSchemas;
	}

	public String[] getSelectedSchemas() {
		return selectedSchemas;
	}

	/**
	 * Private; within this class only printRedshiftData reads it.
	 */
	private Boolean getMigrationNow() {
		return migrationNow;
	}

	public void setMigrationNow(Boolean migrationNow) {
		this.migrationNow = migrationNow;
	}

	/**
	 * @return the scriptsInDirectory
	 */
	private String getScriptsInDirectory() {
		return scriptsInDirectory;
	}

	/**
	 * @param scriptsInDirectory
	 *            the scriptsInDirectory to set
	 */
	public void setScriptsInDirectory(String scriptsInDirectory) {
		this.scriptsInDirectory = scriptsInDirectory;
	}

}
