/*
 * Event carrying the ID that a bind or unbind applies to.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

public class DXBindEvent extends DXEvent {

	//
	// constructors
	//

	public DXBindEvent(URI focusId) {
		super(focusId);
	}
}
