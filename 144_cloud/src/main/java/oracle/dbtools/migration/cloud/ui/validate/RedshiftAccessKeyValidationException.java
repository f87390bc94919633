/*
 * Thrown by Validator.validateRedshiftAccessKey when the access key is null or empty.
 */
package oracle.dbtools.migration.cloud.ui.validate;

public class RedshiftAccessKeyValidationException extends RedshiftValidationException {

	public RedshiftAccessKeyValidationException(String message) {
		super(message);
	}

}
