/*
 * Engine type object for a trigger inside a source type. It keeps the owning source type, the type
 * id of the object the trigger refers to, and a job path, the last two set by the package during
 * building. It has no instances or change objects: instance lookup, instance properties, change
 * creation and type id creation all return null, and logging goes through the source type's
 * logger.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.EngineObjectChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

public class TriggerType extends AbstractTypeObject {
  /**
   * Fixed at construction; enclosing-type lookup and logging depend on it.
   */
  private final SourceType sourceType;
  private URI triggerObjectTypeId;
  private String jobPath;

  /********************************************************************************
   * Constructors.                                                                *
   ********************************************************************************/
  TriggerType(SourceType sourceType) {
    this.sourceType = sourceType;
  }
  
  /********************************************************************************
   * Public interface.                                                            *
   ********************************************************************************/
  public SourceType getSourceType() {
    return sourceType;
  }
  
  public URI getTriggerObjectTypeId() {
    return triggerObjectTypeId;
  }

  public String getJobPath() {
    return jobPath;
  }

  @Override
  protected Logger getLogger() {
    return sourceType.getLogger();
  }
  
  @Override
  public <T> InstanceProperty<T> getInstanceProperty(URI runnableTypeId, Class<T> propertyTypeClass, String name) {
    // Returns null for every runnable id, class and name.
    return null;
  }

  @Override
  public String getCategoryName() {
    return "Trigger";
  }
  
  /********************************************************************************
   * Package interface.                                                           *
   ********************************************************************************/
  void setTriggerObjectTypeId(URI triggerObjectTypeId) {
    this.triggerObjectTypeId = triggerObjectTypeId;
  }

  void setJobPath(String jobPath) {
    this.jobPath = jobPath;
  }
  
  @Override
  AbstractTypeObject getEnclosingType(Class<? extends AbstractTypeObject> typeClass) {
    // Matches itself first, then its source type, and returns null for any other class.
    if (typeClass.isAssignableFrom(getClass())) {
      return this;
    } else if (typeClass.isAssignableFrom(sourceType.getClass())) {
      return sourceType;
    } else {
      return null;
    }
  }
  
  /********************************************************************************
   * Protected methods.                                                           *
   ********************************************************************************/
  @Override
  protected EngineObjectChange createChangeObject(ChangeType changeType, List<PropertyValue<?>> propertyValues) {
    // No change object is produced for triggers.
    return null;
  }

  @Override
  AbstractInstanceObject findInstance(ObjectManager objectManager, Handle handle) {
    return null;
  }

  @Override
  URI createTypeId(String path) {
    // Returns null for every path; the id the builder sets is held in triggerObjectTypeId instead.
    return null;
  }
}
