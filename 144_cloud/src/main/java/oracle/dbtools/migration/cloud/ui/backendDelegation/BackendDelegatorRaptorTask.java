/*
 * Runs a Redshift-to-Oracle migration as a cancellable background RaptorTask and writes a readable
 * log of it. The constructors store the page's inputs, set the script directory on the shared
 * CoreLogger and point the shared LogManager at that directory. doWork then calls one of three
 * thin wrappers, and each of them calls startMigration. startMigration logs the inputs and
 * preferences, copies everything into a RedshiftMigrationUIDataInput, and hands that input and
 * this task to the DDL, data or DDL-and-data migration class chosen by the migration type.
 * updateProgressMonitor turns step counts into the percentage, message and log line shown for the
 * task, and the completed flag decides how the log footer reads.
 */
package oracle.dbtools.migration.cloud.ui.backendDelegation;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import oracle.dbtools.migration.cloud.CloudMigrationsResources;
import oracle.dbtools.migration.cloud.core.api.redshift.RedshiftDDLAndDataMigration;
import oracle.dbtools.migration.cloud.core.api.redshift.RedshiftDDLMigration;
import oracle.dbtools.migration.cloud.core.api.redshift.RedshiftDataMigration;
import oracle.dbtools.migration.cloud.core.api.redshift.RedshiftMigrationUIDataInput;
import oracle.dbtools.migration.cloud.core.utils.SQLCLException;
import oracle.dbtools.migration.cloud.core.utils.log.CoreLogger;
import oracle.dbtools.migration.cloud.ui.log.LogManager;
import oracle.dbtools.migration.cloud.ui.preferences.CloudMigrationOptions;
import oracle.dbtools.migration.cloud.ui.utils.Utilities;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.javatools.db.DBException;

/**
 * The Boolean result from doWork is the completed flag returned by the chosen migration class.
 */
public class BackendDelegatorRaptorTask extends RaptorTask<Boolean> {

    private final static boolean DEBUG = false;

    private String redShiftDatabase = null;
    private String redShiftDatabaseDisplayName = null;
    private String targetDatabase = null;
    private String targetDatabaseDisplayName = null;
    private String s3Bucket = null;
    /**
     * Held as plain text and copied into the migration input; the dumps of the setup below print
     * this key but mask the secret.
     */
    private String awsAccessKey = null;
    private String awsSecureAccessPassword = null;
    /**
     * The schemas picked on the page, passed to the migration as its source selection and also
     * written to the log.
     */
    private String selectedSchemas[] = null;
    private String availableSchemas[] = null;

    /**
     * These two arrays only reach the migration input and the log; this class never reads their
     * contents.
     */
    private String previouslyDeployedSchemas[] = null;
    private String newDeployableSchemas[] = null;

    private String migrationType = null;
    /**
     * Holds the progress percentage last given to the descriptor; it is -1 until the full
     * constructor sets it to 0.
     */
    private int stepsCompleted       = -1;

    /**
     * Together with scriptsInDirectory, this decides which branch doWork takes, and it becomes the
     * input's start-deployment flag.
     */
    private Boolean migrationNow     = false;
    /**
     * Null means no scripts directory was chosen, and the full constructor also makes it the SQL
     * script and log directory.
     */
    private String scriptsInDirectory = null;

    /**
     * Both loggers are static, so each construction repoints them for every instance; the
     * directory from the last task built is the one in use.
     */
    private static LogManager logManager;
    private static CoreLogger coreLogger;

    // ADWC_COPY_DATA Redshift 
    HashMap<String, Object> prefHashmap = null;

    private String migrationRepositoryPassword = null;
    private Boolean isDropMigrationRepository = false;
    private Boolean cancelInvoked = false;
    /**
     * Set by startMigration from the migration's result, or to false when an exception is caught;
     * logPostMigrationData reads it to pick a success or failure footer.
     */
    private Boolean completed = false;

    private Logger backendDelegatorRaptorTaskLogger = Logger.getLogger(BackendDelegatorRaptorTask.class.getName());
    
    /**
     * Set by setMigrationTimeTicker; the difference between end and start gives the total time
     * written in the footer.
     */
    private long migrationStartTime;
    private long migrationEndTime;

