/*
 * Common accessors for I/O, row, miss and time counters of execute, fetch and parse events.
 */
package oracle.dbtools.raptor.sqltrace.parser;

public interface IResourceEvent {
	public double getLogicalIO();
	public double getPhysicalIO();
	public double getConsistantIO();
	public double getRows();
	public double getCacheMisses();
	public double getTime();
}
