package oracle.dbtools.raptor.metrics.panel;

/**
 * A optionally-connected observable boolean data object.
 *
 */
public interface BoundBooleanDataObject extends BoundDataObject<Boolean>, BooleanDataObject {
}
