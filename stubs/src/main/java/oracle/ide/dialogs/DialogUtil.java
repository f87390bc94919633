/* Stand-in for the IDE platform's DialogUtil: the file choosers' shortcut providers, and the
   dialog a component is in. */
package oracle.ide.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public final class DialogUtil {
  private static final List<URLChooserShortcutProvider> PROVIDERS = new ArrayList<>();

  private DialogUtil() {
  }

  public static synchronized void addURLChooserShortcutProvider(URLChooserShortcutProvider p) {
    if (!PROVIDERS.contains(p)) {
      PROVIDERS.add(p);
    }
  }

  /** The places every provider offers, in the order the providers were added. */
  public static synchronized List<URLChooserShortcut> getURLChooserShortcuts() {
    List<URLChooserShortcut> out = new ArrayList<>();
    for (URLChooserShortcutProvider p : PROVIDERS) {
      out.addAll(p.getStandardDocumentLocationShortcuts());
    }
    return out;
  }

  public static Dialog getAncestorDialog(Component c) {
    return (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, c);
  }
}
