package oracle.dbtools.raptor.metrics.facet;

/**
 * Table Feature Set
 *
 */
public class TableFeatureSet extends AbstractTableFeatureSet
{
    /**
     * Create a TableFeatureSet
     */
    public TableFeatureSet()
    {
    }
}
