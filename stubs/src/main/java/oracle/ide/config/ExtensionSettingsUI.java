/* Stand-in for the IDE platform's ExtensionSettingsUI: the Preferences pages extensions declare. */
package oracle.ide.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExtensionSettingsUI {
  private final List<ExtensionSettingsPage> pages = new ArrayList<>();

  public synchronized void addPage(ExtensionSettingsPage page) {
    pages.add(page);
  }

  public synchronized Collection<ExtensionSettingsPage> getPages() {
    return new ArrayList<>(pages);
  }
}
