package oracle.dbtools.raptor.metrics.listener;

/**
 * Callback for an asynchronous access, reporting an error or the value read.
 */
public interface DXAccessCallback<T> {

	//
	// definitions
	//

	/**
	* Signals that an access has completed.
	*/
	void	onComplete(DXError error, T accessValue);
}
