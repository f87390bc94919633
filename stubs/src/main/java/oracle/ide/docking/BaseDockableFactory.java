/* Stand-in for the IDE platform's BaseDockableFactory: a DockableFactory that also finds views. */
package oracle.ide.docking;

import oracle.ide.layout.ViewId;
import oracle.ide.view.View;

public interface BaseDockableFactory extends DockableFactory {
  View lookupView(ViewId viewId);
}
