/* Stand-in for the IDE platform's Object2DomException: an object could not be written to or read
   from XML. */
package oracle.ide.marshal.xml;

public class Object2DomException extends Exception {
  private static final long serialVersionUID = 1L;

  public Object2DomException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }
}
