/*
 * Thrown by Validator.validateLocalScriptDirectory when the directory text is null or empty.
 */
package oracle.dbtools.migration.cloud.ui.validate;

public class LocalScriptDirectoryValidationException extends RedshiftValidationException {

	public LocalScriptDirectoryValidationException(String message) {
		super(message);
	}

}