    /**
     *  Creates the task using the output directory from the preferences.
     * @param name
     */
    public BackendDelegatorRaptorTask(String name)
    {
        // Uses the plain RaptorTask constructor; nothing in this class sets the migration fields
        // for it, so they keep their defaults and prefHashmap stays null.
        super(name);
        this.coreLogger = CoreLogger.getInstance();
        // The script directory comes from the saved preferences here, whereas the full constructor
        // uses the directory passed in.
        this.coreLogger.setSqlScriptDirectory(CloudMigrationOptions.getPrefenceOutputDirectory());
        this.logManager = LogManager.getInstance();
        // The log directory is read back from the CoreLogger, so both loggers write to the same
        // place.
        this.logManager.setDirectory(this.coreLogger.getSqlScriptDirectory());
        LogManager.resetLineNumber();
        setCancellable(true);
    }
    
    /**
     *  Sets the task attributes which are based off the arguments passed in.
     * @param name
     * @param redShiftDatabase
     * @param targetDatabase
     * @param awsAccessKey
     * @param awsSecureAccessPassword
     * @param s3Bucket
     * @param selectedSchemas
     * @param availableSchemas
     * @param migrationType
     * @param migrationNow
     * @param scriptsInDirectory
     * @param prefHashmap
     * @param redShiftDatabaseDisplayName
     * @param targetDatabaseDisplayName
     * @param isDropMigrationRepository
     * @param migrationRepositoryPassword
     * @param previouslyDeployedSchemas
     * @param newDeployableSchemas
     */

    public BackendDelegatorRaptorTask(String name, String redShiftDatabase, String targetDatabase, String awsAccessKey,
            String awsSecureAccessPassword, String s3Bucket, String[] selectedSchemas,
            String[] availableSchemas, String migrationType, Boolean migrationNow, String scriptsInDirectory,
            HashMap<String, Object> prefHashmap, String redShiftDatabaseDisplayName, String targetDatabaseDisplayName, 
            Boolean isDropMigrationRepository, String migrationRepositoryPassword, String[] previouslyDeployedSchemas,
            String[] newDeployableSchemas) {

        // Passes true and MODAL_OPTIONAL to RaptorTask for how the task is run.
        super(name, true, IRaptorTaskRunMode.MODAL_OPTIONAL);

        setRedshiftDatabase(redShiftDatabase);
        setRedshiftDatabaseDisplayName(redShiftDatabaseDisplayName);
        setTargetDatabase(targetDatabase);
        setTargetDatabaseDisplayName(targetDatabaseDisplayName);
        setS3Bucket(s3Bucket);
        setAWSSecureAccess(awsSecureAccessPassword);
        setAWSAccessKey(awsAccessKey);
        setSelectedSchemas(selectedSchemas);
        setPreviouslyDeployedSchemas(previouslyDeployedSchemas);
        setNewDeployableSchemas(newDeployableSchemas);
        setAvailableSchemas(availableSchemas);
        setMigrationType(migrationType);
        setMigrationNow(migrationNow);
        setScriptsInDirectory(scriptsInDirectory);
        // Progress starts at 0 percent for this task.
        setStepsCompleted(0);
     
        // ADWC_COPY_DATA Redshift options managed via preferences
        if (prefHashmap == null) {
            // A null map is only logged and then kept; the preference getters used while logging
            // before a migration cast values from this map, so a migration run needs it filled.
            backendDelegatorRaptorTaskLogger.info("preferenceHashmap == null");
        }
        this.prefHashmap = prefHashmap;
        
        setMigrationRepositoryPassword(migrationRepositoryPassword);
        setIsDropMigrationRepository(isDropMigrationRepository);
        
        // Build logger for a given migration
        this.coreLogger = CoreLogger.getInstance();
        // The scripts directory passed in becomes the SQL script directory, and it can be null
        // when no directory was chosen.
        this.coreLogger.setSqlScriptDirectory(getScriptsInDirectory());
        this.logManager = LogManager.getInstance();
        this.logManager.setDirectory(this.coreLogger.getSqlScriptDirectory());
        // Resets the LogManager's static line counter so numbering starts again for this
        // migration.
        LogManager.resetLineNumber();
        setCancellable(true);
    }

