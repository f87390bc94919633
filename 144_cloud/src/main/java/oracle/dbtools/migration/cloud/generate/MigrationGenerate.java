/*
 * Generates migration scripts for an AWS Redshift source by calling stored procedures of the
 * SQLDEV_MIGREPOS.MIGRATION_GENERATOR package over the target JDBC connection. The constructors
 * capture the connection, convert version, S3 locations, credentials and preference settings in
 * fields, and each run method binds some of those fields to one procedure call. runGenerateDDL
 * makes the single GenerateAll call, while runGenerateData calls the copy-data, scheduler-job and
 * unload-script procedures in that order, checking the task between steps. Option strings handed
 * to the procedures are assembled from the preference settings just before each call.
 */
package oracle.dbtools.migration.cloud.generate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import oracle.dbtools.migration.cloud.core.api.redshift.RedshiftPreferenceSettings;
import oracle.dbtools.migration.cloud.ui.backendDelegation.BackendDelegatorRaptorTask;
import oracle.jdbc.OracleCallableStatement;

public class MigrationGenerate {
    /**
     * Compile-time switch for traceFlow; while false, no trace message is printed.
     */
    private static final boolean DEBUG = false;

    private Logger migrationGenerateLogger = Logger.getLogger(MigrationGenerate.class.getName());

    /**
     * Read by the copy-data, scheduler and unload paths, so it must be non-null before
     * runGenerateData runs; the constructors store null unchanged because checkNull has an empty
     * body.
     */
    private RedshiftPreferenceSettings userPreferenceSettings;

    /**
     * Bound as the fifth argument of GenerateAll; dropMigrationRepository is only stored and
     * exposed through its accessors here.
     */
    private String migrationRepositoryPassword = null;
    private boolean dropMigrationRepository = false;
    private Connection m_targetConnection = null;
    /**
     * Stays 1 unless a constructor taking convertVersion or the setter changes it; GenerateAll
     * receives it as its fourth argument.
     */
    private int m_convertVersion = 1;

    /**
     * Holds a json_object options expression rather than a bare delimiter, and is reassigned from
     * preferences by runGenerateOCACopyData and runGenerateJobScheduler.
     */
    private String m_fileFormatDelimiter = null;
    private String m_awsAccessKey;
    private String m_awsSecretAccess;
    private String m_awsS3BucketHTTPSLocation;
    private String m_awsS3BucketURI;

    public MigrationGenerate(Connection targetConnection) {
        this(targetConnection, null);
    }

    /**
     * The AWS fields stay null here, so the copy-data and unload procedures would receive null
     * locations and credentials.
     */
    public MigrationGenerate(Connection targetConnection, RedshiftPreferenceSettings userPreferenceSettings) {

        m_targetConnection = targetConnection;
        checkNull(userPreferenceSettings);
        this.userPreferenceSettings = userPreferenceSettings;
    }

    public MigrationGenerate(Connection targetConnection, int convertVersion) {
        this(targetConnection, convertVersion, null, null, false);
    }

    public MigrationGenerate(Connection targetConnection, int convertVersion,  RedshiftPreferenceSettings userPreferenceSettings,
                             String migrationRepositoryPassword, boolean dropMigrationRepository) {

        m_targetConnection = targetConnection;
        m_convertVersion = convertVersion;
        checkNull(userPreferenceSettings);
        this.userPreferenceSettings = userPreferenceSettings;
        this.migrationRepositoryPassword = migrationRepositoryPassword;
        this.dropMigrationRepository = dropMigrationRepository;
    }

    public MigrationGenerate(Connection targetConnection, int convertVersion, String awsAccessKey, String awsSecretAccess,
                             String awsS3BucketHTTPSLocation,
                             String awsS3BucketURI, String fileFormatDelimiter
    ) {
        this(targetConnection, convertVersion, awsAccessKey, awsSecretAccess,
                awsS3BucketHTTPSLocation,
                awsS3BucketURI, fileFormatDelimiter, null, null, false);
    }

