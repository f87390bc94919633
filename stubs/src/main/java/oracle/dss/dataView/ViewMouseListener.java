/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) listener of mouse
   events on the parts of a view. */
package oracle.dss.dataView;

import java.util.EventListener;

public interface ViewMouseListener extends EventListener {
  void mouseClicked(ViewMouseEvent e);

  void mouseEntered(ViewMouseEvent e);

  void mouseExited(ViewMouseEvent e);

  void mousePressed(ViewMouseEvent e);

  void mouseReleased(ViewMouseEvent e);
}