    /**
     * doWork for RaptorTask
     * 
     * @throws TaskException
     */
    @Override
    protected Boolean doWork() throws TaskException {

        backendDelegatorRaptorTaskLogger.info("BackendDelegatorRaptorTask.doWork....start.");
        // Stays false when migrationNow is false and no scripts directory is set, because none of
        // the three branches matches that case.
        Boolean result = false;

        // Migrate Now without a scripts directory
        if (getMigrationNow() && getScriptsInDirectory() == null) {
            try {
                result = migrateNow();
            } catch (IOException e) {
                // log the exception to log manager
                logManager.logStringWithComments("IO Exception happened.", e);
                // The new TaskException takes the IOException's message and its cause.
                throw new TaskException(e.getMessage(), e.getCause());
            }
        }
        else if (!getMigrationNow() && getScriptsInDirectory() != null) {
            try {
                // Scripts only: startMigration later sets start-deployment to false because
                // migrationNow is false here.
                result = migrateScripts(getScriptsInDirectory());
            } catch (IOException e) {
                // log the exception to log manager
                logManager.logStringWithComments("IO Exception happened.", e);
                throw new TaskException(e.getMessage(), e.getCause());
            }
        }

        // Migrate Now with Dump To Scripts
        else if (getMigrationNow() && getScriptsInDirectory() != null) {
            // As in the other two branches, an IOException here is logged and rethrown as a
            // TaskException.
            try {
                result = migrateNowAndDumpScripts(getScriptsInDirectory());
            } catch (IOException e) {
                // log the exception to log manager
                logManager.logStringWithComments("IO Exception happened.", e);
                throw new TaskException(e.getMessage(), e.getCause());
            }
        }

        backendDelegatorRaptorTaskLogger.info("BackendDelegatorRaptorTask.doWork....end.");
        return result;
    }
    
    /**
     * Records the request in cancelInvoked and marks the descriptor cancelled; it returns true in
     * every case.
     */
    public boolean cancel() {
        setCancelInvoked(true);
        getDescriptor().setCancelled(true);
        return true;
    }
    
    private void setRedshiftDatabaseDisplayName(String redShiftDatabaseDisplayName) {
        this.redShiftDatabaseDisplayName = redShiftDatabaseDisplayName;
    }
    
    public String getRedShiftDatabaseDisplayName() {
        return this.redShiftDatabaseDisplayName;
    }
    
    public void setRedshiftDatabase(String redShiftDatabase) {
        this.redShiftDatabase = redShiftDatabase;
    }

    public String getRedShiftDatabase() {
        return this.redShiftDatabase;
    }
    
    private void setTargetDatabaseDisplayName(String targetDatabaseDisplayName) {
        this.targetDatabaseDisplayName = targetDatabaseDisplayName;
    }
    
    public String getTargetDatabaseDisplayName() {
        return this.targetDatabaseDisplayName;
    }
    
    public void setTargetDatabase(String targetDatabase) {
        this.targetDatabase = targetDatabase;
    }

    public String getTargetDatabase() {
        return this.targetDatabase;
    }

    public void setS3Bucket(String s3Bucket) {
        this.s3Bucket = s3Bucket;
    }

    public String getS3Bucket() {
        return this.s3Bucket;
    }

    public void setAWSSecureAccess(String awsSecureAccessPassword) {
        this.awsSecureAccessPassword = awsSecureAccessPassword;
    }

    public String getAWSSecureAccess() {
        return this.awsSecureAccessPassword;
    }

    public void setAWSAccessKey(String awsAccessKey) {
        this.awsAccessKey = awsAccessKey;
    }

    public String getAWSAccessKey() {
        return this.awsAccessKey;
    }

    public void setSelectedSchemas(String[] selectedSchemas) {
        this.selectedSchemas = selectedSchemas;
    }

    public String[] getSelectedSchemas() {
        return this.selectedSchemas;
    }

    public void setAvailableSchemas(String[] availableSchemas) {
        this.availableSchemas = availableSchemas;
    }

    public String[] getAvailableSchemas() {
        return this.availableSchemas;
    }

    public void setPreviouslyDeployedSchemas(String[] previouslyDeployedSchemas) {
        this.previouslyDeployedSchemas = previouslyDeployedSchemas;
    }

    public String[] getPreviouslyDeployedSchemas() {
        return this.previouslyDeployedSchemas;
    }

    public void setNewDeployableSchemas(String[] newDeployableSchemas) {
        this.newDeployableSchemas = newDeployableSchemas;
    }

    public String[] getNewDeployableSchemas() {
        return this.newDeployableSchemas;
    }

    public void setMigrationType(String migrationType) {
        this.migrationType = migrationType;
    }

    public String getMigrationType() {
        return this.migrationType;
    }

    public int getStepsCompleted() {
        return stepsCompleted;
    }

