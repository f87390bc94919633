package oracle.dbtools.raptor.metrics.listener;

/**
* Declares methods to be called on bind and unbind events. All methods do nothing by default.
*/
public interface DXListener {

	//
	// methods
	//

	/**
	* Signals that a bind operation has been enqueued.
	*/
	default void	onBindEnqueued() {}

	/**
	 * Signals that an unbind operation has been enqueued.
	 */
	default void	onUnbindEnqueued() {}


	/**
	* Signals that a bind operation has completed.
	*/
	default void	onBind(DXBindEvent event) {}

	/**
	* Signals that a bind operation has failed.
	*/
	default void	onBindError(DXError event) {}

	/**
	* Signals that an unbind operation has completed.
	*/
	default void	onUnbind(DXBindEvent event) {}
}
