/*
 * Type object that owns a property list built on demand and produces instance properties for URIs.
 * It takes them from a live instance found through the object manager, or creates detached
 * properties bound only to an id. onMerge supplies the context and merge set; subclasses fill the
 * property list and locate instances.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public abstract class ContainerTypeObject extends AbstractTypeObject {

  private Context context;
  private MergeSet mergeSet;
  private List<TypeProperty<?>> properties;
  
// property class
  
  protected class Property<T> extends TypeProperty<T> {
    
    protected Property(MetaProperty<T> meta) {
      super(meta);
    }

    protected Property(TypeProperty<T> typeProperty) {
      super(typeProperty);
    }

    Context getContext() {
      return ContainerTypeObject.this.getContext();
    }
    
    AbstractEngineObject getEngineObject() {
      return ContainerTypeObject.this;
    }
    
    URI getId() {
      return ContainerTypeObject.this.getTypeId();
    }
    
  }

// Constructors
  
  protected ContainerTypeObject() {
  }

  /**
   * Copies only the context: the property list is rebuilt on first use, and the merge set stays
   * null until onMerge runs.
   */
  protected ContainerTypeObject(ContainerTypeObject prototype) {
    super(prototype);
    this.context = prototype.context;
  }

  protected abstract void enumerateProperties(List<TypeProperty<?>> properties);

// oracle.dbtools.raptor.metrics.engine.AbstractTypeObject
  
  public List<TypeProperty<?>> getProperties() {
    // The subclass fills the list on the first call only; later calls return the same list, so
    // enumerateProperties runs at most once per object.
    if (properties == null) {
      properties = new ArrayList<>();
      enumerateProperties(properties);
    }
    return properties;
  }

  /**
   * Takes the first property whose meta name matches, then drops it when its type is not
   * assignable to the requested class, e.g. String asked of a Boolean property gives null.
   */
  public <T> TypeProperty<T> getProperty(Class<T> type, String name) {
    @SuppressWarnings("unchecked")
    TypeProperty<T> property = (TypeProperty<T>)getProperties().stream().filter(p -> p.getMeta().getName().equals(name)).findFirst().orElse(null);
    if (property != null) {
      if (!type.isAssignableFrom(property.getMeta().getType())) {
        property = null;
      }
    }
    return property;
  }

  /**
   * Prefers the live instance's own properties; when no instance is found, it builds new detached
   * ones for the id, so each call for an absent instance returns new objects.
   */
  public List<InstanceProperty<?>> getInstanceProperties(URI id) {
    ObjectManager objectManager = getContext().getObjectManager();
    Handle instanceHandle = objectManager.createHandle(id);
    ContainerInstanceObject instance = findInstance(objectManager, instanceHandle);
    List<InstanceProperty<?>> instanceProperties;
    if (instance != null) {
      instanceProperties = instance.getProperties();
    } else {
      instanceProperties = createInstanceProperties(id);
    }
    return instanceProperties;
  }
  
  /**
   * Same lookup as getInstanceProperties but for a single property; the result is null when the
   * name is unknown or the type does not match.
   */
  public <T> InstanceProperty<T> getInstanceProperty(URI id, Class<T> type, String name) {
    ObjectManager objectManager = getContext().getObjectManager();
    Handle instanceHandle = objectManager.createHandle(id);
    ContainerInstanceObject instance = findInstance(objectManager, instanceHandle);
    InstanceProperty<T> instanceProperty;
    if (instance != null) {
      instanceProperty = instance.getProperty(type, name);
    } else {
      instanceProperty = createInstanceProperty(id, type, name);
    }
    return instanceProperty;
  }

  protected Logger getLogger() {
    return context.getLogger();
  }

// Self interface
  
  Context getContext() {
    return context;
  }

  MergeSet getMergeSet() {
    return mergeSet;
  }
  
  /**
   * One detached property per type property, in the same order as getProperties.
   */
  List<InstanceProperty<?>> createInstanceProperties(URI instanceId) {
    List<InstanceProperty<?>> instanceProperties = new ArrayList<>();
    for (TypeProperty<?> typeProperty : getProperties()) {
      instanceProperties.add(createInstanceProperty(instanceId, typeProperty));
    }
    return instanceProperties;
  }

  <T> InstanceProperty<T> createInstanceProperty(URI instanceId, Class<T> type, String name) {
    TypeProperty<T> typeProperty = getProperty(type, name);
    return typeProperty != null ? createInstanceProperty(instanceId, typeProperty) : null;
  }
  
  /**
   * Unlike the id-based variant, these properties report the given instance as their engine
   * object, take its id, and say they are attached.
   */
  List<InstanceProperty<?>> createInstanceProperties(ContainerInstanceObject instance) {
    
    List<InstanceProperty<?>> instanceProperties = new ArrayList<>();
    for (TypeProperty<?> typeProperty : getProperties()) {
      @SuppressWarnings("unchecked")
      InstanceProperty<?> instanceProperty = new InstanceProperty<Object>((TypeProperty<Object>) typeProperty) {
        
        Context getContext() {
          return ContainerTypeObject.this.getContext();
        }
        
        AbstractEngineObject getEngineObject() {
          return instance;
        }
        
        boolean isAttachedToInstance() {
          return true;
        }
        
        URI getId() {
          return instance.getId();
        }
        
      };
      instanceProperties.add(instanceProperty);
    }
    return instanceProperties;
    
  }
  
  abstract ContainerInstanceObject findInstance(ObjectManager objectManager, Handle instanceHandle);
  
  /**
   * Supplies the context that the instance lookups and getLogger read, so it must run before them
   * unless the copy constructor carried a context over.
   */
  void onMerge(Context context, MergeSet mergeSet) {
    this.context = context;
    this.mergeSet = mergeSet;
  }

// Implementation
  
  private <T> InstanceProperty<T> createInstanceProperty(URI instanceId, TypeProperty<T> typeProperty) {
    
    // Detached property: it has no engine object and reports the id it was created for.
    InstanceProperty<T> instanceProperty = new InstanceProperty<T>(typeProperty) {
      
      Context getContext() {
        return ContainerTypeObject.this.getContext();
      }
      
      AbstractEngineObject getEngineObject() {
        return null;
      }
      
      boolean isAttachedToInstance() {
        return false;
      }
      
      URI getId() {
        return instanceId;
      }
      
    };
    return instanceProperty;
    
  }
  
}
