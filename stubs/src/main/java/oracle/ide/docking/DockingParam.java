/* Stand-in for the IDE platform's DockingParam: where a dockable goes (a side of the main window,
   SwingConstants LEFT/RIGHT/TOP/BOTTOM, optionally next to another dockable). */
package oracle.ide.docking;

import javax.swing.SwingConstants;

public class DockingParam {
  private Dockable reference;
  private int position = SwingConstants.RIGHT;

  public void setPosition(int position) {
    this.position = position;
  }

  public void setPosition(Dockable reference, int position, int index) {
    this.reference = reference;
    this.position = position;
  }

  /** Docks next to the reference, on its side. */
  public void setTabbedWith(Dockable reference) {
    setPosition(reference, SwingConstants.CENTER, 0);
  }

  public int getPosition() { return position; }
  public Dockable getReference() { return reference; }
}
