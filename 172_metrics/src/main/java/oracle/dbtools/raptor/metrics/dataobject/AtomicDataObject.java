/*
 * Marker subtype of DataObject, extended by the boolean, number, string and date-time data object
 * interfaces.
 */
package oracle.dbtools.raptor.metrics.dataobject;

public interface AtomicDataObject extends DataObject {
	// marker
}
