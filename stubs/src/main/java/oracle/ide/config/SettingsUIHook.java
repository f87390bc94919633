/* Stand-in for the IDE platform's SettingsUIHook: the extension hook that collects the
   Preferences pages. */
package oracle.ide.config;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionHook;

public class SettingsUIHook extends ExtensionHook {
  public static final ElementName ELEMENT = new ElementName("http://jcp.org/jsr/198/extension-manifest", "settings-ui-hook");
  private final ExtensionSettingsUI ui = new ExtensionSettingsUI();

  public ExtensionSettingsUI getExtensionSettingsUI() {
    return ui;
  }
}
