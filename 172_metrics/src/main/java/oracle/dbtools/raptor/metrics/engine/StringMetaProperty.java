/*
 * Property metadata for string values: parsing and formatting pass the string through unchanged.
 */
package oracle.dbtools.raptor.metrics.engine;

/*
 * This class provides the property meta data for string-typed properties.
 */
public class StringMetaProperty 
  extends MetaProperty<String> 
{
  /********************************************************************************
   * Constructors.                                                                *
   ********************************************************************************/
  public StringMetaProperty(
    Class<? extends ContainerTypeObject> containerTypeClass,
    String name, 
    String description, 
    String defaultValue) 
  {
    super(containerTypeClass, String.class, name, description, defaultValue);
  }

  @Override
  public String increment(String value) {
    // Strings have no step, so incrementing or decrementing returns the value as given.
    return value;
  }

  @Override
  public String decrement(String value) {
    return value;
  }

  @Override
  public String fromString(String str) 
    throws IllegalArgumentException 
  {
    // No parsing is needed and nothing is rejected, despite the declared exception.
    return str;
  }

  @Override
  public String toString(String value) {
    // Formatting is the identity, so a null value is returned as null.
    return value;
  }
}
