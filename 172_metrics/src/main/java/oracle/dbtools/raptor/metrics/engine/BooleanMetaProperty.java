/*
 * Boolean meta property of a container type: increment and decrement ignore the current value, and
 * text conversion treats null as false.
 */
package oracle.dbtools.raptor.metrics.engine;

public class BooleanMetaProperty extends MetaProperty<Boolean> {

  public BooleanMetaProperty(Class<? extends ContainerTypeObject> containerTypeClass, String name, String description, Boolean defaultValue) {
    super(containerTypeClass, Boolean.class, name, description, defaultValue);
  }

  public Boolean increment(Boolean value) {
    return true;
  }

  public Boolean decrement(Boolean value) {
    return false;
  }

  public Boolean fromString(String s) throws IllegalArgumentException {
    return Boolean.parseBoolean(s);
  }

  public String toString(Boolean v) {
    // Null prints as "false", so parsing that text back yields false again.
    return v != null ? v.toString() : "false";
  }

}
