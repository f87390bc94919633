/* Stand-in for the IDE platform's DockableEvent: tells a dockable that it was shown or hidden. */
package oracle.ide.docking;

public class DockableEvent extends java.util.EventObject {
  public DockableEvent(Dockable source) {
    super(source);
  }
}
