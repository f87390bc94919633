/* Stand-in for the IDE platform's ViewAdapter: a ViewListener that does nothing. */
package oracle.ide.view;

public class ViewAdapter implements ViewListener {
  public void viewClosed(ViewEvent event) {
  }
}
