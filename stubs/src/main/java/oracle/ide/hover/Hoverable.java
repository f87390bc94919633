/* Stand-in for the IDE platform's Hoverable: a component's source of hovers (the point is on the
   screen). */
package oracle.ide.hover;

import java.awt.Point;
import java.util.List;

public interface Hoverable {
  Hover hover(Point p, List<HoverFlavor> flavors);
}
