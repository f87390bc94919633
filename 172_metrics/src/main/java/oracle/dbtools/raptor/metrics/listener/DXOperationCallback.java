package oracle.dbtools.raptor.metrics.listener;

/**
 * Callback for an asynchronous operation that returns no value.
 */
public interface DXOperationCallback {

	//
	// definitions
	//

	/**
	* Signals that an operation has completed.
	*/
	void	onComplete(DXError error);
}
