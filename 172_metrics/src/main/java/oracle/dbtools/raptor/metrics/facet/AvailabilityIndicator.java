/*
 * Change indicator that adds no behaviour of its own. Its constructor registers a Listener
 * subclass that inherits everything from the base listener.
 */
package oracle.dbtools.raptor.metrics.facet;

public class AvailabilityIndicator extends AbstractChangeIndicatorObject {
    
    protected class Listener extends AbstractChangeIndicatorObject.Listener {}
    
    public AvailabilityIndicator() {
        init(new AvailabilityIndicator.Listener());
    }

}