    public void setStepsCompleted(int stepsCompleted) {
        this.stepsCompleted = stepsCompleted;
    }

    /**
     * Returns the boxed flag; doWork and logPreMigrationData unbox it, so it must not be null
     * there.
     */
    private Boolean getMigrationNow() {
        return migrationNow;
    }

    private void setMigrationNow(Boolean migrationNow) {
        this.migrationNow = migrationNow;
    }

    private String getScriptsInDirectory() {
        return scriptsInDirectory;
    }

    private void setScriptsInDirectory(String scriptsInDirectory) {
        this.scriptsInDirectory = scriptsInDirectory;
    }

    private void consoleOutputRedshiftData() {
        System.out.println(getSetupParametersAsString());
    }

    private void loggerOutputRedshiftData() {
        backendDelegatorRaptorTaskLogger.info(getSetupParametersAsString());
    }

    /**
     * Builds a multi-line dump of the setup with each line ended by a newline, and the AWS secret
     * and repository password are masked with asterisks.
     */
    private String getSetupParametersAsString() {
        String text = "";

        text += stringln("========================================================");
        text += stringln("BackendDelegatorWorker.doMigrationWork.....Test Redshift input data ...");
        text += stringln("BackendDelegatorWorker.consoleOutputRedshiftData.getRedShiftDatabase() = " + getRedShiftDatabase());
        text += stringln("BackendDelegatorWorker.consoleOutputRedshiftData.getTargetDatabase() = " + getTargetDatabase());
        text += stringln("BackendDelegatorWorker.consoleOutputRedshiftData.getMigrationType() = " + getMigrationType());
        text += stringln("BackendDelegatorWorker.consoleOutputRedshiftData.getAWSAccessKey() = " + getAWSAccessKey());
        text += stringln("BackendDelegatorWorker.consoleOutputRedshiftData.getAWSSecureAccess() = " + "****************");
        text += stringln("BackendDelegatorWorker.consoleOutputRedshiftData.getS3Bucket() = " + getS3Bucket());

        // A null or empty array adds one placeholder line; otherwise each schema gets its own
        // line.
        if (getAvailableSchemas() != null && getAvailableSchemas().length > 0) {
            for (String item : getAvailableSchemas()) {
                text += stringln("BackendDelegatorWorker.consoleOutputRedshiftData.available_schema = " + item);
            }
        } else {
            text += stringln("BackendDelegatorWorker.consoleOutputRedshiftData.available_schemas = NO AVAILABLE DATABASES.");
        }
        if (getSelectedSchemas() != null && getSelectedSchemas().length > 0) {
            for (String item : getSelectedSchemas()) {
                text += stringln("BackendDelegatorWorker.consoleOutputRedshiftData.selected_schema = " + item);
            }
        } else {
            text += stringln("BackendDelegatorWorker.consoleOutputRedshiftData.selected_schemas = NO SELECTED DATABASES.");
        }
        text += stringln("BackendDelegatorWorker.consoleOutputRedshiftData.getMigrationNow() = " + getMigrationNow());
        text += stringln("BackendDelegatorWorker.consoleOutputRedshiftData.getScriptsInDirectory() = " + getScriptsInDirectory());
        text += stringln("BackendDelegatorWorker.consoleOutputRedshiftData.getMigrationRepositoryPassword() = " + "****************");
        text += stringln("BackendDelegatorWorker.consoleOutputRedshiftData.getIsDropMigrationRepository() = " + getIsDropMigrationRepository());
        text += stringln("========================================================");

        return text;
    }

    /**
     * Adds a single newline so that the += chain above yields one entry per line.
     */
    private String stringln(String text) {
        return text + "\n";
    }
    
    /**
     * Public because the migration classes get this task in startMigration; i is the step just
     * done and count is the total number of steps.
     */
    public void updateProgressMonitor(int i, int count, String taskMessage, String taskLogMessage,
            long taskTime) {

        try {
            // Each call waits one second before it updates; an interrupt ends the wait early and
            // is ignored.
            Thread.sleep(1000);
        } catch (InterruptedException ie) {
            // do nothing
        }

        // The ratio is found in double and then truncated to an int percentage. For example, i=3
        // and count=8 give 0.375*100=37.5, so 37 is set. With count 0 the double result is NaN
        // (i=0) or Infinity (i>0), and these cast to 0 or Integer.MAX_VALUE.
        setStepsCompleted((int) (((double) i / (double) count) * (100 - 0)));
        getDescriptor().setProgress(getStepsCompleted());
        // The task message shows the step as [i/count], for example [3/8], followed by the step's
        // own text.
        setMessage(Utilities.nls("TASK_OF_TASKS_COMPLETED") + "[" + i + "/" + count + "]: " + taskMessage);
        // The log line has the same [i/count] tag, with taskTime after it in whole seconds.
        logManager.logStringWithComments(Utilities.nls("TASK") + "[" + i + "/" + count + "]: " + taskLogMessage, " [" + convertMilliToSecs(taskTime) + " ]");
    }
    
