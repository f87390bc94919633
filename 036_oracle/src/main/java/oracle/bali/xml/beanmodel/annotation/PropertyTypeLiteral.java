package oracle.bali.xml.beanmodel.annotation;

import java.lang.annotation.Annotation;

/**
 * PropertyType literal which can be created (and typically) used for 
 * reflection purposes.
 *
 */
public final class PropertyTypeLiteral 
  implements
    PropertyType 
{
  /**
   * Constructor
   * @param value String represting the value for the PropertyType
   * @throws IllegalArgumentException If value is null
   */
  public PropertyTypeLiteral(final String value)
  {
    super();
    // The value must be non-null because equals and hashCode dereference it without checking.
    if (value == null)
    {
      throw new IllegalArgumentException("PropertyTypeLiteral constructor " +
                                         "passed null value parameter");
    }
    _value = value;
  }
  /* (non-Javadoc)
   * @see oracle.bali.xml.beanmodel.annotation.PropertyType#value()
   */
  public String value()
  {
    return _value;
  }

  /* (non-Javadoc)
   * @see java.lang.annotation.Annotation#annotationType()
   */
  public Class<? extends Annotation> annotationType()
  {
    return PropertyType.class;
  }
  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(final Object object)
  {
    if (this == object)
    {
      return true;
    }
    // Equality is against any PropertyType, so a literal equals a real annotation with the same
    // value.
    if (object instanceof PropertyType)
    {
      PropertyType rhs = (PropertyType)object;
      if (_value.equals(rhs.value()) == false)
      {
        return false;
      }
      return true;
    }
    else
    {
      return false;
    }
  }
  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Uses the Annotation hashCode formula for the single member "value", keeping the hash
    // consistent with real PropertyType annotations.
    int result = "value".hashCode() * 127
                   ^
                 _value.hashCode();
    return result;
  }
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return "@PropertyType (" + _value +")";
  }
   
  private final String _value;
}
