/*
 * Abstract description of one kind of item inside a JobType, used to build ItemInstance objects
 * and to find existing ones. createItem derives the new item's id from the source's connection
 * details, this type's path and the job and partition parameters, then binds the item to its
 * partition. findInstance resolves a handle by walking from its source to the job, then the
 * partition, then the item, and returns null at the first missing step. setMapTo turns a dotted
 * string into the list returned by getMapTo.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.ItemTypeChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

public abstract class ItemType extends AbstractTypeObject {
  private final JobType jobType;

  /**
   * Null until setMapTo is called; afterwards it is never null, only possibly empty.
   */
  private       List<String> mapTo;

  protected ItemType(JobType jobType) {
    super();
    this.jobType = jobType;
  }

  public List<String> getMapTo() {
    return mapTo;
  }

  public JobType getJobType() {
    return jobType;
  }

  @Override
  public <T> InstanceProperty<T> getInstanceProperty(URI path,
                                                     Class<T> tt,
                                                     String name) {
    // Item types declare no instance properties, so this always answers null.
    return null;
  }

  @Override
  public String getCategoryName() {
    return "Item";
  }
  
  @Override
  protected Logger getLogger() {
    return jobType.getLogger();
  }
  
  protected abstract ItemInstance createItem(URI id);

  protected abstract Class<?> getChangeClass();

  protected abstract boolean isColumnRequired();
  
  ItemInstance createItem(Context context,
                          JobPartition partition,
                          Map<String, String> jobParameters,
                          Map<String, String> partitionParameters) {
    JobInstance job = partition.getJob();
    
    // The id combines connection type name, connection name, this type's path and both parameter
    // maps.
    ItemInstance item=
      createItem(DXIds.newId(job.getSource().getSourceType().getConnectionTypeName(),
                             job.getSource().getConnectionName(),
                             getPath(),
                             jobParameters,
                             partitionParameters)); 
    // The partition is attached before the item is returned, since the item's logger and job
    // lookups go through it.
    item.setContainingPartition(partition);
    return item;
  }
  
  @Override
  AbstractTypeObject getEnclosingType(Class<? extends AbstractTypeObject> clazz) {
    // Checked from the inside out: this type, then its job type, then the job type's source type.
    if (clazz.isAssignableFrom(getClass())) {
      return this;
    }

    if (clazz.isAssignableFrom(jobType.getClass())) {
      return jobType;
    }
      
    SourceType source = jobType.getSourceType();
    if (clazz.isAssignableFrom(source.getClass())) {
      return source;
    }
   
    return null;
  }

  @Override
  ItemInstance findInstance(ObjectManager objectManager,
                            Handle handle) {
    ItemInstance result = null;
    
    SourceInstance source = objectManager.getEnclosingSourceInstance(handle);
    if (source != null) {
      SourceType sourceType = source.getSourceType();
      // The item type is found from the handle's path in the source type's map, so the result does
      // not depend on which ItemType receives the call.
      ItemType itemType = sourceType.itemTypeMap().get(handle.getPath());
      if (itemType != null) 
      {
        JobType jobType = itemType.getJobType();
        JobInstance job = source.getJob(jobType.getPath());
        if (job != null) {
          // The partition is selected by the handle's normalized query parameters.
          JobPartition part = job.getPartition(handle.getNormalizedQueryParameters());
          if (part != null) {
            result = part.getItem(handle.getPath());
          }
        }
      }
    } 
         
    return result;
  }

  @Override
  URI createTypeId(String path) {
    return DXIds.newTypeId(getJobType().getSourceType().getConnectionTypeName(), path);
  }

  
  void setMapTo(String mapTo) {
    if (mapTo != null) {
      mapTo = mapTo.trim();
    }
    
    if (mapTo == null || mapTo.isEmpty()) {
      this.mapTo = Collections.<String>emptyList();
    } else {
      // Spaces around dots are dropped: " a . b.c " becomes "a . b.c" after trim and then [a, b,
      // c]; null, blank or empty input gives an empty list.
      this.mapTo = Arrays.asList(mapTo.split("\\s*\\.\\s*"));
    }
  }

  @Override
  protected ItemTypeChange createChangeObject(ChangeType type,
                                              List<PropertyValue<?>> propValues) {
    // The type change carries the parent job type's id and the class of the item's change objects.
    return
        new ItemTypeChange(type,
                           getTypeId(),
                           getJobType().getTypeId(),
                           getChangeClass(),
                           propValues);
  }
}
