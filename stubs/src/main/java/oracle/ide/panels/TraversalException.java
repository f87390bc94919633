/* Stand-in for the IDE platform's TraversalException: a page refuses to be left (bad input). */
package oracle.ide.panels;

public class TraversalException extends Exception {
  private static final long serialVersionUID = 1L;

  public TraversalException(String message) {
    super(message);
  }
}
