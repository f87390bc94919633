/*
 * A callback with no arguments for a change in element selection; a listener has to read the new
 * selection from elsewhere.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.distribution;

public interface ElementSelectionListener {
	void elementSelectionChanged();
}
