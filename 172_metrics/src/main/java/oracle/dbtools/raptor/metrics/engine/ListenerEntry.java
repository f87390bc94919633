/*
 * Entry that can attach and later detach its own listener.
 */
package oracle.dbtools.raptor.metrics.engine;

abstract class ListenerEntry {

	abstract void addListener();
	abstract void removeListener();

}
