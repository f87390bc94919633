/*
 * Thrown for an empty Redshift connection name and also for missing schema choices.
 */
package oracle.dbtools.migration.cloud.ui.validate;

public class RedshiftConnectionValidationException extends RedshiftValidationException {

	public RedshiftConnectionValidationException(String message) {
		super(message);
	}

}
