/* Stand-in for the IDE platform's URLChooserShortcutProvider: offers places to file choosers. */
package oracle.ide.dialogs;

import java.util.Collection;

public interface URLChooserShortcutProvider {
  Collection<? extends URLChooserShortcut> getStandardDocumentLocationShortcuts();
}
