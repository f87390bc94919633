package oracle.dbtools.raptor.metrics.facet;

import oracle.dbtools.raptor.metrics.panel.Facet;

/**
 * A facet that has unlimited bind cardinality.
 */
public interface Decorator extends Facet {

    /* (non-Javadoc)
     * @see oracle.dbtools.raptor.metrics.panel.Facet#getBindCardinality()
     */
    @Override
    default int getBindCardinality() {
        // Integer.MAX_VALUE stands for no limit on how many targets a decorator binds to.
        return Integer.MAX_VALUE;
    }
}
