/* Stand-in for the IDE platform's navigator constants: removes the platform's New item from a
   navigator's context menu (the item named "New"), for navigators that offer their own. */
package oracle.ide.navigator;

import java.awt.Component;

import oracle.ide.controller.ContextMenu;

public final class NavigatorConstants {
  private NavigatorConstants() {
  }

  public static void removeNewMenuItem(ContextMenu menu) {
    for (Component c : menu.getGUI().getComponents()) {
      if ("New".equals(c.getName())) {
        menu.remove(c);
      }
    }
  }
}
