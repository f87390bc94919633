/*
 * Carries a message up to RedshiftValidationException as its own catchable subtype.
 */
package oracle.dbtools.migration.cloud.ui.validate;

public class DWCSProcessChoiceMissingValidationException extends RedshiftValidationException {

	public DWCSProcessChoiceMissingValidationException(String message) {
		super(message);
	}

}
