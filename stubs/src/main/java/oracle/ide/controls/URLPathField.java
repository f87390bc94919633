/* Stand-in for the IDE platform's URLPathField: a text field holding a path of entries separated by the
   platform's path separator; its associated button adds a folder chosen in a file chooser. */
package oracle.ide.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import oracle.ide.net.URLPath;

public class URLPathField extends JTextField implements ActionListener {
  public static class BadEntryException extends Exception {
    public BadEntryException(String message) {
      super(message);
    }
  }

  private boolean jarPathsAllowed = true;
  private String editTitle;

  public void setJarPathsAllowed(boolean allowed) {
    jarPathsAllowed = allowed;
  }

  public void setButtonAssociation(JButton button, boolean enabledWithField) {
    if (enabledWithField) {
      button.setEnabled(isEnabled());
    }
  }

  public void setEditTitle(String title) {
    editTitle = title;
  }

  public void setURLPath(URLPath path) {
    StringBuilder sb = new StringBuilder();
    for (URL url : path.asList()) {
      if (sb.length() > 0) {
        sb.append(File.pathSeparator);
      }
      sb.append(url.getPath());
    }
    setText(sb.toString());
  }

  public URLPath getURLPath() throws BadEntryException {
    URLPath path = new URLPath();
    for (String entry : getText().split(File.pathSeparator)) {
      entry = entry.trim();
      if (entry.isEmpty()) {
        continue;
      }
      if (!jarPathsAllowed && entry.toLowerCase().endsWith(".jar")) {
        throw new BadEntryException(entry);
      }
      try {
        path.add(new File(entry).toURI().toURL());
      } catch (java.net.MalformedURLException e) {
        throw new BadEntryException(entry);
      }
    }
    return path;
  }

  public void actionPerformed(ActionEvent e) {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setDialogTitle(editTitle);
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      String t = getText().trim();
      setText(t.isEmpty() ? chooser.getSelectedFile().getPath()
                          : t + File.pathSeparator + chooser.getSelectedFile().getPath());
    }
  }
}
