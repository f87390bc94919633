/*
 * Provides one shared facade over CloudMigrationModel that maps each wizard setting to a fixed
 * string key in the model's string, Boolean and Integer stores. It also forwards calls for the
 * selected, available and deployed schema lists and for the invocation context. The private
 * constructor fetches the model once into a static field, so every instance method works on that
 * one model; getInstance is the only way to get an instance. Each setter and its getter repeat the
 * same key literal, so renaming one side breaks the round trip. A few methods derive values:
 * isNewCapture, the two connection setters and the two schema-joining methods.
 */
package oracle.dbtools.migration.cloud.ui.controller;

import java.util.ArrayList;

import oracle.dbtools.migration.cloud.CloudMigrationsResources;
import oracle.dbtools.migration.cloud.ui.model.CloudMigrationModel;

/**
 * ModelController to provide access to the cloudMigrationModel and its state
 */
public class CloudMigrationController {

	/**
	 * Static and assigned by the constructor, so every caller of getInstance shares this one
	 * model.
	 */
	private static CloudMigrationModel model = null;
	/**
	 * Holds the single instance; it stays null until the first call to getInstance.
	 */
	private static CloudMigrationController controller = null;

	private CloudMigrationController() {
		model = CloudMigrationModel.getInstance();
	}

	/**
	 * The first call builds the instance and stores it; later calls return that same object.
	 */
	public static CloudMigrationController getInstance() {
		if (controller == null)
			return controller = new CloudMigrationController();
		else
			return controller;
	}

	@Override
	public String toString() {
		return null;
	}

	/**
	 * The metadata repository name lives under its own key, separate from the DWCS metadata
	 * repository key written by setDWCSMetadataRepository.
	 */
	public void setMetadataRepository(String value) {
		model.setString("REPOSITORY_METADATA_REPOSITORY_NAME_KEY", value);
	}

	/**
	 * The repository name that setMetadataRepository stored.
	 */
	public String getMetadataRepository() {
		return model.getString("REPOSITORY_METADATA_REPOSITORY_NAME_KEY");
	}

	public void setRepositoryTruncateFlag(boolean value) {
		// The primitive is boxed into a Boolean before it is stored; the getter below returns that
		// Boolean object.
		model.setBoolean("REPOSITORY_PAGE_TRUNCATE_KEY", new Boolean(value));
	}

	public Boolean getRepositoryTruncateFlag() {
		return model.getBoolean("REPOSITORY_PAGE_TRUNCATE_KEY");
	}

	public void setProjectName(String value) {
		model.setString("REPOSITORY_PAGE_PROJECT_NAME_KEY", value);
	}

	public String getProjectName() {
		return model.getString("REPOSITORY_PAGE_PROJECT_NAME_KEY");
	}

	public void setProjectDescription(String value) {
		model.setString("REPOSITORY_PAGE_PROJECT_DESCRIPTION_KEY", value);
	}

	public String getProjectDescription() {
		return model.getString("REPOSITORY_PAGE_PROJECT_DESCRIPTION_KEY");
	}

	public void setReposCaptureVersion(String value) {
		model.setString("REPOSITORY_PAGE_CAPTURE_VERSION_KEY", value);
	}

	public String getReposCaptureVersion() {
		return model.getString("REPOSITORY_PAGE_CAPTURE_VERSION_KEY");
	}

	public void setCaptureType(String value) {
		model.setString("REPOSITORY_PAGE_CAPTURE_TYPE_KEY", value);
	}

	/**
	 * Reads the key that setCaptureType writes.
	 */
	public String getCaptureValue() {
		return model.getString("REPOSITORY_PAGE_CAPTURE_TYPE_KEY");
	}

	/**
	 * Returns true when no capture type is stored, or when the stored value exactly matches
	 * (String.equals, case-sensitive) the localized "new" label. Any other value gives false. For
	 * example, storing the label text through setCaptureType makes this return true.
	 */
	public boolean isNewCapture() {
		String captureType = model.getString("REPOSITORY_PAGE_CAPTURE_TYPE_KEY");
		String nls = getNLS("SUMMARY_REPOSPAGE_TREENODE_CAPTURE_TYPE_NEW_LABEL");
		if (captureType == null) {
			return true;
		}
		if (captureType.equals(nls)) {
			return true;
		} else
			return false;
	}

