/*
 * Gives wait, execute, fetch and parse events one shared elapsed-time accessor.
 */
package oracle.dbtools.raptor.sqltrace.parser;

public interface IElapsedEvent {
	public double getElapsed();
}