    private Boolean migrateNow() throws TaskException, IOException {
        String logmessage = "BackendDelegatorRaptorTask.migrateNow.RUN ..." + Thread.currentThread().getId();
        String logmessage2 = "BackendDelegatorRaptorTask.migrateNow.RUN ...Over.";
        traceFlow(logmessage);
        backendDelegatorRaptorTaskLogger.info(logmessage);
        // This local shadows the completed field; it holds the value returned by startMigration.
        Boolean completed = startMigration();
        backendDelegatorRaptorTaskLogger.info(logmessage2);
        traceFlow(logmessage2);
        return completed;
    }
    
    /**
     * The body is empty, so calls to it only build their message strings.
     */
    public void traceFlow(String logMsg) {
    }
    
    // Migrate Now and Dump To Scripts
    private Boolean migrateNowAndDumpScripts(String scriptsInDirectory) throws TaskException, IOException {
        Boolean result = startMigration();
        return result;
    }

    // No Migrate Now Only Scripts
    private Boolean migrateScripts(String scriptsInDirectory) throws TaskException, IOException {
        Boolean result = startMigration();
        return result;
    }
    
    /**
     * Runs the migration in a fixed order: log the header and inputs, build the input, run the
     * migration that matches the type, then write the footer and close the log.
     */
    private Boolean startMigration() throws TaskException, IOException {
        // Initial logging
        try {
            // If the opening log fails, the log is closed and the error is rethrown before the try
            // with the finally block is reached, so no footer is written.
            logPreMigrationData();
        } catch (IOException | RuntimeException e) {
            logManager.close();
            throw e;
        }

        // Build input from Redshift Migration page
        RedshiftMigrationUIDataInput input = new RedshiftMigrationUIDataInput();

        // Add user settings from preferences
        input.setUserPreferences(this.prefHashmap);

        // Proceed to Migrate
        try {
            // Set the source connection
            input.setSourceConnectionString(getRedShiftDatabase());

            // set the Schemas
            input.setSourceSelectedSchemas(getSelectedSchemas());
            input.setSourcePreviousSchemas(getPreviouslyDeployedSchemas());
            input.setSourceUpdatedDeployableSchemas(getNewDeployableSchemas());
            input.setMigrationType(getMigrationType());
            
            // set the AWS credentials
            input.setAwsAccessKey(getAWSAccessKey());
            input.setAwsSecretAccess(getAWSSecureAccess());
            
            // set the S3 Location
            input.setAwsS3BucketHTTPSLocation(getS3Bucket());

            // set the Log directory
            input.setSqlScriptDirectory(coreLogger.getSqlScriptDirectory());
            
            // Migrate Now = deploy = true in Migration DDL and Data
            input.setStartDeployment(getMigrationNow());

            // Target
            input.setMigrationRepositoryPassword(getMigrationRepositoryPassword());
            input.setDropMigrationRepository(getIsDropMigrationRepository());
            input.setTargetConnectionString(getTargetDatabase());


            // The type is compared with localized resource strings, so it must be the exact label
            // from the page's choices. If no label matches, no migration runs and completed keeps
            // its existing value.
            if (getMigrationType().equals(Utilities.nls("REDSHIFT_PAGE_MIGRATION_CHOICE_DDL_DATA"))) {
                traceFlow("Starting DDL_AND_DATA");
                RedshiftDDLAndDataMigration ddlDataMigration = new RedshiftDDLAndDataMigration(input);
                // The migration receives this task, so it has access to this task's public
                // methods, such as updateProgressMonitor.
                completed                                    = ddlDataMigration.startRedshiftMigration(this);
                traceFlow("Ending DDL_AND_DATA");
            } else if (getMigrationType().equals(Utilities.nls("REDSHIFT_PAGE_MIGRATION_CHOICE_ONLY_DDL"))) {
                RedshiftDDLMigration ddlMigration = new RedshiftDDLMigration(input);
                completed                         = ddlMigration.startRedshiftMigration(this);
            } else if (getMigrationType().equals(Utilities.nls("REDSHIFT_PAGE_MIGRATION_CHOICE_ONLY_DATA"))) {
                RedshiftDataMigration dataMigration = new RedshiftDataMigration(input);
                completed                           = dataMigration.startRedshiftMigration(this);
            }
        } catch (DBException e) {
            backendDelegatorRaptorTaskLogger.severe("[startMigration]d be.exception=" + e.getMessage());
            completed = false;
            // log the exception to log manager
            logManager.logStringWithComments("DB Exception happened.", e);
            throw new TaskException(e.getMessage(), e.getCause());
        } catch (SQLException e) {
            backendDelegatorRaptorTaskLogger.severe("[startMigration] sql exception=" + e.getMessage());
            completed = false;
            // log the exception to log manager
            logManager.logStringWithComments("SQL Exception happened.", e);
            throw new TaskException(e.getMessage(), e.getCause());
        } catch (SQLCLException e) {
            backendDelegatorRaptorTaskLogger.severe("[startMigration] sqlcl exception=" + e.getMessage());
            completed = false;
            // log the exception to log manager
            logManager.logStringWithComments("SQLCL Exception happened.", e);
            throw new TaskException(e.getMessage(), e.getCause());
        } catch (IOException e) {
            backendDelegatorRaptorTaskLogger.severe("[startMigration] io.exception=" + e.getMessage());
            completed = false;
            // log the exception to log manager
            logManager.logStringWithComments("IO Exception happened.", e);
            throw new TaskException(e.getMessage(), e.getCause());
        } catch (Exception e) {
            backendDelegatorRaptorTaskLogger.severe("[startMigration] e.exception=" + e.getMessage());
            completed = false;
            // log the exception to log manager
            logManager.logStringWithComments("Exception happened.", e);
            throw new TaskException(e.getMessage(), e.getCause());
        } finally {
            
            // Runs on success and on failure, so the footer is written and the log is closed in
            // both cases.
            logPostMigrationData();
            logManager.close();
        }

        return completed;
    }
    