	/**
	 * The access choice and the offline file each use their own key.
	 */
	public void setDataSourceAccessChoice(String value) {
		model.setString("DATASOURCE_ACCESS_CHOICE_KEY", value);
	}

	public String getDataSourceAccessChoice() {
		return model.getString("DATASOURCE_ACCESS_CHOICE_KEY");
	}

	public void setDataSourceOfflineFile(String value) {
		model.setString("DATASOURCE_OFFLINE_FILE_KEY", value);
	}

	public String getDataSourceOfflineFile() {
		return model.getString("DATASOURCE_OFFLINE_FILE_KEY");
	}

	/**
	 * Writes its own key, separate from the one setDataSourceOfflineFile uses.
	 */
	public void setDataSourceOfflineFileEncoding(String value) {
		model.setString("DATASOURCE_OFFLINE_FILE_ENCODING_KEY", value);
	}

	public String setDataSourceOfflineFileEncoding() {
		return model.getString("DATASOURCE_OFFLINE_FILE_KEY");
	}

	public void setDataSourceOnlineDatabase(String value) {
		model.setString("DATASOURCE_ONLINE_DATABASE_KEY", value);
	}

	/**
	 * Reads the key that setDataSourceOfflineFileEncoding writes.
	 */
	public String getDataSourceOfflineFileEncoding() {
		return model.getString("DATASOURCE_OFFLINE_FILE_ENCODING_KEY");
	}

	public void setReposConvertVersion(String value) {
		model.setString("CONVERT_CONVERT_VERSION_KEY", value);
	}

	public String getReposConvertVersion() {
		return model.getString("CONVERT_CONVERT_VERSION_KEY");
	}

	/**
	 * The convert and generate versions are kept under separate keys, each read back by its
	 * matching getter.
	 */
	public void setReposGenerateVersion(String value) {
		model.setString("GENERATE_VERSION_KEY", value);
	}

	public String getReposGenerateVersion() {
		return model.getString("GENERATE_VERSION_KEY");
	}

	/**
	 * Looks up localized text by key in CloudMigrationsResources; isNewCapture uses it to fetch
	 * the label it compares against.
	 */
	protected String getNLS(String key) {
		return CloudMigrationsResources.get(key);
	}

	public void setGenerateAccessChoice(String value) {
		model.setString("GENERATE_ACCESS_CHOICE_KEY", value);
	}

	public String getGenerateAccessChoice() {
		return model.getString("GENERATE_ACCESS_CHOICE_KEY");
	}

	public void setRedshiftProjectName(String value) {
		model.setString("REDSHIFT_PROJECT_NAME_KEY", value);
	}

	public String getRedshiftProjectName() {
		return model.getString("REDSHIFT_PROJECT_NAME_KEY");
	}

	public void setRedshiftMigrationType(String value) {
		model.setString("REDSHIFT_MIGRATION_TYPE_KEY", value);
	}

	public String getRedshiftMigrationType() {
		return model.getString("REDSHIFT_MIGRATION_TYPE_KEY");
	}

	/**
	 * Stores the connection both as the model's source connection and under REDSHIFT_DATABASE_KEY.
	 * A null connection throws NullPointerException at startsWith, after both of those writes have
	 * already happened.
	 */
	public void setRedshiftDatabase(String connection) {
		model.setSourceConnection(connection);
		model.setString("REDSHIFT_DATABASE_KEY", connection);
		if (connection.startsWith("IdeConnections%23")) {
			// Strips the prefix, so "IdeConnections%23MyConn" gives the display name "MyConn".
			// Without the prefix, the display-name key keeps whatever value it had before.
			String displayName = connection.substring("IdeConnections%23".length(), connection.length());
			model.setString("REDSHIFT_DATABASE_DISPLAY_NAME_KEY", displayName);
		}
	}

	public String getRedshiftDatabase() {
		return model.getString("REDSHIFT_DATABASE_KEY");
	}

