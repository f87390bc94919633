/*
 * Base type for runnable types that belong to a source type. Type ids are built under the source's
 * connection type name, and enclosing-type lookup climbs from the runnable to its source type.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;

public abstract class RunnableType extends ContainerTypeObject {
  private ParameterTypes parameterTypes;

  protected RunnableType() {
    super();
  }

  public abstract SourceType getSourceType();
  
  public ParameterTypes getParameterTypes() {
    return parameterTypes;
  }

  @Override
  URI createTypeId(String path) {
    return  DXIds.newTypeId(getSourceType().getConnectionTypeName(), path);
  }
  
  @Override
  abstract RunnableInstance findInstance(ObjectManager objectManager, Handle handle);

  @Override
  AbstractTypeObject getEnclosingType(Class<? extends AbstractTypeObject> typeClass) {
    if (typeClass.isAssignableFrom(getClass())) {
      return this;
    } else {
      SourceType e = getSourceType();
      
      if (typeClass.isAssignableFrom(e.getClass())) {
        return e;
      }
    }
      
    return null;
  }
  
  /**
   * Stays null until this is called, so getParameterTypes returns null before setup.
   */
  void setParameterTypes(ParameterTypes parameterTypes) {
    this.parameterTypes = parameterTypes;
  }
}
