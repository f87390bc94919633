package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

/**
 * Event for a connect or disconnect of the given ID; the same class serves both callbacks, told
 * apart by isConnected.
 */
public class DXConnectionEvent extends DXEvent {

	//
	// final fields
	//

	private final boolean	connected;

	//
	// constructors
	//

	public DXConnectionEvent(URI id, boolean connected) {
		super(id);
		this.connected = connected;
	}

	//
	// methods
	//

	/**
	* Determines whether this event describes a connect (<code>true</code>) or disconnect (<code>false</code>) operation.
	* @return Returns whether this event describes a connect (<code>true</code>) or disconnect (<code>false</code>)
	* operation.
	*/
	public boolean	isConnected() {
		return connected;
	}
}
