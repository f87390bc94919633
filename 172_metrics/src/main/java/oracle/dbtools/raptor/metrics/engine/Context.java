/*
 * Holds the engine's shared services and its logger. createContext builds each service, builds the
 * context around them, and then hands the context back to the services that take one, so they can
 * reach each other through it. The property store gets no setContext call. All fields are final,
 * so a context's services never change once it is built.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.logging.Logger;

class Context {

  static Context createContext() {
    ObjectManager objectManager = new ObjectManager();
    ActivityListenerService activityListenerService = new ActivityListenerService();
    ExecutionService executionService = new ExecutionService();
    ObjectService objectService = new ObjectService();
    PropertyStore propertyStore = new PropertyStore();
    TracingService tracingService = new TracingService();
    // The logger is named after the Engine class's package.
    Logger logger = Logger.getLogger(Engine.class.getPackage().getName());
    Context context = new Context(logger, executionService, objectManager, objectService, propertyStore, tracingService, activityListenerService);
    // The services exist before the context does, so they receive it afterward through setContext.
    activityListenerService.setContext(context);
    executionService.setContext(context);
    objectManager.setContext(context);
    objectService.setContext(context);
    tracingService.setContext(context);
    return context;
  }

  private final Logger logger;
  private final ExecutionService executionService;
  private final ObjectManager objectManager;
  private final ObjectService objectService;
  private final PropertyStore propertyStore;
  private final TracingService tracingService;
  private final ActivityListenerService activityListenerService;

  /**
   * Private, so createContext is the only way to get a context.
   */
  private Context(Logger logger, ExecutionService executionService, ObjectManager objectManager, ObjectService objectService, PropertyStore propertyStore, TracingService tracingService, ActivityListenerService activityListenerService) {
    this.logger = logger;
    this.executionService = executionService;
    this.objectManager = objectManager;
    this.objectService = objectService;
    this.propertyStore = propertyStore;
    this.tracingService = tracingService;
    this.activityListenerService = activityListenerService;
  }

// Self interface

  ObjectManager getObjectManager() {
    return objectManager;
  }

  ExecutionService getExecutionService() {
    return executionService;
  }

  ObjectService getObjectService() {
    return objectService;
  }

  PropertyStore getPropertyStore() {
    return propertyStore;
  }

  ActivityListenerService getActivityListenerService() {
    return activityListenerService;
  }

  TracingService getTracingService() {
    return tracingService;
  }

  Logger getLogger() {
    return logger;
  }

}
