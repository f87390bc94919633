/*
 * Builds Operation annotation instances in code from a required type and an optional variant,
 * which defaults to "simple". Both constructors funnel into the two-argument one, so the null
 * check and the default are applied in one place. Equality checks type and variant against any
 * Operation implementation, and hashing sums one Annotation-style term per member.
 */
package oracle.bali.xml.beanmodel.annotation;

import java.lang.annotation.Annotation;

/**
 * Operation literal which can be created (and typically) used for reflection 
 * purposes.
 */
public final class OperationLiteral 
  implements
    Operation 
{

  public OperationLiteral(final String type)
  {
    // Passing null hands the variant choice to the two-argument constructor's default.
    this(type, null);
  }

  public OperationLiteral(final String type, final String variant)
  {
    super();
    if (type == null)
    {
      throw new IllegalArgumentException("OperationLiteral constructor " +
                                         "passed null type parameter");
    }
    _type = type;
    // For example, new OperationLiteral("get") ends up with variant "simple", so it equals new
    // OperationLiteral("get", "simple").
    if (variant == null)
    {
      _variant = "simple";
    }
    else
    {
      _variant = variant;
    }
  }

  /* (non-Javadoc)
   * @see oracle.bali.xml.beanmodel.annotation.Operation#type()
   */
  public String type()
  {
    return _type;
  }
  /* (non-Javadoc)
   * @see oracle.bali.xml.beanmodel.annotation.Operation#variant()
   */
  public String variant()
  {
    return _variant;
  }

  /* (non-Javadoc)
   * @see java.lang.annotation.Annotation#annotationType()
   */
  public Class<? extends Annotation> annotationType()
  {
    return Operation.class;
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
    // This accepts reflected Operation annotations as well as literals, comparing both member
    // values.
    if (object instanceof Operation)
    {
      Operation rhs = (Operation)object;
      if (_type.equals(rhs.type()) == false)
      {
        return false;
      }
      if (_variant.equals(rhs.variant()) == false)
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
    int result = 0;
    // Each member adds (127 * name hash) XOR value hash, and the terms are summed, so member order
    // does not affect the result.
    result += "type".hashCode() * 127
                 ^
               _type.hashCode();
    result += "variant".hashCode() * 127
                 ^
               _variant.hashCode();
    return result;
  }
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return "@Operation (" +
           "type=" + _type +
           ", variant=" + _variant +
           ")";
  }
 
  private final String _type;
  private final String _variant;
}
