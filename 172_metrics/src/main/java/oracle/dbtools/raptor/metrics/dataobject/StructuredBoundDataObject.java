/*
 * Declares an abstract BoundDataObject subtype that adds no members.
 */
package oracle.dbtools.raptor.metrics.dataobject;

public abstract class StructuredBoundDataObject extends BoundDataObject
{
}
