package oracle.bali.xml.beanmodel.annotation;

import java.lang.reflect.Method;

/**
 * Class used to uniquely identify a method in terms of the annotations it uses.
 */
public class MethodIdentifier 
{
  /** 
   * Factory access
   */
  private MethodIdentifier(final Operation operation, 
                           final PropertyType propertyType)
  {
    super();
    _operation = operation;
    _propertyType = propertyType;
  }
  /**
   * Factory method for creating a MethodIdentifier
   * @param operation Operation the method represents
   * @param propertyType PropertyType the method represents
   * @return the MethodIdentifier initialized to represent the operation and
   *         propertyType
   * @throws MethodIdentifierException If any of the parameters are null
   */
  static public MethodIdentifier create(final Operation operation,
                                        final PropertyType propertyType) 
    throws
      MethodIdentifierException
  {
    // Both parts are checked here because equals and hashCode dereference them without null
    // checks.
    if (operation == null)
    {
      throw new MethodIdentifierException("MethodIdentifier.create passed " +
                                          "null operation");
    }
    if (propertyType == null)
    {
      throw new MethodIdentifierException("MethodIdentifier.create passed " +
                                          "null propertyType");
    }
    return new MethodIdentifier(operation,
                                propertyType);
  }
  /**
   * Factory method for creating a MethodIdentifier from a Method which has 
   * been annotated with at least an @Operation annotation and a 
   * @PropertyType annotation.
   * @param method method in question which has been annotated with @Operation
   *               and @PropertyType annotations
   * @return the MethodIdentifier initialized to represent the declared 
   *         operation and property type
   * @throws IllegalArgumentException If the method is null
   * @throws MethodIdentifierException If the method does not have 
   *                                   an @Operation annotation or a 
   *                                   @PropertyType annotation on it
   */
  static public MethodIdentifier createFromMethod(final Method method)
    throws
      MethodIdentifierException
  {
    // A null method is a caller error and gets IllegalArgumentException, unlike a missing
    // annotation, which gets the checked MethodIdentifierException.
    if (method == null)
    {
      throw new IllegalArgumentException("MethodIdentifier." +
                                         "createFromMethod " +
                                         "passed null method");
    }
    // Both annotations are required; other annotations on the method play no part in the identity.
    Operation operation = method.getAnnotation(Operation.class);
    if (operation == null)
    {
      throw new MethodIdentifierException("Missing required @Operation " +
                                          "annotation on method: " + method);
    }
    PropertyType propertyType = method.getAnnotation(PropertyType.class);
    if (propertyType == null)
    {
      throw new MethodIdentifierException("Missing required @PropertyType " +
                                          "annotation on method: " + method);
    }
    return new MethodIdentifier(operation,
                                propertyType);
  }
  /** 
   * @param object Another MethodIdentifier
   * @return true if object is of type MethodIdentifier and both the operation 
   *         and property type are equal, false otherwise
   */
  @Override
  public boolean equals(final Object object)
  {
    if (this == object)
    {
      return true;
    }
    if (object instanceof MethodIdentifier)
    {
      MethodIdentifier  rhs = (MethodIdentifier)object;
      // The comparison goes through the annotations' own equals, so a method's real annotations
      // and equal literal instances give equal identifiers.
      return (_operation.equals(rhs._operation) &&
              _propertyType.equals(rhs._propertyType));
    }
    return false;
  }
  /**
   * @return hashCode using operation and property type
   */
  @Override
  public int hashCode()
  {
    // Standard 37-based combination; swapping operation and property type gives a different hash
    // because the order of mixing matters.
    final int PRIME = 37;
    int result = 1;
    result = PRIME * result + _operation.hashCode();
    result = PRIME * result + _propertyType.hashCode();
    return result;
  }
  /**
   * @return toString representation with nice formatting
   */
  @Override
  public String toString()
  {
    return "MethodIdentifier: " + _operation + " " + _propertyType;
  }
 
  private final Operation _operation;
  private final PropertyType _propertyType;
}