    // Log PreMigrationData
    private void logPreMigrationData() throws IOException {

        // Starts the timer before the log file exists, so the total time includes the logging done
        // before the migration.
        setMigrationTimeTicker(true);
        // A new log file must be created before any of the header lines that follow.
        logManager.createNewLogFile();
        logManager.logHeader(nls("UILOGGER_REDSHIFT_ADWC_MIGRATION"));
        logManager.logNowTime(nls("UILOGGER_STARTED_AT"));
        logManager.logDoubleDashLine(80);
        logManager.logStringWithComments(nls("UILOGGER_PRE_AWS_MIGRATION"));
        logManager.logSingleDashLine(80);
        logManager.logStringWithComments(nls("UILOGGER_AWS_REDSHIFT"), getRedShiftDatabaseDisplayName());
        logManager.logStringWithComments(nls("UILOGGER_TARGET"), getTargetDatabaseDisplayName());
        logManager.logStringsWithCommentsWrapped(nls("UILOGGER_AVALIABLE_SCHEMAS"), getAvailableSchemas());
        logManager.logStringsWithCommentsWrapped(nls("UILOGGER_PREVIOUSLY_DEPLOYED_SCHEMAS"), getPreviouslyDeployedSchemas());
        logManager.logStringsWithCommentsWrapped(nls("UILOGGER_NEW_DEPLOYABLE_SCHEMAS"), getNewDeployableSchemas());
        logManager.logStringsWithCommentsWrapped(nls("UILOGGER_SELECTED_SCHEMAS"), getSelectedSchemas());
        logManager.logStringWithComments(nls("UILOGGER_MIGRATION_TYPE"), getMigrationType());        
        // toString on the boxed flag needs it to be non-null.
        logManager.logStringWithComments(nls("UILOGGER_MIGRATION_NOW"), getMigrationNow().toString());
        
        // An empty directory string is treated the same as null and logged as not selected.
        if (getScriptsInDirectory() == null || getScriptsInDirectory().length() == 0) {
            logManager.logStringWithComments(nls("UILOGGER_UNLOAD_SCRIPTS_DIR"), nls("UILOGGER_UNLOAD_DIR_NOT_SELECTED"));
        }
        else {
            logManager.logStringWithComments(nls("UILOGGER_UNLOAD_SCRIPTS_DIR"), getScriptsInDirectory());
        }
        logManager.logStringWithComments(nls("UILOGGER_MIGRATION_DIR_IN_PREFERENCE"), getPreferencesMigrationDirectory());
        logManager.logStringWithComments(nls("UILOGGER_DROP_MIGRATION_REPOSITORY"), getIsDropMigrationRepository().toString());
        logManager.logStringWithComments(nls("UILOGGER_MIGRATION_REPOSITORY_PASSWORD"), "****************");        
        // These values come from casts on prefHashmap; a missing key gives null, and calling
        // toString on it or unboxing it in the if below fails.
        logManager.logStringWithComments(nls("UILOGGER_USE_MAX_THREAD_NUMBER"), getPreferencesUseMaxThreads().toString());
        logManager.logStringWithComments(nls("UILOGGER_USE_DBMS_SCHEDULER"), getPreferencesUseDBMSScheduler().toString());
        if (getPreferencesUseDBMSScheduler()) {
            logManager.logStringWithComments(nls("UILOGGER_DATE_TO_DEPLOY_TYPE"), getPreferencesDateToDeployType() );
            String once = nls("REDSHIFT_MIGRATION_JOBEXECUTION_CHOICE_ONCE");
            // The formatted date is logged only when the deploy type equals the localized label
            // for running once.
            if (getPreferencesDateToDeployType().equals(once)) {
                logManager.logStringWithComments(nls("UILOGGER_FORMATTED_DATE_TO_DEPLOY"), getPreferencesFormattedDateToDeployType());
            }
        }

        logManager.logEmptyLine();
        logARSPreferences();
        logCPDPreferences();
        logManager.logSingleDashLine(80);
        logManager.logEmptyLine();
    }
    
