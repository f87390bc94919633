/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) mouse event on a
   view: the view, and the handle of the part under the mouse (null where there is none). */
package oracle.dss.dataView;

import java.util.EventObject;

public class ViewMouseEvent extends EventObject {
  private static final long serialVersionUID = 1L;
  private final transient ComponentHandle handle;

  public ViewMouseEvent(Dataview view, ComponentHandle handle) {
    super(view);
    this.handle = handle;
  }

  public ComponentHandle getComponentHandle() {
    return handle;
  }
}
