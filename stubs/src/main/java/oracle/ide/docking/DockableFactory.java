/* Stand-in for the IDE platform's DockableFactory: makes the dockable for a view id and installs
   its default docking. */
package oracle.ide.docking;

import oracle.ide.layout.ViewId;

public interface DockableFactory {
  Dockable getDockable(ViewId viewId);

  void install();
}
