/* Stand-in for the IDE platform's DetailedTraversalException: a page refuses to be left after it
   has shown the details of the problem itself. */
package oracle.ide.panels;

public class DetailedTraversalException extends TraversalException {
  private static final long serialVersionUID = 1L;

  public DetailedTraversalException(String message) {
    super(message);
  }
}
