/*
 * Checks wizard input one value at a time: each static method returns normally when its value
 * passes and otherwise throws a RedshiftValidationException subtype whose message is localized
 * text from Utilities.nls. Most checks only reject null or zero-length values. The S3 bucket check
 * adds a URL-format test from MigrationUtilities, and the DWCS check reads the connection's user
 * property from Connections. The combined key, secret and bucket check alone reads a
 * CloudMigrationModel and asks RedshiftAccessKeySecretAccessS3BucketValidator for its verdict. The
 * methods share no state, so callers may run them in any order.
 */
package oracle.dbtools.migration.cloud.ui.validate;

import oracle.dbtools.migration.cloud.capture.redshift.online.RedshiftAccessKeySecretAccessS3BucketValidator;
import oracle.dbtools.migration.cloud.core.utils.MigrationUtilities;
import oracle.dbtools.migration.cloud.ui.model.CloudMigrationModel;
import oracle.dbtools.migration.cloud.ui.utils.Utilities;
import oracle.dbtools.raptor.utils.Connections;

public class Validator {
	/**
	 * Only the length is tested, so a blank name such as " " passes.
	 */
	public static void validateRedshiftConnection(String connectionName) throws RedshiftConnectionValidationException {
		if (connectionName == null || connectionName.length() == 0) {
			throw new RedshiftConnectionValidationException(
					Utilities.nls("VALIDATION_ERROR_REDSHIFT_CONNECTION_NOTSELECTED"));
		}
	}

	/**
	 * An empty schema choice is reported with the connection exception type, so a handler for that
	 * type also catches this case.
	 */
	public static void validateSelectedSchemas(String[] selectedSchemas) throws RedshiftConnectionValidationException {
		if (selectedSchemas == null || selectedSchemas.length == 0) {
			throw new RedshiftConnectionValidationException(
					Utilities.nls("VALIDATION_ERROR_REDSHIFT_NO_SELECTED_SCHEMAS"));
		}
	}

	public static void validateRedshiftAccessKey(String accessKey) throws RedshiftAccessKeyValidationException {

		if (accessKey == null || accessKey.length() == 0) {
			throw new RedshiftAccessKeyValidationException(
					Utilities.nls("VALIDATION_ERROR_REDSHIFT_ACCESS_KEY_EMPTY"));
		}

	}

	public static void validateRedshiftSecretAccess(String secretAccess)
			throws RedshiftSecretAccessValidationException {
		if (secretAccess == null || secretAccess.length() == 0) {
			throw new RedshiftSecretAccessValidationException(
					Utilities.nls("VALIDATION_ERROR_REDSHIFT_SECURE_ACCESS_EMPTY"));
		}
	}

	/**
	 * The empty test runs first, so the URL test only ever sees a non-empty string; each failure
	 * has its own message key.
	 */
	public static void validateRedshift3Bucket(String s3Bucket) throws RedshiftS3BucketValidationException {
		if (s3Bucket == null || s3Bucket.length() == 0) {
			throw new RedshiftS3BucketValidationException(Utilities.nls("VALIDATION_ERROR_REDSHIFT_S3BUCKET_EMPTY"));
		} else if (!MigrationUtilities.isValidateS3BucketURLString(s3Bucket)) {
			throw new RedshiftS3BucketValidationException(
					Utilities.nls("VALIDATION_ERROR_REDSHIFT_S3BUCKET_NO_HTTPS"));
		}
	}

	public static void validateDWCSConnection(String connectionName) throws DWCSConnectionValidationException {
		if (connectionName == null || connectionName.length() == 0) {
			throw new DWCSConnectionValidationException(
					Utilities.nls("VALIDATION_ERROR_DWCS_CONNECTION_NOTSELECTED"));
		} else {
			String administrator = "admin";
			// A connection without connection info or a "user" property is reported as not being
			// the administrator.
			String dbadmin = Connections.getInstance().getConnectionInfo(connectionName) == null ? null
					: Connections.getInstance().getConnectionInfo(connectionName).getProperty("user");

			// Calling equalsIgnoreCase on the literal makes a null user fail the test instead of
			// throwing; "ADMIN" or "Admin" pass, "system" does not.
			if (!administrator.equalsIgnoreCase(dbadmin)) {
				throw new DWCSConnectionValidationException(
						Utilities.nls("VALIDATION_ERROR_DWCS_CONNECTION_NOT_ADMIN"));
			}
		}
	}

