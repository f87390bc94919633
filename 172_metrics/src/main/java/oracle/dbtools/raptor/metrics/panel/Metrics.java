/*
 * Static-only helper that records a link from each facet in a Facets container to the given
 * object.
 */
package oracle.dbtools.raptor.metrics.panel;

public abstract class Metrics {
    
    public static void setFacets(Object object, Facets facets) {
        for (Facet f: facets.getFacets()) {
            InstanceInitFeatures.addLink(f, object);
        }
    }
    
    private Metrics() {
    }
    
}
