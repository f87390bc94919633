/*
 * Instance object whose context and property list arrive late through start, which also reports
 * the object as added to the activity listener service. Start must run before property lookups or
 * getLogger, since both read fields that start sets. Properties are matched by meta name.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.listener.ChangeType;

public abstract class ContainerInstanceObject extends AbstractInstanceObject {

  private Context context;
  private List<InstanceProperty<?>> properties;

  protected ContainerInstanceObject(URI id) {
    super(id);
  }

// oracle.dbtools.raptor.metrics.engine.AbstractInstanceObject

  public List<InstanceProperty<?>> getProperties() {
    return properties;
  }

  /**
   * The type check returns null instead of a mismatched property: asking for Integer on a Boolean
   * property gives null, while asking for Object returns any named property.
   */
  public <T> InstanceProperty<T> getProperty(Class<T> type, String name) {
    InstanceProperty<T> property = findProperty(name, getProperties());
    if (property != null) {
      if (!type.isAssignableFrom(property.getMeta().getType())) {
        property = null;
      }
    }
    return property;
  }

  protected Logger getLogger() {
    return context.getLogger();
  }
  
  Context getContext() {
    return context;
  }

  <T> InstanceProperty<T> findProperty(String name, List<InstanceProperty<?>> properties) {
    // The first property with a matching meta name wins; the cast is unchecked, so getProperty
    // checks the type afterward.
    for (InstanceProperty<?> property : getProperties()) {
      if (property.getMeta().getName().equals(name)) {
        @SuppressWarnings("unchecked")
        InstanceProperty<T> result = (InstanceProperty<T>)property;
        return result;
      }
    }
    return null;
  }

// AbstractInstanceObject implementation

  void start(Context context, List<InstanceProperty<?>> properties) {

    this.context = context;
    this.properties = properties;
    // Fields are assigned first, so the object is fully set up when it is handed to the listener
    // service.
    this.context.getActivityListenerService().addEngineObjectChange(this, ChangeType.ADD);
    
  }

}