    /**
     * Full constructor; the delimiter goes through setFileFormatDelimiter, so it is stored already
     * wrapped in json_object.
     */
    public MigrationGenerate(Connection targetConnection, int convertVersion, String awsAccessKey, String awsSecretAccess,
                             String awsS3BucketHTTPSLocation,
                             String awsS3BucketURI, String fileFormatDelimiter,
                             RedshiftPreferenceSettings userPreferenceSettings,
                             String migrationRepositoryPassword, boolean dropMigrationRepository) {
        m_targetConnection = targetConnection;
        m_convertVersion = convertVersion;

        m_awsAccessKey = awsAccessKey;
        m_awsSecretAccess = awsSecretAccess;
        m_awsS3BucketHTTPSLocation = awsS3BucketHTTPSLocation;
        m_awsS3BucketURI = awsS3BucketURI;
        setFileFormatDelimiter(fileFormatDelimiter);


        checkNull(userPreferenceSettings);
        this.userPreferenceSettings = userPreferenceSettings;

        this.migrationRepositoryPassword = migrationRepositoryPassword;
        this.dropMigrationRepository = dropMigrationRepository;
    }

    /**
     * Because runGenerateAll already checks the task, this checks it a second time after the same
     * single procedure call.
     */
    public void runGenerateDDL(BackendDelegatorRaptorTask task) throws SQLException, ExecutionException {
        traceFlow("start runGenerateDDL ...");
        runGenerateAll(task);
        task.checkCanProceed();

        traceFlow("end runGenerateDDL ...");
    }

    /**
     * The three procedures run strictly in sequence, and the task is checked after each, so work
     * stops before the next procedure starts.
     */
    public void runGenerateData(BackendDelegatorRaptorTask task) throws SQLException, ExecutionException {
        traceFlow("start runGenerateData ...");
        runGenerateOCACopyData();
        task.checkCanProceed();

        runGenerateJobScheduler();
        task.checkCanProceed();

        runGenerateUnloadScript();
        task.checkCanProceed();
        traceFlow("end runGenerateData ...");
    }