    // Log PostMigrationData
    private void logPostMigrationData() {
    	traceFlow("logPostMigrationData .....");
        // Reads the field, not the local in migrateNow, so it reflects what startMigration stored.
        if (this.completed) {
            // Both branches stamp the end time; only the success branch uses it to log the total
            // time.
            setMigrationTimeTicker(false);
            logManager.logDoubleDashLine(80);
            logManager.logStringWithComments(nls("UILOGGER_TOTAL_TIME_TO_MIGRATE"), getTotalMigrationTimeInSecs());
            logManager.logDoubleDashLine(80);
        }
        else {
            setMigrationTimeTicker(false);
            logManager.logDoubleDashLine(80);
            logManager.logStringWithComments(nls("UILOGGER_MIGRATE_FAILURE"));
            logManager.logDoubleDashLine(80);
        }
    }
    
    private void logMigrationProcessHeader() {
        logManager.logDoubleDashLine(80);
        logManager.logNowTime(nls("UILOGGER_MIGRATION_TASK_REPORT"));
        logManager.logDoubleDashLine(80);
    }
    
    /**
     * Truncates to whole seconds, so 1999 ms gives "1 secs".
     */
    public String convertMilliToSecs(long milliSeconds) {
        long ms = milliSeconds/1000;
        String secs = "" + ms + " secs";        
        return secs;
    }
    
    /**
     * Splits the time into hours, minutes and seconds without zero padding. For example, 3,725,000
     * ms gives s=3725, h=1, rest=125, mn=2 and 5 seconds left, so the result is "1:2:5".
     */
    public String convertMilliToHoursMinSecs(long milliSeconds) {
        long s = milliSeconds/1000;
        long h = s / 3600;
        long rest = s - h * 3600;
        long mn = rest / 60;

        String time = h + ":" + mn + ":" + (rest - mn * 60);

        return time;
    }
    
    /**
     * true records the start time and false records the end time; both use wall-clock
     * milliseconds.
     */
    private void setMigrationTimeTicker(boolean startTicker) {
        if (startTicker) {
            this.migrationStartTime = System.currentTimeMillis();
        }
        else {
            this.migrationEndTime = System.currentTimeMillis();
        }
    }
    
    private String getTotalMigrationTimeInSecs() {
        // If the start was never stamped, it is 0, and the result counts from the epoch.
        long totalTime =  this.migrationEndTime - this.migrationStartTime;
        
        return convertMilliToHoursMinSecs(totalTime);
    }

