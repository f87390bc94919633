package oracle.dbtools.raptor.metrics.panel;

import java.util.Collection;

/**
 * A context which collects all contextual features used to build and run a panel instance, which are accessible
 * as named objects.
 */
public interface Context extends InstanceService {

    /**
     * Returns the name of this panel context.
     *
     * @return the name of this panel context; never null
     */
    String getName();

    /**
     * Returns the parent panel context, or null if none.
     *
     * @return the parent panel context, or null if none
     */
    Context getParentContext();

    /**
     * Returns the collection of open child contexts.
     */
    Collection<? extends Context> getOpenChildContexts();

    /**
     * The service types provided by this context.
     *
     * @return the types of services provided by this context.
     */
    Collection<Class<?>> getServiceTypes();

    /**
     * Returns the service associated with the given service type.
     *
     * @param serviceType the service type; never null
     * @return the service; never null
     */
    <T> T get(Class<T> serviceType);

    /**
     * Getter for the context parameters service.
     */
    default ParametersService getParameters() {
        // Each of these getters looks up its service by type through get, which is declared never
        // to return null.
        return get(ParametersService.class);
    }

    /**
     * Getter for the context attributes namespace.
     */
    default AttributesService getAttributes() {
        return get(AttributesService.class);
    }

    /**
     * Getter for the context globals namespace.
     */
    default GlobalsService getGlobals() {
        return get(GlobalsService.class);
    }

    /**
     * Getter for the context locals namespace.
     */
    default LocalsService getLocals() {
        return get(LocalsService.class);
    }

    /**
     * Restarts the data streaming service for this context. This is done by disabling streaming, then enabling streaming.
     */
    default void restartDataStreaming() {
        // The order matters: streaming is disabled first and then enabled, which restarts it even
        // when it was already enabled.
        setDataStreamEnabled(false);
        setDataStreamEnabled(true);
    }

}
