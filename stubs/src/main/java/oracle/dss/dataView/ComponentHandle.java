/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) handle of a part
   of a view, such as a bar, a slice or a gauge's band. */
package oracle.dss.dataView;

import java.io.Serializable;

public class ComponentHandle implements Serializable {
  private static final long serialVersionUID = 1L;
  private final int id;
  private final String name;
  private final transient Object component;

  public ComponentHandle(int id, String name, Object component) {
    this.id = id;
    this.name = name;
    this.component = component;
  }

  /** @return the kind of part */
  public int getID() {
    return id;
  }

  public String getName() {
    return name;
  }

  /** @return the object that stands for the part (its view's component object), or null */
  public Object getComponent() {
    return component;
  }
}
