package oracle.bali.xml.beanmodel.annotation;

/**
 * Thrown when a method identifier cannot be made: an operation or property
 * type is missing.
 */
public class MethodIdentifierException extends Exception
{
  public MethodIdentifierException(String message)
  {
    super(message);
  }
}
