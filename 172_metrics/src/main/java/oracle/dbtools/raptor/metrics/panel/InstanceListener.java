package oracle.dbtools.raptor.metrics.panel;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

/**
 * Listener for {@link TemplateInstance} objects. An instance listener callbacks are invoked when a given instance of
 * a template is loaded and opened into a view (and page, if this instance is a page) and started for data streaming, and
 * then later stopped and closed.
 */
public interface InstanceListener {
    
    /**
     * Invoked when the template instance has been loaded (if the template instance uses an fxml file) or initialized
     * but before it is opened and before streaming is started.
     * @param context the context of the physical object
     */
    default void onLoad(Context context) {
    }
    
    /**
     * Invoked when the template instance has been opened (connected to a page, if this instance is a page) but before
     * streaming is started.
     * @param context the context of the physical object
     */
    default void onOpen(Context context) {
    }
    
    /**
     * Invoked when the template instance can start streaming.
     * @param context the context of the physical object
     * @param dxListeners the data listeners to attach to the services used by this template instance
     */
    default void onStart(Context context, DXListenerList dxListeners) {
    }
    
    /**
     * Invoked when the template instance should stop streaming. 
     * @param context the context of the physical object
     * @param dxListeners the data listeners to detach from the services used by this template instance
     */
    default void onStop(Context context, DXListenerList dxListeners) {
    }
    
    /**
     * Invoked when the is no longer needed. This is the last callback to this listener. Note that because of the way
     * DX services are managed and their data send in batches, data listeners may still be sent data events after
     * a call to {@link #onStop(Context, DXListenerList)}.
     * @param context the context of the physical object
     */
    default void onClose(Context context) {
    }
    
}
