/* Stand-in for the IDE platform's DialogCallbacks: what a page shown in a dialog may do to it. */
package oracle.ide.panels;

public interface DialogCallbacks {
  void enableOKButton(boolean enabled);
}
