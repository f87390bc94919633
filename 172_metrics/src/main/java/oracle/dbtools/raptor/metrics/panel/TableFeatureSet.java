package oracle.dbtools.raptor.metrics.panel;

/**
 * A table feature set.
 */
public class TableFeatureSet extends AbstractTableFeatureSet {
}
