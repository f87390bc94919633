/* Stand-in for the IDE platform's hook of context menu listeners by menu site ("db_nav", ...):
   the host's manifests give no site listeners this way, so it has none. */
package oracle.ide.controller;

import javax.ide.extension.ElementName;

public class ContextMenuListenersHook extends oracle.ide.extension.HashStructureHook {
  public static final ElementName ELEMENT = new ElementName("http://xmlns.oracle.com/ide/extension", "context-menu-hook");

  public ContextMenuListener getListener(String site) {
    return null;
  }
}
