package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

/**
 * Base event; the timestamp is taken at construction, not at delivery.
 */
public abstract class DXEvent {

	//
	// final fields
	//

	private final long			tStamp;
	private final URI			id;

	//
	// constructors
	//

	protected DXEvent(URI id) {
		this.tStamp = System.currentTimeMillis();
		this.id = id;
	}

	//
	// methods
	//

	/**
	* Returns the time at which this event was created in milliseconds ({@link System#currentTimeMillis}).
	* @return The time at which this event was created in milliseconds ({@link System#currentTimeMillis}).
	*/
	public long	getTStamp() {
		return tStamp;
	}

	/**
	* Returns the ID this event applies to.
	* @return The ID this event applies to, possibly <code>null</code>.
	*/
	public URI	getId() {
		return id;
	}
}
