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

  /** The dockable goes beside the other one (on its side of the window). */
  public void setTabbedWith(Dockable reference) {
    this.reference = reference;
  }

  public int getPosition() { return position; }
  public Dockable getReference() { return reference; }
}
