/*
 * Builder for trigger types. It holds a trigger path and a job path as JavaFX string properties.
 * For an owning source type, it creates a TriggerType whose object type id is built from that
 * source's connection type name and the trigger path, and which records the job path.
 */
package oracle.dbtools.raptor.metrics.engine;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Trigger<S extends SourceType, J extends JobType, O extends OperationType, L extends Library> 
  extends AbstractTypeBuilder<TriggerType> 
  implements SourceContentObject<TriggerType, S, J, O, L>
{
  /**
   * Both properties start null until set, and the built type copies whatever they hold when
   * createTypeObject runs.
   */
  private final StringProperty pathProperty = new SimpleStringProperty(this, "path");
  private final StringProperty jobPathProperty = new SimpleStringProperty(this, "jobPath");

  /********************************************************************************
   * Public interface.                                                            *
   ********************************************************************************/
  public String getPath() {
    return pathProperty.get();
  }

  public void setPath(String path) {
    pathProperty.set(path);
  }

  public StringProperty pathProperty() {
    return pathProperty;
  }

  public String getJobPath() {
    return jobPathProperty.get();
  }

  public void setJobPath(String jobPath) {
    jobPathProperty.set(jobPath);
  }

  public StringProperty jobPathProperty() {
    return jobPathProperty;
  }

  /********************************************************************************
   * Package interface.                                                           *
   ********************************************************************************/
  @Override
  public void setContainingSource(AbstractSource<S, J, O, L> source) {
    // No load of containing sources is required.
  }
  
  /********************************************************************************
   * Protected methods.                                                           *
   ********************************************************************************/

  @Override
  public TriggerType createTypeObject(
    ClassLoader libraryLoader, 
    S sourceType) 
  {
    // The new type is bound to the given source type before initialization, since
    // initializeTypeObject reads the connection type name from it.
    TriggerType triggerType = new TriggerType(sourceType);

    initializeTypeObject(libraryLoader, triggerType);
    
    return triggerType;
  }

  @Override
  protected void initializeTypeObject(ClassLoader libraryLoader, TriggerType triggerType) {
    triggerType.setTriggerObjectTypeId(DXIds.newTypeId(triggerType.getSourceType().getConnectionTypeName(), getPath()));
    // The job path is copied as a plain string, so later changes to the builder do not reach the
    // built type.
    triggerType.setJobPath(getJobPath());
  }
}
