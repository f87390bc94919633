/*
 * Kinds of change reported for an engine object: added, removed, updated.
 */
package oracle.dbtools.raptor.metrics.listener;

public enum ChangeType {

	//
	// definitions
	//

	ADD,
	REMOVE,
	UPDATE
}
