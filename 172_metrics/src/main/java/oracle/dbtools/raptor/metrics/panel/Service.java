package oracle.dbtools.raptor.metrics.panel;

/**
 * A service of type T with its lifecycle listener.
 */
public interface Service<T> {

    // TODO: it might be preferable that this class is package-private. I want to have all services request objects
    //       via getServiceObject()
    
    Class<T> getType();

    /**
     * The object clients of this service use.
     */
    T getServiceObject();
    
    ServiceListener getListener();
    
}
