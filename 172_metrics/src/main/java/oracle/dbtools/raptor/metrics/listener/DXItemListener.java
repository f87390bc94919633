package oracle.dbtools.raptor.metrics.listener;

/**
 * Listener for updates and connection changes of one item with value type V.
 */
public interface DXItemListener<V> extends DXListener {

	//
	// methods
	//

	/**
	* Signals that an item has been updated.
	*/
	void	onUpdate(DXItemUpdateEvent<V> event);

	/**
	* Signals that an item has connected.
	*/
	void	onConnect(DXConnectionEvent event);

	/**
	* Signals that an item has disconnected.
	*/
	void	onDisconnect(DXConnectionEvent event);
}
