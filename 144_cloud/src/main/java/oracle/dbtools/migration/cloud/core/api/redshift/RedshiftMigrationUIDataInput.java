/*
 * Holds the Redshift migration wizard's user input: connections and connection strings, S3
 * locations, AWS keys, schema lists, repository options and preferences. Most members are plain
 * accessors over fields, some of them inherited from CloudMigrationInputDataHandler. A few setters
 * also derive other state. Setting the source connection string sets the repository connection
 * name, and setting the S3 HTTPS location computes the S3 URI. Setting the target connection
 * string builds the target URL, opens a target connection, records the user name and then rebuilds
 * the migration repository user. For that last step, setMigrationRepositoryPassword must already
 * have run.
 */
package oracle.dbtools.migration.cloud.core.api.redshift;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.migration.cloud.core.api.CloudMigrationInputDataHandler;
import oracle.dbtools.migration.cloud.core.utils.MigrationConstants;
import oracle.dbtools.migration.cloud.core.utils.MigrationUtilities;
import oracle.dbtools.migration.cloud.core.utils.log.CoreLogger;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * Class to hold UI specific user input
 *
 */
public class RedshiftMigrationUIDataInput extends CloudMigrationInputDataHandler{

	/**
	 * When true, checkIfMigrationReposExists prints the five execute results to standard output.
	 * The field is static, so the flag is shared by every instance.
	 */
	protected static boolean DEBUG = false;

	private String m_targetUserName;
	private String m_targetConnectionURL;
	private String m_fileFormatDelimiter;
	private String m_awsS3BucketHTTPSLocation;
	/**
	 * Filled by setAwsS3BucketHTTPSLocation and also settable directly, so whichever of the two
	 * setters runs last decides the value.
	 */
	private String m_awsS3BucketURI;
	/**
	 * Set from the source connection string through Connections.getConnectionName, and read and
	 * written through the SourceRepositoryConnectionName accessors.
	 */
	private String m_redshiftSourceReposName;

	//AWS related
	private String m_awsAccessKey = null;
	private String m_awsSecretAccess = null;

	//Source related information
	private String[] m_sourceSelectedSchemas;
	private String[] m_sourcePreviousSchemas;
	private String[] m_sourceUpdatedDeployableSchemas;
	private String m_sqlScriptDirectory = null;
	private boolean m_startDeployment = false;

	//Workflow Process type
	private String m_migrationType = null;

	/**
	 * Holds the value already passed through MigrationUtilities.addDoubleQuotes.
	 * checkIfMigrationReposExists substitutes it for the password placeholder.
	 */
	private String m_migrationRepositoryPassword = null;
	private boolean m_dropMigrationRepository = false;

	/**
	 * Stays null until setUserPreferences runs. The scheduler getters at the end of the class test
	 * for that case.
	 */
	private RedshiftPreferenceSettings preferenceSettings = null;

	private CoreLogger coreLogger = null;

	@Override
	public Connection getSourceConnection() {
		return m_sourceConnection;
	}

	@Override
	public void setSourceConnection(Connection m_sourceConnection) {
		this.m_sourceConnection = m_sourceConnection;
	}

	@Override
	public Connection getTargetConnection() {
		return m_targetConnection;
	}

	@Override
	public void setTargetConnection(Connection m_targetConnection) {
		this.m_targetConnection = m_targetConnection;
	}


	@Override
	public String getSourceConnectionString() {
		return m_sourceConnectionString;
	}

	@Override
	public void setSourceConnectionString(String m_sourceConnectionString) {
		this.m_sourceConnectionString = m_sourceConnectionString;
		// Keeps the repository connection name in step with the connection string. A later direct
		// call to setSourceRepositoryConnectionName replaces it.
		setSourceRepositoryConnectionName(Connections.getConnectionName(m_sourceConnectionString));
	}

	@Override
	public String getTargetConnectionString() {
		return m_targetConnectionString;
	}

	/**
	 * The order is: store the string, build the URL, open the target connection, record the user,
	 * then rebuild the repository. If the repository step throws, the earlier fields keep their
	 * new values.
	 */
	@Override
	public void setTargetConnectionString(String m_targetConnectionString) throws DBException, SQLException, Exception {
		this.m_targetConnectionString = m_targetConnectionString;
		Properties connectionInfo = Connections.getInstance().getConnectionInfo(m_targetConnectionString);
		// Builds user/password@customUrl from the stored connection properties; for example
		// "admin", "pw" and "host:1521/svc" give "admin/pw@host:1521/svc". A missing property is
		// concatenated as the text "null".
		setTargetConnectionURL(connectionInfo.getProperty("user")+"/"+connectionInfo.getProperty("password")+"@"+connectionInfo.getProperty("customUrl"));
		//setting also unique cloud connection in case if it is not created yet
		setTargetConnection(Connections.getInstance().getUniqueConnection(m_targetConnectionString));
		setTargetUserName(connectionInfo.getProperty("user"));
		checkIfMigrationReposExists(m_targetConnectionString);
	}

