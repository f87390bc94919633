/*
 * Builds DefaultValue annotation instances in code, so callers can get one without reading it from
 * an annotated declaration. The class is immutable and holds one non-null string. Its equality and
 * hashing follow the member-based rules of Annotation, so it can be compared with annotation
 * instances obtained through reflection.
 */
package oracle.bali.xml.beanmodel.annotation;

import java.lang.annotation.Annotation;

/**
 * DefaultValue literal which can be created (and typically) used for reflection 
 * purposes.
 */
public final class DefaultValueLiteral 
  implements
    DefaultValue 
{
  public DefaultValueLiteral(final String value)
  {
    super();
    // Rejecting null here lets equals and hashCode use _value without null checks.
    if (value == null)
    {
      throw new IllegalArgumentException("DefaultValueLiteral constructor " +
                                         "passed null value parameter");
    }
    _value = value;
  }
  /* (non-Javadoc)
   * @see oracle.bali.xml.beanmodel.annotation.DefaultValue#value()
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
    return DefaultValue.class;
  }
  /*  (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(final Object object)
  {
    if (this == object)
    {
      return true;
    }
    // Any DefaultValue implementation qualifies, including an annotation instance from reflection,
    // and only value() is compared.
    if (object instanceof DefaultValue)
    {
      DefaultValue rhs = (DefaultValue)object;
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
    // Multiplication binds tighter than ^, so this computes (127 * name hash) XOR value hash, the
    // per-member term that Annotation.hashCode specifies.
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
    return "@DefaultValue (" + _value +")";
  }
    
  private final String _value;
}
