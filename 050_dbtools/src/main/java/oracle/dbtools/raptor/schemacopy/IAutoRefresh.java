package oracle.dbtools.raptor.schemacopy;

/**
 * Told when a copy of objects into a connection has ended, to show the new objects.
 */
public interface IAutoRefresh {
	void refresh();
}