	/**
	 * Despite the name, the repository user is always recreated. First an existing sqldev_migrepos
	 * user and the redshift_migration_utilities package are dropped, then the five
	 * createUserSQLScript statements run. The booleans from execute are only printed; errors are
	 * detected afterwards through DBUtil.getLastException. The connection opened here is closed in
	 * the finally block whether or not an exception escapes.
	 */
	public void checkIfMigrationReposExists(String connectionString) throws SQLException, Exception {
		Connection connection = null;

		try {
			connection = Connections.getInstance().getUniqueConnection(connectionString);
			DBUtil instance = DBUtil.getInstance(connection);

			//Check if schema exists
			String migRepoExists = instance.executeReturnOneCol(MigrationConstants.migrationReposCheckQuery);

			// The comparison ignores case, so a result of "SQLDEV_MIGREPOS" matches. A null result
			// makes equalsIgnoreCase return false, so nothing is dropped.
			if("sqldev_migrepos".equalsIgnoreCase(migRepoExists)) {
				//removing the existing migration repository
				instance.execute("DROP USER sqldev_migrepos CASCADE");
				instance.execute("drop PACKAGE redshift_migration_utilities");
			}

			// Only statement 0 receives the password. String.replace throws NullPointerException
			// if the password was never set, so setMigrationRepositoryPassword must be called
			// first.
			boolean b1 = instance.execute(MigrationConstants.createUserSQLScript[0].replace("<username>", "sqldev_migrepos").replace("<password>", getMigrationRepositoryPassword()));
			boolean b2 = instance.execute(MigrationConstants.createUserSQLScript[1].replace("<username>", "sqldev_migrepos"));
			boolean b3 = instance.execute(MigrationConstants.createUserSQLScript[2].replace("<username>", "sqldev_migrepos"));
			boolean b4 = instance.execute(MigrationConstants.createUserSQLScript[3].replace("<username>", "sqldev_migrepos"));
			boolean b5 = instance.execute(MigrationConstants.createUserSQLScript[4].replace("<username>", "sqldev_migrepos"));

			if(DEBUG) {
				System.out.println("b1="+b1);
				System.out.println("b2="+b2);
				System.out.println("b3="+b3);
				System.out.println("b4="+b4);
				System.out.println("b5="+b5);
			}

			// Only the last recorded SQLException is thrown, so an earlier error that a later one
			// overwrote is not reported.
			SQLException lastException = instance.getLastException();
			if (lastException != null) {
				throw lastException;
			}

		}
		finally {
			// The isClosed check skips close when DBUtil or the driver has already closed the
			// connection.
			if(connection!= null && !connection.isClosed()) {
				connection.close();
			}
		}
	}

	@Override
	public String getProjectName() {
		return m_projectName;
	}

	@Override
	public void setProjectName(String m_projectName) {
		this.m_projectName = m_projectName;
	}

	@Override
	public String[] getSourceDatabases() {
		return m_sourceDatabases;
	}

	@Override
	public void setSourceDatabases(String[] m_sourceDatabases) {
		this.m_sourceDatabases = m_sourceDatabases;
	}

	@Override
	public void setMigrationChoice(int m_migrationChoice) {
		this.m_migrationChoice = m_migrationChoice;
	}

	@Override
	public int getMigrationChoice() {
		return m_migrationChoice;
	}

	@Override
	public boolean isTruncateMigrationRepository() {
		return m_truncateMigrationRepository;
	}

	@Override
	public void setTruncateMigrationRepository(boolean m_truncateMigrationRepository) {
		this.m_truncateMigrationRepository = m_truncateMigrationRepository;
	}

	public String getAwsS3BucketURI() {
		return m_awsS3BucketURI;
	}

	public void setAwsS3BucketURI(String m_awsS3BucketURI) {
		this.m_awsS3BucketURI = m_awsS3BucketURI;
	}

	public String getSourceRepositoryConnectionName() {
		return m_redshiftSourceReposName;
	}

	public void setSourceRepositoryConnectionName(String m_redshiftSourceReposName) {
		this.m_redshiftSourceReposName = m_redshiftSourceReposName;
	}

	public String getTargetConnectionURL() {
		return m_targetConnectionURL;
	}

	public void setTargetConnectionURL(String m_targetConnectionURL) {
		this.m_targetConnectionURL = m_targetConnectionURL;
	}

	public String getFileFormatDelimiter() {
		return m_fileFormatDelimiter;
	}