	/**
	 * Fails only when both arrays are null or empty: selected {} with available {"S1"} passes, and
	 * so does selected {"S1"} with available {} once every schema has been moved across.
	 */
	public static void validateAvailablechemas(String[] selectedSchemas, String[] availableSchemas)
			throws RedshiftConnectionValidationException {
		if ((selectedSchemas == null || selectedSchemas.length == 0)
				&& (availableSchemas == null || availableSchemas.length == 0)) {
			throw new RedshiftConnectionValidationException(
					Utilities.nls("VALIDATION_ERROR_REDSHIFT_NO_AVAILABLE_SCHEMAS"));
		}
	}

	public static void validateLocalScriptDirectory(String localScriptDirectory)
			throws LocalScriptDirectoryValidationException {
		if (localScriptDirectory == null || localScriptDirectory.length() == 0) {
			throw new LocalScriptDirectoryValidationException(
					Utilities.nls("VALIDATION_ERROR_LOCAL_SCRIPT_DIRECTORY_MISSING"));
		}
	}

	/**
	 * Unless all of them are empty, runs the remote check on the model's source connection, schemas,
	 * keys and S3 bucket, then turns any non-null error text it returns into an exception.
	 */
	public static void validateRedshiftAccessKeySecretAccessS3Bucket(CloudMigrationModel currentRedshiftModel)
			throws RedshiftAccessKeySecretAccessS3BucketValidationException, Exception {
		// Stays null unless the remote check reports a problem.
		String redshiftAccessKeySecretAccessS3BucketVaidationError = null;
		String sourceConnectionName = currentRedshiftModel.getSourceConnection();
		String[] selectedSchemas = currentRedshiftModel.getSelectedSchemas();
		String awsAccessKey = currentRedshiftModel.getString("REDSHIFT_AWS_ACCESS_TYPE_KEY");
		String awsSecretAccess = currentRedshiftModel
				.getString("REDSHIFT_AWS_SECRET_ACCESS_TYPE_KEY");
		String redshiftS3Bucket = currentRedshiftModel.getString("REDSHIFT_S3_BUCKET_KEY");
		// Schemas count as blank when the first entry is null or empty, whatever later entries
		// hold. If even one of the five values is set, for example only the access key, the remote
		// check runs and the blank values are passed to it as they are.
		if (!((sourceConnectionName == null || sourceConnectionName.length() == 0)
				&& (selectedSchemas == null || selectedSchemas.length == 0 || selectedSchemas[0] == null
						|| selectedSchemas[0].length() == 0)
				&& (awsAccessKey == null || awsAccessKey.length() == 0)
				&& (awsSecretAccess == null || awsSecretAccess.length() == 0)
				&& (redshiftS3Bucket == null || redshiftS3Bucket.length() == 0))) {
			// A null return means the values passed; any other text becomes the exception message
			// unchanged. Nothing here catches exceptions, so anything thrown by this call reaches
			// the caller, which is why the method also declares Exception.
			redshiftAccessKeySecretAccessS3BucketVaidationError = RedshiftAccessKeySecretAccessS3BucketValidator
					.validateRedshiftAccessKeySecretAccessS3Bucket(sourceConnectionName, selectedSchemas, awsAccessKey,
							awsSecretAccess, redshiftS3Bucket);
			if (null != redshiftAccessKeySecretAccessS3BucketVaidationError) {
				throw new RedshiftAccessKeySecretAccessS3BucketValidationException(
						redshiftAccessKeySecretAccessS3BucketVaidationError);
			}
		}

	}

}
