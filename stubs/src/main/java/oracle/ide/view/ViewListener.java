/* Stand-in for the IDE platform's ViewListener: hears that a view closed. */
package oracle.ide.view;

public interface ViewListener extends java.util.EventListener {
  void viewClosed(ViewEvent event);
}
