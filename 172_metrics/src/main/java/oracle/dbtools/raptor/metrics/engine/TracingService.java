/*
 * Formats engine trace records and writes them to a logger named after this package. Callers check
 * isTracingEnabled first, then use one of the trace methods. setContext must have run before any
 * trace with an object id, since those look up names through the object manager.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

class TracingService {
  private static final Logger traceLogger = Logger.getLogger(TracingService.class.getPackage().getName());
  
  private Context context;
  
  /************************************************************************************
   * One-time initialization interface.                                               *
   ************************************************************************************/
  void setContext(Context context) {
    this.context = context;
  }
  
  /************************************************************************************
   * Public interface.                                                                *
   ************************************************************************************/
  boolean isTracingEnabled() {
    // Only the FINE level is checked, so FINER task and command records and FINEST state-event
    // records can still be dropped by the logger when this returns true.
    return traceLogger.isLoggable(Level.FINE);
  }
  
  void traceTask(URI id, String displayName) {
    trace(id, "TASK", displayName, null, Level.FINER);
  }
  
  void traceCommand(URI id, String displayName) {
    trace(id, "COMMAND", displayName, null, Level.FINER);
  }

  void traceEvent(URI id, String event, String fromState, String toState) {
    // The description shows the transition as fromState -> toState.
    trace(id, "EVENT", event, fromState + " -> " + toState, Level.FINEST);
  }
    
  void traceEngineEvent(String event) {
    trace(null, "EVENT", event, null, Level.FINE);
  }
    
  /************************************************************************************
   * Private methods.                                                                 *
   ************************************************************************************/
  private void trace(URI id, String categoryName, String eventName, String description, Level level) {
    // Holds only with assertions enabled; callers are expected to guard with isTracingEnabled.
    assert isTracingEnabled();
    
    StringBuilder stringBuilder = new StringBuilder();
    
    if (id != null) {
      ObjectManager objectManager = context.getObjectManager();
      Handle handle = objectManager.createHandle(id);
      String name = objectManager.getCategoryName(handle);
        
      stringBuilder.append(name);
      stringBuilder.append("(");
      stringBuilder.append(handle.getConnectionTypeName());
      stringBuilder.append(":");

      // Prefers the enclosing source's display name, and falls back to the connection name in the
      // handle when that source is not found.
      SourceInstance sourceInstance = objectManager.getSource(objectManager.createHandle(handle.getEnclosingSourceId()));
      
      if (sourceInstance != null) {
        stringBuilder.append(sourceInstance.getConnectionDisplayName());
      } else {
        stringBuilder.append(handle.getConnectionName());
      }
        
      stringBuilder.append("/");
      stringBuilder.append(handle.getPath());
      stringBuilder.append(")");
    } else {
      stringBuilder.append("Engine");
    }
    
    stringBuilder.append(".");
    stringBuilder.append(categoryName);
    stringBuilder.append("@");
    stringBuilder.append(eventName);
    stringBuilder.append("(");
    
    if (description != null) {
      stringBuilder.append(description);
    }
    
    stringBuilder.append(")");
    
    // For example, an event on a source yields Category(ConnType:Display/path).EVENT@name(from ->
    // to), and an engine event yields Engine.EVENT@name().
    traceLogger.log(level, stringBuilder.toString());
  }

}
