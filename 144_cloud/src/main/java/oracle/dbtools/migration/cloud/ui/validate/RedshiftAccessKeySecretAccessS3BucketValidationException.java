/*
 * Thrown by Validator when the remote key, secret and bucket check returns error text.
 */
package oracle.dbtools.migration.cloud.ui.validate;

public class RedshiftAccessKeySecretAccessS3BucketValidationException extends RedshiftValidationException {

	public RedshiftAccessKeySecretAccessS3BucketValidationException(String message) {
		super(message);
	}

}