	/**
	 * Holds a value only when a prefixed connection was passed to setRedshiftDatabase.
	 */
	public String getRedshiftDatabaseDisplayName() {
		return model.getString("REDSHIFT_DATABASE_DISPLAY_NAME_KEY");
	}
	
	/**
	 * Mirrors setRedshiftDatabase for the target side: it sets the model's target connection and
	 * derives DWCS_DATABASE_DISPLAY_NAME_KEY from the same prefix.
	 */
	public void setDWCSConnection(String connection) {
		model.setTargetConnection(connection);
		model.setString("DWCS_DATABASE_KEY", connection);
		if (connection.startsWith("IdeConnections%23")) {
			String displayName = connection.substring("IdeConnections%23".length(), connection.length());
			model.setString("DWCS_DATABASE_DISPLAY_NAME_KEY", displayName);
		}
	}
	
	public String getDWCSConnection() {
		return model.getString("DWCS_DATABASE_KEY");
	}

	public void setS3Credential(String value) {
		model.setString("REDSHIFT_S3_CREDENTIAL_KEY", value);
	}

	public String getS3Credential() {
		return model.getString("REDSHIFT_S3_CREDENTIAL_KEY");
	}

	public void setS3Bucket(String value) {
		model.setString("REDSHIFT_S3_BUCKET_KEY", value);
	}

	public String getS3Bucket() {
		return model.getString("REDSHIFT_S3_BUCKET_KEY");
	}

	/**
	 * The secret access value and the access key each have their own key; both are stored as plain
	 * strings.
	 */
	public void setAWSSecretAccess(String value) {
		model.setString("REDSHIFT_AWS_SECRET_ACCESS_TYPE_KEY", value);
	}

	public String getAWSSecretAccess() {
		return model.getString("REDSHIFT_AWS_SECRET_ACCESS_TYPE_KEY");
	}

	public void setAWSAccessKey(String value) {
		model.setString("REDSHIFT_AWS_ACCESS_TYPE_KEY", value);
	}

	public String getAWSAccessKey() {
		return model.getString("REDSHIFT_AWS_ACCESS_TYPE_KEY");
	}

	public void addToSelectedSchemas(String schema) {
		model.addSchemaToSelectedSchemasList(schema);
	}

	/**
	 * Adds the schemas one at a time in array order; a null array throws NullPointerException.
	 */
	public void addToSelectedSchemas(String[] schemas) {
		for (int i = 0; i < schemas.length; i++)
			model.addSchemaToSelectedSchemasList(schemas[i]);
	}

	public void cleanSelectedSchemas() {
		model.cleanSelectedSchemas();
	}

	/**
	 * Joins with commas and no spaces, e.g. {"A","B"} gives "A,B". An empty array gives "".
	 */
	public String getSelectedSchemaAsString() {
		String[] selectedSchemas = model.getSelectedSchemas();
		String result = "";
		// Reads length directly, so a null array from the model would throw NullPointerException
		// here.
		if (selectedSchemas.length == 0)
			return result;
		// The loop stops one element short so that the last element is appended without a trailing
		// comma.
		for (int i = 0; i < selectedSchemas.length - 1; i++)
			result += selectedSchemas[i] + ",";
		result += selectedSchemas[selectedSchemas.length - 1];
		return result;
	}

	public String[] getSelectedSchemas() {
		return model.getSelectedSchemas();
	}

	public void removeFromSelectedSchemas(String schema) {
		model.removeFromSelectedSchemas(schema);
	}

	public void addToAvailableSchemas(String schema) {
		model.addSchemaToAvailableSchemasList(schema);
	}

	public void addToAvailableSchemas(String[] schemas) {
		for (int i = 0; i < schemas.length; i++)
			model.addSchemaToAvailableSchemasList(schemas[i]);
	}

	public String[] getAvailableSchemas() {
		return model.getAvailableSchemas();
	}

	/**
	 * Returns "" for a null or empty array. Otherwise it joins the elements with commas in the
	 * same way getSelectedSchemaAsString does, for example {"X","Y"} gives "X,Y".
	 */
	public String getAvailableSchemaAsString() {
		String[] availableSchemas = model.getAvailableSchemas();
		String result = "";
		if (availableSchemas != null && availableSchemas.length > 0
				&& (availableSchemas != null || availableSchemas.length <= 0 || availableSchemas[0] == "")) {
			for (int i = 0; i < availableSchemas.length - 1; i++)
				result += availableSchemas[i] + ",";
			result += availableSchemas[availableSchemas.length - 1];
		}
		return result;
	}

