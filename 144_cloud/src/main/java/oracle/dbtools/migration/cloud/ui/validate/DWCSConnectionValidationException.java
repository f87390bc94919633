/*
 * Carries a message up to RedshiftValidationException for DWCS connection-check failures.
 */
package oracle.dbtools.migration.cloud.ui.validate;

public class DWCSConnectionValidationException extends RedshiftValidationException {

	public DWCSConnectionValidationException(String message) {
		super(message);
	}

}
