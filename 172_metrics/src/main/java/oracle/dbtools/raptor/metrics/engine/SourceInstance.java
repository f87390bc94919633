/*
 * Runtime counterpart of a source type for one connection and parameter set. It owns a state
 * automaton and caches job and operation instances by path, creating jobs lazily when items are
 * requested and operations on demand. start must run before any automaton event is sent: it binds
 * the minimumInterval and connectionCount instance properties, wires connection-count changes to
 * adjust events on the execution service, and only then starts the automaton. remove reports the
 * final state, unregisters from the object manager and releases every property.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;
import oracle.dbtools.raptor.metrics.listener.SourceChange;

public abstract class SourceInstance extends ContainerInstanceObject {
  private ExecutionService executionService;
  private final String connectionName;
  /**
   * Holds at most one job and one operation per path, and entries stay until removeJob or
   * removeOperation is called.
   */
  private final Map<String, JobInstance> jobMap;
  private final Map<String, OperationInstance> operationMap;
  private final SourceAutomaton automaton;
  private final Map<String, String> parameters;
  
  private InstanceProperty<Double> minimumIntervalProperty;
  private InstanceProperty<Integer> connectionCountProperty;
  
  protected SourceInstance(SourceType sourceType, String connectionName, Map<String, String> parameters) {
    // The id combines connection type name, connection name, source type path and parameters, so
    // the same connection with different parameters yields a distinct source.
    super(DXIds.newId(sourceType.getConnectionTypeName(), connectionName, sourceType.getPath(), parameters, null));
    this.connectionName = connectionName;
    this.jobMap = new HashMap<String, JobInstance>();
    this.operationMap = new HashMap<String, OperationInstance>();
    automaton = new SourceAutomaton(this);
    this.parameters = parameters;
  }

  public abstract SourceType getSourceType();
  
  public String getConnectionName() {
    return connectionName;
  }

  public Map<String, String> getParameters() {
    return parameters;
  }
  
  public abstract String getVersionString();

  protected abstract String getConnectionDisplayName();

  protected abstract JobInstance newJob(String jobPath);
  
  protected abstract OperationInstance newOperation(String operationPath, Map<String, String> parameters, DXOperationCallback operationCallback);

  protected abstract void connect(int expectedConnectionCount);

  protected abstract void check();
  
  protected abstract void adjust(int expectedConnectionCount, int currentConnectionCount);
  
  protected abstract void disconnect();
  
  protected abstract boolean cancelConnect();
  
  protected abstract boolean cancelCheck();
  
  protected abstract boolean cancelAdjustConnectionCount();

  protected abstract boolean cancelDisconnect();
  
  protected abstract ValueConverter getValueConverter();
  
  SourceAutomaton getAutomaton() {
    return automaton;
  }

  @Override
  void start(Context context, List<InstanceProperty<?>> instanceProperties) {
    super.start(context, instanceProperties);

    // These names must match the meta property names declared by SourceType.
    minimumIntervalProperty = this.<Double>findProperty("minimumInterval", instanceProperties);
    connectionCountProperty = this.<Integer>findProperty("connectionCount", instanceProperties);
    
    executionService = context.getExecutionService();
    // Each pool size change queues an adjust event on the execution service, built from the
    // previous count rather than the new one.
    connectionCountProperty.getObservable().addListener(
      (ObservableValue<? extends Integer> observable, 
        Integer oldConnectionCount, Integer newConnectionCount) -> {
        executionService.addEvent(getAutomaton().createAdjust(oldConnectionCount));
      }
    );
    getLogger().log(Level.INFO, "source ''{0}'' opened with pool size {1}", new Object[] { getId(), connectionCountProperty.get() });
    
    // Now safe to send automaton events.
    automaton.start();
  }

  /**
   * Returns the live view of every cached job, not a copy.
   */
  Collection<JobInstance> getFaultedJobs() {
    return jobMap.values();
  }
  
  JobInstance getJob(String jobPath) {
    return jobMap.get(jobPath);
  }
  
  void removeJob(String jobPath) {
    jobMap.remove(jobPath);
  }
  
  Collection<OperationInstance> getFaultedOperations() {
    return operationMap.values();
  }
  
  OperationInstance getOperation(String operationPath) {
    return operationMap.get(operationPath);
  }
  
  void removeOperation(String operationPath) {
    operationMap.remove(operationPath);
  }
  
  <V> ItemInstance getOrCreateItem(String itemPath, Map<String, String> parameters, Class<V> rawDataClass) {
    // Looks up the item type by path and checks its change class against rawDataClass, where null
    // skips the check. It then finds the job type, checks that the parameters normalize, gets or
    // creates the job, and asks its partition for the item. For example, a request for a known
    // item whose job is not yet cached creates the job, stores it under the job path, and returns
    // the item from the partition matching the parameters. An unknown item path returns null with
    // no warning.
    ItemInstance item = null;
    
    // Retrieve the specified item type.
    ItemType itemType = getSourceType().itemTypeMap().get(itemPath);
      
    if (itemType != null) {
      // Ensure that the raw data types match.
      if (rawDataClass == null || rawDataClass.isAssignableFrom(itemType.getChangeClass())) {
        // Get or activate the job instance for the specified parameters.
        String jobPath = itemType.getJobType().getPath();
        JobType jobType = getSourceType().jobTypeMap().get(jobPath);

        if (jobType != null) {
          // Ensure that the parameters data types match.
          if (jobType.getParameterTypes().normalize(parameters) != null) {
            // Get this job instance from the job map.
            JobInstance job = jobMap.get(jobPath);

            if (job == null) {
              job = jobType.newJob(this, jobPath);
              
              if (job != null) {
                // Save active job in job map.
                jobMap.put(jobPath, job);
              }
            }
            
            if (job != null) {
              // Get job partition for the job with the specified parameters.
              JobPartition jobPartition = job.getPartition(parameters);
              
              // Get item instance in the job partition.
              if (jobPartition != null) {
                item = jobPartition.getItem(itemPath);
              }
            }
          }
          
          // Logged for any null item past the job-type check: the parameters were rejected, the
          // job could not be created, no partition matched, or the partition lacks the item.
          if (item == null) {
            getContext().getLogger().log(Level.WARNING, "parameter mismatch for item with path ''{0}''", itemPath);
          }
        } else {
          getContext().getLogger().log(Level.WARNING, "job type not found for ''{0}''", itemPath);
        }
      } else {
        getContext().getLogger().log(Level.WARNING, "data type mismatch for item with path ''{0}''", itemPath);
      }
    }
    return item;
  }
  
  <V> OperationInstance createOperation(String operationPath, Map<String, String> parameters, DXOperationCallback operationCallback) {
    OperationInstance operation = null;
    OperationType operationType = getSourceType().operationTypeMap().get(operationPath);
    
    // Only one operation per path may exist. While one is cached, a second request returns null
    // and logs the warning until removeOperation frees the path.
    if (operationType != null && !operationMap.containsKey(operationPath)) {
      operation = operationType.newOperation(this, operationPath, parameters, operationCallback);
      if (operation != null) {
        operationMap.put(operationPath, operation);
      }
    }
    
    if (operation == null) {
      getContext().getLogger().log(Level.WARNING, "unable to create operation with path ''{0}''", operationPath);
    }
    return operation;
  }
  
  InstanceProperty<Double> getMinimumInterval() {
    return minimumIntervalProperty;
  }
  
  InstanceProperty<Integer> getConnectionCount() {
    return connectionCountProperty;
  }
  
  boolean isConnected() {
    SourceAutomatonActions state = getAutomaton().getState();
    
    // Before the automaton has a state, the source counts as not connected.
    return state != null ? state.isConnected() : false;
  }
  
  void remove() {
    // Send change event for object, including final values of all properties.
    getContext().getActivityListenerService().addEngineObjectChange(this, ChangeType.REMOVE);
    
    // The REMOVE change goes out before unregistering and releasing, so listeners still see the
    // final property values.
    getContext().getObjectManager().removeSource(this);
    
    // Unbind all instance properties.
    for (InstanceProperty<?> property : getProperties()) {
      property.release();
    }
  }

  @Override
  AbstractInstanceObject getEnclosingInstance(Class<? extends AbstractInstanceObject> instanceClass) {
    // A source is the outermost instance, so it matches only itself.
    if (instanceClass.isAssignableFrom(getClass())) {
      return this;
    } else {
      return null;
    }
  }

  @Override
  protected SourceChange createChangeObject(ChangeType changeType, List<PropertyValue<?>> propertyValues) {
    // The connected flag reflects the automaton state at the moment the change is built.
    return new SourceChange(
      changeType,
      getId(),
      getSourceType().getTypeId(),
      getConnectionDisplayName(),
      isConnected(),
      propertyValues
    );
  }
}
