/*
 * Declares the operations a cloud migration front end uses: choosing the migration repository,
 * listing projects and their capture, convert and generate versions, picking source databases, and
 * setting datatype mappings and the target connection. It holds no state or logic; implementations
 * decide how the calls combine.
 */
package oracle.dbtools.migration.cloud.core.api;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public interface ICloudMigration {

	/*
	 * Migration Repository related
	 */
	public void setMigrationRepository(Connection migrationRepositoryConnection);

	public void setMigrationRepository(String migrationRepositoryConnectionString);

	/**
	 * Only this method and getProjectDescription declare SQLException; the other methods here
	 * declare no checked exceptions.
	 */
	public String[] getAllProjects() throws SQLException;
	
	public String getProjectDescription(String project_name) throws SQLException;
	
	public int createProject(String str_project_name, String str_description);

	public int[] getAllCaptureVersions(String str_project_name);	

	public int[] getAllConvertVersions(String str_project_name, int int_capture_version);	

	/**
	 * Versions nest: convert versions are looked up per capture version and generate versions per
	 * capture and convert pair, so the parent numbers come from the earlier calls.
	 */
	public int[] getAllGenerateVersions(String str_project_name, int int_capture_version, int int_convert_version);	

	/*
	 * Source Database connection related
	 */
	public void setSourceDatabaseConnection(Connection sourceConnection);

	public boolean isSourceOnlineConnection();

	public String[] getAllSourceDatabases(Connection sourceConnection);

	/*
	 * Source databases related
	 */
	public String[] getSelectedSourceDatabases();

	public void setSelectedSourceDatabases(String[] selectedSourceDatabases);
	
	/*
	 *  DataType mapping related
	 */
	public void setDatatypeMapping(HashMap dataTypeMapping);
	
	public HashMap getDatatypeMapping(int captureVersion, int convertVersion);
	
	public HashMap getDatatypeMapping(int convertVersion);
	

	/*
	 *  Generate Schema Offline/Online related
	 */
	public boolean isOnlineGeneration();


	public void setTargetDatabaseConnection(Connection targetConnection);
	
}
