/* Stand-in for the IDE platform's SingletonClassException: thrown when a second instance of a
   singleton is made. */
package oracle.ide.exception;

public class SingletonClassException extends RuntimeException {
  public SingletonClassException(String className) {
    super(className);
  }
}
