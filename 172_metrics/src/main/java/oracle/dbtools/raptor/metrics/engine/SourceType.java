/*
 * Describes one kind of source for a connection type. It holds the validated minimumInterval and
 * connectionCount properties, a lazily built index of item types drawn from the job types, and a
 * list of trigger types. Sources are created through newSource, which builds the instance and
 * starts it with instance properties. merge and demerge fold another source type's job item types,
 * operation types and trigger types into this one and take them out again, through overridable
 * hooks that receive the other type via a MergeContext.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;
import oracle.dbtools.raptor.metrics.listener.SourceTypeChange;

public abstract class SourceType extends ContainerTypeObject {
  /**
   * Null until itemTypeMap is first called; after that it is kept and updated in place by the
   * merge hooks.
   */
  private Map<String, ItemType> itemTypeMap;
  private Property<Double> minimumIntervalProperty;
  private Property<Integer> connectionCountProperty;
  /**
   * Null until setTriggerTypes is called; merge and demerge change the given list in place.
   */
  private List<TriggerType> triggerTypes;
  
  /**
   * Hands merge hooks the other source type, cast to whatever subtype the hook asks for.
   */
  protected abstract class MergeContext {
    public abstract <S extends SourceType> S getSourceType();
  }

  protected SourceType(
    String typeName, 
    double defaultMinimumInterval, 
    int defaultConnectionCount) 
  {
    minimumIntervalProperty = 
      new Property<>(
        new DoubleMetaProperty(
          getClass(), 
          "minimumInterval",
          MetricsResources.getString("METRICS_PROPERTY_MINIMUM_CONNECT_INTERVAL"),
          defaultMinimumInterval
        ) {
          @Override
          public void validate(Double value) {
            // Zero is allowed; any negative interval throws.
            if (value < 0) {
              throw new IllegalArgumentException("constraint violation");
            }
          }
        }
      );

    connectionCountProperty =
      new Property<>(new IntegerMetaProperty(
        getClass(), 
        "connectionCount", 
        MetricsResources.getString("METRICS_PROPERTY_CONNECTION_COUNT"), 
        defaultConnectionCount
      ) {
        @Override
        public void validate(Integer value) {
          // Only 1 to 5 connections are accepted, so a value of 0 or 6 throws.
          if (value < 1 || value > 5) {
            throw new IllegalArgumentException("constraint violation");
          }
        }
      });
    
    setPath(typeName);
  }

  public URI getConnectionTypeId() {
    return DXIds.newConnectionTypeId(getConnectionTypeName());
  }

  public abstract String getConnectionTypeName();

  public abstract Map<String, ? extends JobType> jobTypeMap();
  
  public abstract Map<String, ? extends OperationType> operationTypeMap();
  
  public List<? extends TriggerType> getTriggerTypes() {
    return triggerTypes;
  }
  
  @Override
  public String getCategoryName() {
    return "Source";
  }
  
  protected abstract ParameterTypes getParameterTypes();
  
  protected void mergeJobTypes(MergeContext mergeContext) {
    // Adds every item type of the other source's job types to this index; the job types themselves
    // are not copied into jobTypeMap here.
    if (itemTypeMap() != null) {
      for (JobType jobType : mergeContext.<SourceType>getSourceType().jobTypeMap().values()) {
        itemTypeMap().putAll(jobType.itemTypeMap());
      }
    }
  }
  
  protected void demergeJobTypes(MergeContext mergeContext) {
    // Item types go first, keyed by the other source's job types, then the job types themselves
    // are removed by path.
    for (JobType jobType : mergeContext.<SourceType>getSourceType().jobTypeMap().values()) {
      for (String itemTypePath : jobType.itemTypeMap().keySet()) {
        itemTypeMap().remove(itemTypePath);
      }
    }
    // Iterates a copy of the keys so removal cannot disturb the loop, even when both maps are the
    // same object.
    for (String jobTypePath : new ArrayList<String>(mergeContext.<SourceType>getSourceType().jobTypeMap().keySet())) {
      jobTypeMap().remove(jobTypePath);
    }
  }

  /**
   * No-op by default, so operation types are only taken out on demerge unless a subclass adds
   * them.
   */
  protected void mergeOperationTypes(MergeContext mergeContext) {
    // Override to merge operation types.
  }

  protected void demergeOperationTypes(MergeContext mergeContext) {
    for (String operationTypePath : 
      new ArrayList<String>(mergeContext.<SourceType>getSourceType().operationTypeMap().keySet())) 
    {
      operationTypeMap().remove(operationTypePath);
    }
  }
  
  @Override
  URI createTypeId(String path) {
    return DXIds.newTypeId(getConnectionTypeName(), path);
  }
  
  protected abstract SourceInstance createSource(String connectionName, Map<String, String> parameters);
  
  // Lazily built from the item types of all job types.
  Map<String, ItemType> itemTypeMap() {
    // Built on first use from the job types present at that moment; job types added to jobTypeMap
    // afterwards are not picked up by this method.
    if (itemTypeMap == null) {
      itemTypeMap = new HashMap<>();
      for (JobType jobType : jobTypeMap().values()) {
        itemTypeMap.putAll(jobType.itemTypeMap());
      }
    }
    return itemTypeMap;
  }
    
  public Property<Double> getMinimumInterval() {
    return minimumIntervalProperty;
  }

  public Property<Integer> getConnectionCount() {
    return connectionCountProperty;
  }
  
  @Override
  protected void enumerateProperties(List<TypeProperty<?>> list) {
    list.add(minimumIntervalProperty);
    list.add(connectionCountProperty);
  }
  
  SourceInstance newSource(String connectionName, Map<String, String> parameters) {
    SourceInstance sourceInstance = createSource(connectionName, parameters);
    
    // The instance is started before it is returned, since start binds its properties and starts
    // its automaton.
    sourceInstance.start(getContext(), createInstanceProperties(sourceInstance));
    
    return sourceInstance;
  }
  
  /**
   * Runs the job hook, then the operation hook, then appends the other type's triggers.
   */
  void merge(MergeSet mergeSet) {
    mergeJobTypes(new MergeContext() {
      @Override
      public <S extends SourceType> S getSourceType() {
        return (S) mergeSet.getSourceType();
      }
    });
    
    mergeOperationTypes(new MergeContext() {
      @Override
      public <S extends SourceType> S getSourceType() {
        return (S) mergeSet.getSourceType();
      }
    });

    // addAll keeps duplicates, while removeAll in demerge drops every equal occurrence.
    triggerTypes.addAll(mergeSet.getSourceType().triggerTypes);
  }

  void demerge(MergeSet mergeSet) {
    demergeJobTypes(new MergeContext() {
      @Override
      public <S extends SourceType> S getSourceType() {
        return (S) mergeSet.getSourceType();
      }
    });
    
    demergeOperationTypes(new MergeContext() {
      @Override
      public <S extends SourceType> S getSourceType() {
        return (S) mergeSet.getSourceType();
      }
    });
    
    triggerTypes.removeAll(mergeSet.getSourceType().triggerTypes);
  }
  
  @Override
  AbstractTypeObject getEnclosingType(Class<? extends AbstractTypeObject> typeClass) {
    // A source type is the outermost type and matches only itself.
    return typeClass.isAssignableFrom(getClass()) ? this : null;
  }

  @Override
  SourceInstance findInstance(ObjectManager objectManager, Handle handle) {
    return objectManager.getSource(handle);
  }

  void setTriggerTypes(List<TriggerType> triggerTypes) {
    this.triggerTypes = triggerTypes;
  }
  
  /**
   * Replaces the property with a new one carrying this default and the same non-negative check;
   * holders of the earlier Property keep the old one.
   */
  void setHardDefaultMinimumInterval(double hardDefaultMinimumInterval) {
    minimumIntervalProperty = 
      new Property<>(
        new DoubleMetaProperty(
          getClass(), 
          "minimumInterval",
          MetricsResources.getString("METRICS_PROPERTY_MINIMUM_CONNECT_INTERVAL"),
          hardDefaultMinimumInterval
        ) {
          @Override
          public void validate(Double value) {
            if (value < 0) {
              throw new IllegalArgumentException("constraint violation");
            }
          }
        }
      );
  }
  
  /**
   * Makes the same replacement for the pool size, keeping the 1 to 5 check.
   */
  void setHardDefaultConnectionCount(int hardDefaultConnectionCount) {
    connectionCountProperty =
      new Property<>(new IntegerMetaProperty(
        getClass(), 
        "connectionCount", 
        MetricsResources.getString("METRICS_PROPERTY_CONNECTION_COUNT"), 
        hardDefaultConnectionCount
      ) {
        @Override
        public void validate(Integer value) {
          if (value < 1 || value > 5) {
            throw new IllegalArgumentException("constraint violation");
          }
        }
      }
    );
  }
  
  @Override
  protected SourceTypeChange createChangeObject(
    ChangeType changeType, 
    List<PropertyValue<?>> propertyValues) 
  {
    return new SourceTypeChange(changeType, getTypeId(), propertyValues);
  }
}
