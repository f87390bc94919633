/*
 * Abstract subclass of BoundDataObject that adds no members and only narrows the type hierarchy.
 */
package oracle.dbtools.raptor.metrics.dataobject;

public abstract class AtomicBoundDataObject extends BoundDataObject {
}