    private void logARSPreferences() {
        logManager.logSingleDashLine(80);
        logManager.logStringWithComments(nls("UILOGGER_REDSHIFT_SETTINGS"));
        logManager.logSingleDashLine(80);
        // Concatenating with "" turns a missing overwrite value into the text "null" instead of
        // failing.
        logManager.logStringWithComments(decorateRedshitPrefix(nls("UILOGGER_REDSHIFT_ALLOWOVERWRITE")), getPreferencesARSOverWrite()+ "");
        logManager.logSingleDashLine(80);
        logManager.logEmptyLine();
    }
    
    public String decorateRedshitPrefix(String text) {
        return "Redshift [" + text + "]";
    }
    
    private Boolean getPreferencesARSOverWrite() {
        // The cast needs the stored value to be a Boolean, or this throws ClassCastException.
        return (Boolean) prefHashmap.get("ARS.OVERWRITE");
    }
    
    private void logCPDPreferences() {
        logManager.logSingleDashLine(80);
        logManager.logStringWithComments(nls("UILOGGER_ADWC_COPYDATA_PREFERENCE"));
        logManager.logSingleDashLine(80);
        // Unlike the line above, toString fails if CPD.REJLIM is missing from the map.
        logManager.logStringWithComments(decorateADWCopyDataPrefix(nls("UILOGGER_ADWC_PREFERENCE_REJECT_LIMIT")), getPreferencesCPDRejlim().toString());
        logManager.logSingleDashLine(80);
        logManager.logEmptyLine();
    }

    public String decorateADWCopyDataPrefix(String text) {
        return "ADWC CopyData [" + text + "]";
    }
    
    private Integer getPreferencesCPDRejlim() {
        return (Integer)prefHashmap.get("CPD.REJLIM");
    }
    
    private String getPreferencesMigrationDirectory() {
        return (String) prefHashmap.get("REDSHIFT_MIGRATION_DIR");
      }
    
    private Integer getPreferencesUseMaxThreads() {
        return (Integer) prefHashmap.get("MAX_NUMBER_THREADS");
    }
    
    private Boolean getPreferencesUseDBMSScheduler() {
        return (Boolean) prefHashmap.get("USE_DBMS_SCHEDULER");
    }
    
    private String getPreferencesDateToDeployType() {
        return (String) prefHashmap.get("DATE_TO_DEPLOY_TYPE");
    }
    
    private long getPreferencesDateToDeploy() {
        // Unboxing to long fails if DATE_TO_DEPLOY is missing from the map.
        return (Long) prefHashmap.get("DATE_TO_DEPLOY");
    }
    
    private String getPreferencesDateToDeployTimeZone() {
        return (String) prefHashmap.get("DATE_TO_DEPLOY_TIME_ZONE");
    }
    
    private String getPreferencesFormattedDateToDeployType() {
        return (String) prefHashmap.get("FORMATTED_DATE_TO_DEPLOY");
    }

    public String getMigrationRepositoryPassword() {
        return this.migrationRepositoryPassword;
    }
    
    public void setMigrationRepositoryPassword(String migrationRepositoryPassword) {
        this.migrationRepositoryPassword = migrationRepositoryPassword;
    }
    
    public Boolean getIsDropMigrationRepository() {
        return this.isDropMigrationRepository;
    }
    
    public void setIsDropMigrationRepository(Boolean isDropMigrationRepository) {
        this.isDropMigrationRepository = isDropMigrationRepository;
    }
    
    public Boolean getCancelInvoked() {
        return cancelInvoked;
    }

    public void setCancelInvoked(Boolean cancelInvoked) {
        this.cancelInvoked = cancelInvoked;
    }
    
    protected void tearDown() {
        traceFlow("[BackendDelegatorRaptorTask] teardown ... goes here.");
    }

    /**
     * The superclass check runs first, so if it throws, nothing is traced.
     */
    @Override
    public void checkCanProceed() throws ExecutionException {
        super.checkCanProceed();
        // getStatus is read twice: once for isAlive and once for the full status text.
        traceFlow("checkCanProceed called... , time="+System.currentTimeMillis()+", isAlive="+getDescriptor().getStatus().isAlive()+", status="+getDescriptor().getStatus());
    }

    public static LogManager getLogManager() {
        return logManager;
    }

    public static void setLogManager(LogManager logManager) {
        BackendDelegatorRaptorTask.logManager = logManager;
    }
    
    /**
     * Looks up a localized string in the cloud migration resources; the UILOGGER_ keys used above
     * for log labels all go through this.
     */
    protected String nls(String key) {return CloudMigrationsResources.get(key);}
}
