/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) source of a view's
   context menus: asked for a menu when the popup is triggered on a part of the view. */
package oracle.dss.dataView;

import javax.swing.JPopupMenu;

public interface PopupManager {
  /** @return the menu to show for the part under the mouse (handle may be null), or null for none */
  JPopupMenu getPopupMenu(Dataview view, ComponentHandle handle);

  void dataSourceChanged();
}
