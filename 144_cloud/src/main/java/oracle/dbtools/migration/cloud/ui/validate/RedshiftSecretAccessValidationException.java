/*
 * Thrown by Validator.validateRedshiftSecretAccess when the secret access is null or empty.
 */
package oracle.dbtools.migration.cloud.ui.validate;

public class RedshiftSecretAccessValidationException extends RedshiftValidationException {

	public RedshiftSecretAccessValidationException(String message) {
		super(message);
	}

}
