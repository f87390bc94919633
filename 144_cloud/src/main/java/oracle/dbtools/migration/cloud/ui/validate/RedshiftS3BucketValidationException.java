/*
 * Thrown when the S3 bucket text is empty or fails the URL check.
 */
package oracle.dbtools.migration.cloud.ui.validate;

public class RedshiftS3BucketValidationException extends RedshiftValidationException {

	public RedshiftS3BucketValidationException(String message) {
		super(message);
	}

}
