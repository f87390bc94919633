package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

import oracle.dbtools.raptor.metrics.engine.DXException;

/**
* An event that carries an exception raised by the engine.
* @see DXException
*/
public class DXError extends DXEvent {

	//
	// final fields
	//

	private final DXException exception;

	//
	// constructors
	//

	public DXError(URI focusId, DXException exception) {
		super(focusId);
		this.exception = exception;
	}

	//
	// methods
	//

	/**
	* Returns the exception of this error.
	* @return The exception of this error.
	* @see DXException
	*/
	public DXException	getException() {
		return exception;
	}
}
