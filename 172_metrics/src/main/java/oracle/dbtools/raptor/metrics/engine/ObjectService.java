/*
 * Serves handle-based requests by resolving them through the ObjectManager and queuing run or
 * keep-alive events or listener notifications on the ExecutionService. Run and keep-alive requests
 * for unknown targets do nothing, while a missing property throws DXException. Listener binding
 * never throws here: its result, including failure, reaches the listener through a queued
 * notification. setContext must be called first.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.logging.Level;

import oracle.dbtools.raptor.metrics.listener.DXBindEvent;
import oracle.dbtools.raptor.metrics.listener.DXConnectionEvent;
import oracle.dbtools.raptor.metrics.listener.DXError;
import oracle.dbtools.raptor.metrics.listener.DXItemListener;
import oracle.dbtools.raptor.metrics.listener.DXItemUpdateEvent;
import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;

class ObjectService {
    private Context m_context;
    
    void setContext(final Context context) {
        m_context = context;
    }
    
    void requestSourceKeepAlive(final Handle handle) {
        // Only an existing source is kept alive; unlike item or operation requests, this never
        // creates a source.
        final SourceInstance source = m_context.getObjectManager().getSource(handle);
        if (source != null) {
            final KeepAliveRequestedEvent keepAliveEvent = source.getAutomaton().createRequestKeepAlive();
            m_context.getExecutionService().addEvent(keepAliveEvent);
        }
    }
    
    void requestJobRun(final Handle handle) {
        final JobInstance job = m_context.getObjectManager().getJob(handle);
        if (job != null) {
            // The run is only queued as an event for the execution service, not performed here; an
            // unknown job is ignored.
            final RunEvent runEvent = job.getAutomaton().createRequestRun();
            m_context.getExecutionService().addEvent(runEvent);
        }
    }
    
    <T> T getProperty(final Handle handle, final Class<T> type, final String name) {
        final EngineObjectProperty<T> property = m_context.getObjectManager().getProperty(handle, type, name);
        // getProperty, setProperty and useDefaultProperty all throw DXException when the handle's
        // type has no property of that name.
        if (property != null) {
            return property.get();
        }
        else {
            throw new DXException("unable to get '" + name + "' for '" + handle.getId() + "' because property does not exist");
        }
    }
    
    <T> void setProperty(final Handle handle, final Class<T> type, final String name, final T value, final boolean persist) {
        final EngineObjectProperty<T> property = m_context.getObjectManager().getProperty(handle, type, name);
        if (property != null) {
            property.set(value, persist);
        }
        else {
            throw new DXException("unable to set '" + name + "' for '" + handle.getId() + "' because property does not exist");
        }
    }
    
    <T> void useDefaultProperty(final Handle handle, final Class<T> type, final String name, final boolean persist) {
        final EngineObjectProperty<T> property = m_context.getObjectManager().getProperty(handle, type, name);
        if (property != null) {
            // Unsetting makes the property fall back to its default; persist is passed through to
            // the property.
            property.unset(persist);
        }
        else {
            throw new DXException("unable to unset '" + name + "' for '" + handle.getId() + "' because property does not exist");
        }
    }
    
    void invokeOperation(final Handle handle, final DXOperationCallback callback) {
        // createOperation returns null when the operation type is unknown, the source cannot be
        // created, or the operation is already running, in which case the callback has already
        // received a DXError; every null case throws here with the same message.
        OperationInstance operation = m_context.getObjectManager().createOperation(handle, callback);
        if (operation != null) {
            operation.invoke();
        }
        else {
            throw new DXException("unable to invoke '" + handle.getPath() + "' for '" + 
                handle.getId() + "' because source does not exist");
        }
    }
    
    <V> void addItemListener(final Handle itemHandle, final Class<V> valueType, final DXItemListener<V> itemListener) {
        // Getting the item may create its enclosing source, so binding a listener can make the
        // engine active.
        final ItemInstance item = m_context.getObjectManager().getOrCreateItem(itemHandle, valueType);
        final ExecutionService executionService = m_context.getExecutionService();
        if (item != null) {
            // Connection and load state are captured now, when the listener is added, not when the
            // notification later runs.
            final boolean connected = item.getJobPartition().getJob().getSource().isConnected();
            final boolean loaded = item.addItemListener(m_context, itemListener);
            final Object changeObject = loaded ? item.getChangeObject() : null ;
            // The listener always gets onBind first, then onConnect if the source was connected,
            // then onUpdate with the current value if the item was loaded.
            executionService.addNotification(new Notification() {
                @Override
                void execute() {
                    DXBindEvent bindEvent = new DXBindEvent(itemHandle.getId());
                    itemListener.onBind(bindEvent);
                    if (connected) {
                        DXConnectionEvent connectEvent = new DXConnectionEvent(itemHandle.getId(), true);
                        itemListener.onConnect(connectEvent);
                    }
                    if (loaded) {
                        DXItemUpdateEvent<V> updateEvent = new DXItemUpdateEvent<V>(itemHandle.getId(), (V)changeObject, true);
                        itemListener.onUpdate(updateEvent);
                    }
                }
            });
        }
        else {
            // An unknown item is reported to the listener through onBindError in a queued
            // notification instead of being thrown to the caller.
            final DXException exception = 
                new DXException("item '" + itemHandle.getId() + "' of type '" + valueType.getName() + "' not found");
            executionService.addNotification(new Notification() {
                @Override
                void execute() {
                    DXError error = new DXError(itemHandle.getId(), exception);
                    itemListener.onBindError(error);
                }
            });
        }
    }
    
    <V> void removeItemListener(final Handle handle, final DXItemListener<V> listener) {
        // getItem never creates anything, so removing a listener cannot create a source; both
        // failure cases are only logged.
        final ItemInstance item = m_context.getObjectManager().getItem(handle);
        if (item != null) { 
            if (!item.removeItemListener(m_context, listener)) {
                m_context.getLogger().log(Level.SEVERE,
                    "Listener cannot be removed because listener has not been added: {0}", 
                    handle.getId());
            }
        }
        else {
            m_context.getLogger().log(Level.SEVERE,
                "Listener cannot be removed because item is not known: {0}", 
                handle.getId());
        }
    }
}
