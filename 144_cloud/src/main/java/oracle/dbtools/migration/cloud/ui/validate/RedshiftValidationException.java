/*
 * Common parent of every validation exception in this package, handing its message to
 * TraversalException.
 */
package oracle.dbtools.migration.cloud.ui.validate;

import oracle.ide.panels.TraversalException;

public class RedshiftValidationException extends TraversalException {

	public RedshiftValidationException(String message) {
		super(message);
	}
}
