package oracle.dbtools.raptor.metrics.panel;

/**
 * A bound data object with a number value.
 *
 */
public interface BoundNumberDataObject extends BoundDataObject<Number>, NumberDataObject {
}
