/*
 * Facet type whose default bind cardinality is 1.
 */
package oracle.dbtools.raptor.metrics.facet;

import oracle.dbtools.raptor.metrics.panel.Facet;

public interface Augmentor extends Facet {
    
    @Override default public int getBindCardinality() {
        return 1;
    }
    
}
