package oracle.dbtools.raptor.metrics.listener;

import java.util.List;

/**
 * Event carrying a batch of engine object changes; it applies to no single ID, so its ID is null.
 */
public class DXActivityEvent extends DXEvent {

	//
	// final fields
	//

	private final List<EngineObjectChange> changes;

	//
	// constructors
	//

	public DXActivityEvent(List<EngineObjectChange> changeList) {
		super(null);
		this.changes = changeList;
	}

	//
	// methods
	//

	/**
	* Visits the activities contained in this event.
	* @param output The visitor that is passed to each change.
	* @see DXActivityListener
	* @see DXActivityVisitor
	*/
	public void	visitActivities(DXActivityVisitor output) {
		// Changes are visited in list order; a null list throws.
		for (EngineObjectChange change : changes)
			change.accept(output);
	}
}
