package oracle.dbtools.raptor.metrics.listener;

/**
 * Listener told of engine activity through batches of object changes.
 */
public interface DXActivityListener extends DXListener {

	//
	// methods
	//

	/**
	* Signals that the engine has detected a change of activity.
	* @param event Event that describes the change of activity.
	* @see DXActivityVisitor
	*/
	void	onUpdate(DXActivityEvent event);
}
