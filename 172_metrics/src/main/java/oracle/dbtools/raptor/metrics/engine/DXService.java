package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;

import oracle.dbtools.raptor.metrics.listener.DXAccessCallback;
import oracle.dbtools.raptor.metrics.listener.DXListener;
import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;

/**
 * Enqueues commands to the engine for running jobs and performing operations.
 */
public class DXService {

// --------------------------------------------------------------------------------------------
// Requests
// --------------------------------------------------------------------------------------------

  /**
   * Requests to keep alive a given source of connections.
   *
   * @param id the uri to a source of connections
   * @param callback invoked on completing the operation
   */
  public static void requestSourceKeepAlive(URI id, DXOperationCallback callback) {
    // Each request returns once its command is queued; the outcome arrives later through the
    // callback.
    Engine engine = Engine.getInstance();
    engine.enqueueCommand(engine.createRequestSourceKeepAliveCommand(id, callback));
  }

  /**
   * Requests a run of a job.
   *
   * @param id of a job
   * @param callback invoked on completing the operation
   */
  public static void requestJobRun(URI id, DXOperationCallback callback) {
    Engine engine = Engine.getInstance();
    engine.enqueueCommand(engine.createRequestJobRunCommand(id, callback));
  }

  /**
   * Requests the use of a specified merge set.
   *
   * @param classLoader a class loader containing the jars for the bundles
   * @param name the name of the merge set
   * @param callback invoked on completing the operation
   */
  public static void useMergeSet(ClassLoader classLoader, String name, DXOperationCallback callback) {
    Engine engine = Engine.getInstance();
    engine.enqueueCommand(engine.createUseMergeSetCommand(classLoader, name, callback));
  }

  /**
   * Releases the use of a specified merge set.
   *
   * @param classLoader a class loader containing the jars for the bundles
   * @param name the name of the merge set
   * @param callback invoked on completing the operation
   */
  public static void releaseMergeSet(ClassLoader classLoader, String name, DXOperationCallback callback) {
    Engine engine = Engine.getInstance();
    engine.enqueueCommand(engine.createReleaseMergeSetCommand(classLoader, name, callback));
  }

// --------------------------------------------------------------------------------------------
// Property access
// --------------------------------------------------------------------------------------------

  /**
   * Gets the value of a property of an object.
   *
   * @param id the uri to the object
   * @param type the type of the meta property
   * @param name the name of the meta property
   * @param callback receives the value
   */
  public static <T> void getProperty(URI id, Class<T> type, String name, DXAccessCallback<T> callback) {
    Engine engine = Engine.getInstance();
    // The value arrives through the callback, not as a return value.
    engine.enqueueCommand(engine.createGetPropertyCommand(id, type, name, callback));
  }

  /**
   * Sets the value of a property of an object.
   *
   * @param id the uri to the object
   * @param type the type of the meta property
   * @param name the name of the meta property
   * @param value the value of the property
   * @param callback invoked on completing the operation
   */
  public static <T> void setProperty(URI id, Class<T> type, String name, T value, DXOperationCallback callback) {
    Engine engine = Engine.getInstance();
    engine.enqueueCommand(engine.createSetPropertyCommand(id, type, name, value, callback));
  }

  /**
   * Resets a property of an object to its default value.
   *
   * @param id the uri to the object
   * @param type the type of the meta property
   * @param name the name of the meta property
   * @param callback invoked on completing the operation
   */
  public static <T> void useDefaultProperty(URI id, Class<T> type, String name, DXOperationCallback callback) {
    Engine engine = Engine.getInstance();
    engine.enqueueCommand(engine.createUseDefaultPropertyCommand(id, type, name, callback));
  }

  /**
   * Invokes an operation on an object.
   *
   * @param id the uri to the object
   * @param callback invoked on completing the operation
   */
  public static void invokeOperation(URI id, DXOperationCallback callback) {
    Engine engine = Engine.getInstance();
    engine.enqueueCommand(engine.createInvokeOperationCommand(id, callback));
  }

// --------------------------------------------------------------------------------------------
// Listener registration
// --------------------------------------------------------------------------------------------

  /**
   * Registers a list of listeners.
   *
   * @param listenerList to be registered
   *
   * @see DXListenerList
   */
  public static void registerListeners(DXListenerList listenerList) {
    // An empty list queues no command and notifies no listener.
    if (listenerList.getListenerCount() > 0) {
      Engine engine = Engine.getInstance();
      engine.enqueueCommand(engine.createRegisterListenersCommand(listenerList.getListenerEntries()));
      // Listeners are told right after the command is queued.
      for (DXListener listener : listenerList.getListeners()) {
        listener.onBindEnqueued();
      }
    }
  }

  /**
   * Unregisters a list of listeners.
   *
   * @param listenerList to be unregistered
   *
   * @see DXListenerList
   */
  public static void unregisterListeners(DXListenerList listenerList) {
    if (listenerList.getListenerCount() > 0) {
      Engine engine = Engine.getInstance();
      // As with registration, onUnbindEnqueued is called right after the command is queued.
      engine.enqueueCommand(engine.createUnregisterListenersCommand(listenerList.getListenerEntries()));
      for (DXListener listener : listenerList.getListeners()) {
        listener.onUnbindEnqueued();
      }
    }
  }

// --------------------------------------------------------------------------------------------
// Diagnostics
// --------------------------------------------------------------------------------------------

  /**
   * Requests a diagnostic dump.
   *
   * @param filterOnError passed on to the diagnostics command
   */
  public static void diagnostics(boolean filterOnError) {
    Engine engine = Engine.getInstance();
    engine.enqueueCommand(engine.createDiagnosticsCommand(filterOnError));
  }

// --------------------------------------------------------------------------------------------
// Creation and construction
// --------------------------------------------------------------------------------------------

  private DXService() {
  }

}
