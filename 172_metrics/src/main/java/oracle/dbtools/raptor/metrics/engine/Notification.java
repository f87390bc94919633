/*
 * Action whose work each subclass supplies in execute.
 */
package oracle.dbtools.raptor.metrics.engine;

abstract class Notification {

	abstract void execute();

}
