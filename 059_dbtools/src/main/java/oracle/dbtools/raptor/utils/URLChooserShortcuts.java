/*
 * Supplies the file chooser's shortcut list. Each call builds directory URLs for the user's home,
 * its Documents folder and its Desktop folder, in that order, and leaves out any that is not an
 * existing directory.
 */
package oracle.dbtools.raptor.utils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.ide.dialogs.URLChooserShortcut;
import oracle.ide.net.URLFactory;

/**
 * The places offered first when choosing files: the user's home and its Documents and Desktop
 * folders, those that exist.
 */
public final class URLChooserShortcuts implements oracle.ide.dialogs.URLChooserShortcutProvider {
  /**
   * There is one shared provider, and it holds no state, so the list is rebuilt on every call.
   */
  private static final URLChooserShortcuts INSTANCE = new URLChooserShortcuts();

  public static URLChooserShortcuts getInstance() {
    return INSTANCE;
  }

  public Collection<? extends URLChooserShortcut> getStandardDocumentLocationShortcuts() {
    List<URLChooserShortcut> out = new ArrayList<>();
    File home = new File(System.getProperty("user.home"));
    add(out, "Home", home);
    add(out, "Documents", new File(home, "Documents"));
    add(out, "Desktop", new File(home, "Desktop"));
    return out;
  }

  private static void add(List<URLChooserShortcut> out, String name, File dir) {
    // isDirectory is false for a missing path or a plain file, so such a place is left out.
    if (dir.isDirectory()) {
      URL url = URLFactory.newDirURL(dir);
      out.add(new URLChooserShortcut(name, url));
    }
  }
}
