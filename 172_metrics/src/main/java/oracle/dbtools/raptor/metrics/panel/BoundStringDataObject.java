package oracle.dbtools.raptor.metrics.panel;

/**
 * A bound data object with a string value.
 *
 */
public interface BoundStringDataObject extends BoundDataObject<String>, StringDataObject {
}