	public void setFileFormatDelimiter(String m_fileFormatDelimiter) {
		this.m_fileFormatDelimiter = m_fileFormatDelimiter;
	}

	public String getAwsAccessKey() {
		return m_awsAccessKey;
	}

	public void setAwsAccessKey(String m_awsAccessKey) {
		this.m_awsAccessKey = m_awsAccessKey;
	}

	public String getAwsSecretAccess() {
		return m_awsSecretAccess;
	}

	public void setAwsSecretAccess(String m_awsSecretAccess) {
		this.m_awsSecretAccess = m_awsSecretAccess;
	}

	public String[] getSourceSelectedSchemas() {
		return m_sourceSelectedSchemas;
	}

	public void setSourceSelectedSchemas(String[] m_sourceSelectedSchemas) {
		this.m_sourceSelectedSchemas = m_sourceSelectedSchemas;
	}

	public String[] getSourcePreviousSchemas() {
		return m_sourcePreviousSchemas;
	}

	public void setSourcePreviousSchemas(String[] m_sourcePreviousSchemas) {
		this.m_sourcePreviousSchemas = m_sourcePreviousSchemas;
	}

	public String[] getSourceUpdatedDeployableSchemas() {
		return m_sourceUpdatedDeployableSchemas;
	}

	public void setSourceUpdatedDeployableSchemas(String[] m_sourceUpdatedDeployableSchemas) {
		this.m_sourceUpdatedDeployableSchemas = m_sourceUpdatedDeployableSchemas;
	}

	public String getAwsS3BucketHTTPSLocation() {
		return m_awsS3BucketHTTPSLocation;
	}

	public void setAwsS3BucketHTTPSLocation(String m_awsS3BucketHTTPSLocation) {
		this.m_awsS3BucketHTTPSLocation = m_awsS3BucketHTTPSLocation;
		//Also generate the S3 URI and set to m_awsS3BucketURI
		this.m_awsS3BucketURI = MigrationUtilities.generateS3BucketStringFromURL(m_awsS3BucketHTTPSLocation);
	}

	public String getSqlScriptDirectory() {
		return m_sqlScriptDirectory;
	}

	public void setSqlScriptDirectory(String m_sqlScriptDirectory) {
		this.m_sqlScriptDirectory = m_sqlScriptDirectory;
	}

	public boolean isStartDeployment() {
		return m_startDeployment;
	}

	public void setStartDeployment(boolean m_startDeployment) {
		this.m_startDeployment = m_startDeployment;
	}

	public String getMigrationType() {
		return m_migrationType;
	}

	public void setMigrationType(String m_migrationType) {
		this.m_migrationType = m_migrationType;
	}

	/**
	 * RedshiftPreferenceSettings keeps this map reference as it is, so later changes to the map
	 * are visible through getUserPreferences.
	 */
	public void setUserPreferences(HashMap<String, Object> NewPreferencesMap){
		preferenceSettings = new RedshiftPreferenceSettings(NewPreferencesMap);

	}

	public RedshiftPreferenceSettings getUserPreferences() {
		return preferenceSettings;
	}


	@Override
	public boolean isDropMigrationRepository() {
		return m_dropMigrationRepository;
	}


	@Override
	public void setDropMigrationRepository(boolean m_dropMigrationRepository) {
		this.m_dropMigrationRepository = m_dropMigrationRepository;
	}

	@Override
	public String getMigrationRepositoryPassword() {
		return m_migrationRepositoryPassword;
	}


	@Override
	public void setMigrationRepositoryPassword(String password) {
		// Quotes are added on the way in, so callers pass the raw password and the getter returns
		// the quoted form.
		m_migrationRepositoryPassword = MigrationUtilities.addDoubleQuotes(password);
	}

	public String getTargetUserName() {
		return m_targetUserName;
	}

	public void setTargetUserName(String m_targetUserName) {
		this.m_targetUserName = m_targetUserName;
	}

	/**
	 * Returns false when no preferences were set. Otherwise it returns the map value unchanged,
	 * which may be null if the key is absent.
	 */
	public Boolean isUseDBMSSchedulerChecked() {
		RedshiftPreferenceSettings userPrefs = getUserPreferences();
		if ( userPrefs != null )
			return getUserPreferences().isUseDBMSSchedulerChecked();
		else 
			return false;
	}

	/**
	 * Returns null either when no preferences were set or, through RedshiftPreferenceSettings,
	 * when scheduling is off or set to run immediately.
	 */
	public String getDBMSSchedulerType() {
		RedshiftPreferenceSettings userPrefs = getUserPreferences();
		if (userPrefs != null )
			return getUserPreferences().getDBMSSchedulerType();
		else
			return null;
	}
}
