/*
 * Carries a message up to RedshiftValidationException as its own catchable subtype.
 */
package oracle.dbtools.migration.cloud.ui.validate;

public class DWCSPasswordValidationException extends RedshiftValidationException {

	public DWCSPasswordValidationException(String message) {
		super(message);
	}

}