	public void removeFromAvailableSchemas(String schema) {
		model.removeFromAvailableSchemas(schema);

	}

	public void cleanAvailableSchemas() {
		model.cleanAvailableSchemas();
	}

	/**
	 * The directory path and the state of its checkbox are stored under separate keys.
	 */
	public void setScriptDownloadDirectory(String value) {
		model.setString("SCRIPT_DOWNLOAD_DIRECTORY_KEY", value);
	}

	public void setScriptDownloadDirectoryCheckboxState(boolean value) {
		model.setBoolean("SCRIPT_DIRECTORY_CHECKBOX_SELECTED", value);
	}

	/**
	 * Stores the flag that isMigrationNow reads back.
	 */
	public void doMigrationNow(boolean value) {
		model.setBoolean("REDSHIFT_MIGRATION_DO_NOW_KEY", value);
	}

	public boolean isMigrationNow() {
		return model.getBoolean("REDSHIFT_MIGRATION_DO_NOW_KEY");
	}

	public void setDWCSMetadataRepository(String value) {
		model.setString("DWCS_SQLDEV_METADATA_REPOSITORY_KEY", value);		
	}

	public void setAdvancedPreferences(boolean value) {
		model.setBoolean("REDSHIFT_MIGRATION_SET_ADVANCED_PREFERENCES_KEY", value);		
	}

	/**
	 * Stored as the given string. The redacted form is stored separately by
	 * setRedactMigrationRepositoryPassword.
	 */
	public void setMigrationRepositoryPassword(String value) {
		model.setString("MIGRATION_REPOSITORY_PASSWORD_KEY", value);		
	}

	public void dropMigrationRepository(boolean value) {
		model.setBoolean("DWCS_DROP_MIGRATION_REPOSITORY_KEY", value);		
	}

	public void showMigrationRepositoryPassword(boolean value) {
		model.setBoolean("DWCS_SHOW_MIGRATION_REPOSITORY_PASSWORD_KEY", value);		
	}

	public void setRedactMigrationRepositoryPassword(String value) {
		model.setString("DWCS_SHOW_MIGRATION_REPOSITORY_REDACTED_PASSWORD_KEY", value);		
	}

	/**
	 * The setters from here through setSettingARSMaxFileSize write under keys beginning "ARS.";
	 * string settings and Boolean settings go to different model stores.
	 */
	public void setSettingARSCompressionMethod(String value) {		
		model.setString("ARS.COMPRESS", value);		
	}

	public void setSettingARSDelimiter(String value) {
		model.setString("ARS.DELIMITER", value);		
	}

	public void setSettingARSFixedWidth(String value) {
		model.setString("ARS.FIXEDWIDTH", value);
	}

	public void setSettingARSMaxFileSizeUnit(String value) {
		model.setString("ARS.MAXFILESIZEUNIT", value);
	}

	public void setSettingARSNull(String value) {
		model.setString("ARS.NULL", value);
	}

	public void setSettingARSParallel(Boolean value) {
		model.setBoolean("ARS.PARALLEL", value);
	}

	public void setSettingARSIsEscape(Boolean value) {
		model.setBoolean("ARS.ESCAPE", value);

	}

	public void setSettingARSAddQuotes(Boolean value) {
		model.setBoolean("ARS.ADDQUOTES", value);
	}

	public void setSettingARSEncrypt(Boolean value) {
		model.setBoolean("ARS.ENCRYPT", value);
	}

	public void setSettingARSOverwrite(Boolean value) {
		model.setBoolean("ARS.OVERWRITE", value);
	}

	public void setSettingARSManifest(Boolean value) {
		model.setBoolean("ARS.MANIFEST", value);
	}

	public void setSettingARSMaxFile(Boolean value) {
		model.setBoolean("ARS.MAXFILE", value);
	}