    /**
     * The first three arguments, 11111, 5 and "AWS_REDSHIFT", are the same leading values the
     * other generator calls pass except GenerateSchedulerJobs, which takes only a scheduler type.
     */
    public void runGenerateAll(BackendDelegatorRaptorTask task) throws SQLException, ExecutionException {
        OracleCallableStatement ps = null;
        try {
            ps = (OracleCallableStatement) getTargetConnection().prepareCall(
                    "{call " + "sqldev_migrepos".toUpperCase() + ".MIGRATION_GENERATOR.GenerateAll(?,?,?,?,?)}");
            ps.setInt(1, 11111);
            ps.setInt(2, 5);
            ps.setString(3, "AWS_REDSHIFT");
            ps.setInt(4, getConvertVersion());
            ps.setString(5, getMigrationRepositoryPassword());

            ps.executeUpdate();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
        // Reached only after the statement is closed, so the task is consulted between procedure
        // calls, never during one.
        task.checkCanProceed();
    }

    public void runGenerateOCACopyData() throws SQLException {
        traceFlow("start runGenerateOCACopyData ...");
        // This overwrites whatever delimiter the constructor or setter stored, so parameter six
        // always carries the preference-based gzip options.
        m_fileFormatDelimiter = getADWCCopyDataOptionsFromPreferences();
        traceFlow("setFileFormatDelimiter.adwcCopyDataOptions=" + m_fileFormatDelimiter);
        OracleCallableStatement ps = null;
        try {
            ps = (OracleCallableStatement) getTargetConnection().prepareCall("{call " + "sqldev_migrepos".toUpperCase() + ".MIGRATION_GENERATOR.GenerateOCACopyDataUtilPkg(?,?,?,?,?,?)}");
            ps.setInt(1, 11111);
            ps.setInt(2, 5);
            ps.setString(3, "AWS_REDSHIFT");
            // The credential name is fixed here rather than derived from the access key fields.
            ps.setString(4, "REDSHIFT_ADWC_CREDS");

            ps.setString(5, m_awsS3BucketHTTPSLocation);
            ps.setString(6, getFileFormatDelimiter());


            ps.executeUpdate();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
        traceFlow("end runGenerateOCACopyData ...");
    }

    public void runGenerateJobScheduler() throws SQLException {
        traceFlow("start runGenerateOCACopyData ...");
        m_fileFormatDelimiter = getADWCCopyDataOptionsFromPreferences();
        traceFlow("setFileFormatDelimiter.adwcCopyDataOptions=" + m_fileFormatDelimiter);
        OracleCallableStatement ps = null;
        try {
            // Only the scheduler type from the preferences is passed; none of the S3 or credential
            // fields reach this procedure.
            ps = (OracleCallableStatement) getTargetConnection().prepareCall("{call " + "sqldev_migrepos".toUpperCase() + ".MIGRATION_GENERATOR.GenerateSchedulerJobs(?)}");
            ps.setString(1, this.userPreferenceSettings.getDBMSSchedulerType());
            ps.executeUpdate();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
        traceFlow("end runGenerateOCACopyData ...");
    }

    public void runGenerateUnloadScript() throws SQLException {
        traceFlow("start runGenerateUnloadScript ...");
        // For example, with overwrite allowed this yields "PARALLEL ON GZIP MAXFILESIZE AS 1 GB
        // ALLOWOVERWRITE".
        String redshiftUnloadOption = getRedshiftUnloadOptionsFromPreferencesNew();
        traceFlow("redshiftUnloadOption = " + redshiftUnloadOption);
        OracleCallableStatement ps = null;
        try {
            ps = (OracleCallableStatement) getTargetConnection().prepareCall("{call " + "sqldev_migrepos".toUpperCase() + ".MIGRATION_GENERATOR.GenerateUnloadScript(?,?,?,?,?,?,?)}");
            ps.setInt(1, 11111);
            ps.setInt(2, 5);
            ps.setString(3, "AWS_REDSHIFT");
            // The unload script receives the S3 URI, while the copy-data call uses the HTTPS
            // location, so both forms of the bucket address are needed.
            ps.setString(4, m_awsS3BucketURI);
            ps.setString(5, m_awsAccessKey);
            ps.setString(6, m_awsSecretAccess);
            ps.setString(7, redshiftUnloadOption);
            ps.executeUpdate();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
        traceFlow("end runGenerateUnloadScript ...");

    }


    /**
     * Neither runGenerateDDL nor runGenerateData calls this, so callers invoke it separately.
     */
    public void runGenerateExternalTable() throws SQLException {
        // the directory and delimiter arguments are substitution variables resolved when the script runs
        OracleCallableStatement ps = null;
        try {
            ps = (OracleCallableStatement) getTargetConnection().prepareCall("{call " + "sqldev_migrepos".toUpperCase() + ".MIGRATION_GENERATOR.GenerateExternalTables(?,?,?,?,?,?,?)}");
            ps.setInt(1, 11111);
            ps.setInt(2, 5);
            ps.setString(3, "AWS_REDSHIFT");
            ps.setString(4, "&&EXTERNAL_DATA_FILE_DIR");
            ps.setString(5, "&&EXTERNAL_LOG_FILE_DIR");
            ps.setString(6, "&&EXTERNAL_DELIMITERS");
            ps.setString(7, "&&EXTERNAL_FIELD_TERMINATOR");
            ps.executeUpdate();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }

    }


    public Connection getTargetConnection() { return m_targetConnection; }
    public void setTargetConnection(Connection targetConnection) { m_targetConnection = targetConnection; }
    public int getConvertVersion() { return m_convertVersion; }
    public void setConvertVersion(int convertVersion) { m_convertVersion = convertVersion; }
    public String getAwsS3BucketHTTPSLocation() { return m_awsS3BucketHTTPSLocation; }
    public void setAS3BucketHTTPSLocation(String awsS3BucketHTTPSLocation) { m_awsS3BucketHTTPSLocation = awsS3BucketHTTPSLocation; }
    public String getFileFormatDelimiter() { return m_fileFormatDelimiter; }
    /**
     * For example, "|" becomes json_object('delimiter' VALUE '|'), and null selects the gzip
     * options with missing columns ignored.
     */
    public void setFileFormatDelimiter(String delimiter) {
        if (delimiter != null) {
            m_fileFormatDelimiter = "json_object('delimiter' VALUE '" + delimiter + "')";
        } else {
            m_fileFormatDelimiter = "json_object('compression' value 'gzip', 'ignoremissingcolumns' value 'TRUE')";
        }
    }
    public String getMigrationRepositoryPassword() { return migrationRepositoryPassword; }
    public void setMigrationRepositoryPassword(String migrationRepositoryPassword) { this.migrationRepositoryPassword = migrationRepositoryPassword; }
    public boolean isDropMigrationRepository() { return dropMigrationRepository; }
    public void setDropMigrationRepository(boolean dropMigrationRepository) { this.dropMigrationRepository = dropMigrationRepository; }

    private String getRedshiftUnloadOptionsFromPreferencesNew(){
        traceFlow("start getRedshiftUnloadOptionsFromPreferencesNew ...");

        // The base options are uppercased once, so appended keywords must already be uppercase to
        // match.
        String unloadOptions = "parallel on gzip maxfilesize as 1 GB".toUpperCase();


        if (this.userPreferenceSettings.getRedshiftAllowOverWrite())
            unloadOptions += " ALLOWOVERWRITE";
        traceFlow("getRedshiftUnloadOptionsFromPreferencesNew.unloadOptions=" + unloadOptions);
        traceFlow("end getRedshiftUnloadOptionsFromPreferencesNew ...");
        return unloadOptions;
    }

    /**
     * Builds the load options by concatenation; with a reject limit of "100" the result is
     * json_object( 'compression' value 'gzip',  'ignoremissingcolumns' value 'TRUE' ,
     * 'rejectlimit' value '100'  ).
     */
    private String getADWCCopyDataOptionsFromPreferences() {
        String adwcLoadOptions = "json_object(" + " 'compression' value 'gzip'";
        adwcLoadOptions += ", ";
        adwcLoadOptions += " 'ignoremissingcolumns' value 'TRUE' ";

        // A null, empty or "0" limit omits the rejectlimit entry entirely, leaving only
        // compression and ignoremissingcolumns.
        if (this.userPreferenceSettings.getADWCRejlim() != null && this.userPreferenceSettings.getADWCRejlim().length() > 0 && !this.userPreferenceSettings.getADWCRejlim().equals("0")) {
            adwcLoadOptions += ", ";
            adwcLoadOptions += " 'rejectlimit' value '" + this.userPreferenceSettings.getADWCRejlim() + "' ";
        }
        // The closing parenthesis is appended in both branches, so the expression stays balanced
        // whether or not a reject limit was added.
        adwcLoadOptions += " )";


        traceFlow("adwcLoadOptions=" + adwcLoadOptions);
        traceFlow("end getADWCCopyDataOptionsFromPreferences ...");
        return adwcLoadOptions;
    }

    private void checkNull(RedshiftPreferenceSettings userPreferenceSettings) {
    }

    /**
     * When DEBUG is true, messages go to standard output prefixed with five asterisks instead of
     * to the class logger.
     */
    private void traceFlow(String message) {
        if (DEBUG) {
            System.out.println("*****" +  message);
        }
    }



}
