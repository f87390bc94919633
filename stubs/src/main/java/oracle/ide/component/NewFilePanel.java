/* Stand-in for the IDE platform's new file page: the check of a file name chosen to be written. */
package oracle.ide.component;

import java.awt.Component;
import java.net.URL;

import javax.swing.JOptionPane;

import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.TraversalException;

public class NewFilePanel {
  /**
   * The URL to write, or null where the file exists and the user (when asked: confirmOverwrite)
   * keeps it. A URL with no file name is refused.
   */
  public static URL validateURL(Component parent, URL url, String title, boolean confirmOverwrite)
      throws TraversalException {
    if (url == null || URLFileSystem.getFileName(url).isEmpty()) {
      throw new TraversalException("No file name given.", title);
    }
    if (confirmOverwrite && URLFileSystem.exists(url) && JOptionPane.showConfirmDialog(parent,
        URLFileSystem.getPlatformPathName(url) + " exists. Replace it?", title,
        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
      return null;
    }
    return url;
  }
}
