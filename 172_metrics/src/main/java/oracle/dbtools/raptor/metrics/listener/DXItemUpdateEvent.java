/*
 * Item update event carrying the new value of type V and whether it changed, plus the inherited ID
 * and creation time.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

public class DXItemUpdateEvent<V> extends DXEvent {

	//
	// final fields
	//

	private final V		value;
	private final boolean changed;

	//
	// constructors
	//

	public DXItemUpdateEvent(URI id, V value, boolean changed) {
		super(id);
		this.value = value;
		this.changed = changed;
	}

	//
	// methods
	//

	public V		getValue() {
		return value;
	}

	public boolean	isChanged() {
		return changed;
	}
}
