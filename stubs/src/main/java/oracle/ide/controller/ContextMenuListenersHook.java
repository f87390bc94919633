/* Stand-in for the IDE platform's hook of context menu listeners by menu site: the database
   navigator's site ("db_nav") has the listeners the manifests give navigators
   ("contextmenu navigator ...", "nodemenu ..."); other sites have none. */
package oracle.ide.controller;

import javax.ide.extension.ElementName;

import oracle.ide.Context;
import oracle.ide.navigator.NavigatorWindow;

public class ContextMenuListenersHook extends oracle.ide.extension.HashStructureHook {
  public static final ElementName ELEMENT = new ElementName("http://xmlns.oracle.com/ide/extension", "context-menu-hook");

  public ContextMenuListener getListener(String site) {
    if (!"db_nav".equals(site)) {
      return null;
    }
    return new ContextMenuListener() {
      public void menuWillShow(ContextMenu menu) {
        for (ContextMenuListener l : NavigatorWindow.getNavigatorContextMenuListeners()) {
          l.menuWillShow(menu);
        }
      }

      public void menuWillHide(ContextMenu menu) {
        for (ContextMenuListener l : NavigatorWindow.getNavigatorContextMenuListeners()) {
          l.menuWillHide(menu);
        }
      }

      public boolean handleDefaultAction(Context context) {
        for (ContextMenuListener l : NavigatorWindow.getNavigatorContextMenuListeners()) {
          if (l.handleDefaultAction(context)) {
            return true;
          }
        }
        return false;
      }
    };
  }
}
