/* Stand-in for the IDE platform's ActiveViewListener: told when another view becomes active. */
package oracle.ide.view;

public interface ActiveViewListener {
  void activeViewChanged(ActiveViewEvent e);
}