	/**
	 * Converted with toString, so 100 is stored as "100" in the string store; a null value throws
	 * NullPointerException. setSettingCPD_rejlim, by contrast, keeps its number as an Integer.
	 */
	public void setSettingARSMaxFileSize(Integer value) {
		model.setString("ARS.MAXFILESIZE", value.toString());
	}

	/**
	 * The setters from here through setSettingCPDQuote write under keys beginning "CPD.".
	 */
	public void setSettingCPDBlockAsNull(Boolean value) {
		model.setBoolean("CPD.BLKASNULL", value);
	}

	public void setSettingCPDEscape(Boolean value) {
		model.setBoolean("CPD.ESCAPE", value);
	}

	public void setSettingCPDIgnoreBlockLines(Boolean value) {
		model.setBoolean("CPD.IGNBLKLINES", value);
	}

	public void setSettingCPDIgnoreMissingColumns(Boolean value) {
		model.setBoolean("CPD.IGNMISCOLS", value);
	}

	public void setSettingCPDRemoveQuotes(Boolean value) {
		model.setBoolean("CPD.REMQUOTES", value);		
	}

	public void setSettingCPDTruncateLongColumns(Boolean value) {
		model.setBoolean("CPD.TRUNCLNGCOLS", value);
	}

	public void setSettingCPDIsFileType(Boolean value) {
		model.setBoolean("CPD.ISFILETYPE", value);	
	}

	public void setSettingCPDRecordDelimiter(String value) {
		model.setString("CPD.RECDELIM", value);		
	}

	/**
	 * The only setter in this class that uses the model's Integer store.
	 */
	public void setSettingCPD_rejlim(Integer value) {
		model.setInteger("CPD.REJLIM", value);		
	}

	public void setSettingCPDSkipHeaders(String value) {
		model.setString("CPD.SKIPHDRS", value);
	}

	public void setSettingCPDCompress(String value) {
		model.setString("CPD.COMPRESS", value);

	}

	public void setSettingCPDCONVERRS(String value) {
		model.setString("CPD.CONVERRS", value);
	}

	public void setSettingCPDTrimSpaces(String value) {
		model.setString("CPD.TRIMSPACES", value);
	}

	public void setSettingCPDFileType(String value) {
		model.setString("CPD.FILETYPE", value);
	}

	public void setSettingCPDColumnDelimter(String value) {
		model.setString("CPD.COLDELIMITER", value);
	}

	public void setSettingCPDQuote(String value) {
		model.setString("CPD.QUOTE", value);
	}

	/**
	 * Adds each schema one at a time, in the list's iteration order; a null list throws
	 * NullPointerException.
	 */
	public void addToPreviouslyDeployedSchemas(ArrayList<String> schemas) {
		for(String schema : schemas)
			model.addSchemaToPreviouslyDeployedSchemasList(schema);		
	}

	public void addToPreviouslyDeployedSchema(String schema) {
		model.addSchemaToPreviouslyDeployedSchemasList(schema);
	}
	
	/**
	 * Empties the previously deployed list as a whole rather than removing single entries.
	 */
	public void removePreviouslyDeployedSchemas() {
		model.removePreviouslyDeployedSchemasList();
	}

	/**
	 * Adds to the new deployable list, which is separate from the previously deployed list.
	 */
	public void addNewDeployedSchema(String schema) {
		model.addSchemaToNewDeployableSchemasList(schema);		
	}
	
	public void removeNewDeployedSchemas() {
		model.removePreviouslyDeployedSchemasList();
	}

	/**
	 * Takes no argument; the model records the navigator context, which
	 * getNavigatorInvocationContext reports.
	 */
	public void setNavigatorInvocationContext() {
		model.setNavigatorInvocationContext();
		
	}
	
	/**
	 * Takes no argument; the model records the menu context, which getMenuInvocationContext
	 * reports.
	 */
	public void setMenuInvocationContext() {
		model.setMenuInvocationContext();
		
	}

	public boolean getNavigatorInvocationContext() {
		return model.getNavigatorInvocationContext();
	}

	public boolean getMenuInvocationContext() {
		return model.getMenuInvocationContext();
	}

	/**
	 * Passes straight through to the model's clearAllLists.
	 */
	public void clearSchemaLists() {
		model.clearAllLists();		
	}
}
