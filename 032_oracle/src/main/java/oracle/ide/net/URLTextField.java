package oracle.ide.net;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * A text field holding a file's or a folder's path, read and set as a URL. As the listener of a
 * browse button it offers a file chooser (of the type, title and kind set, starting at the field's
 * file or the default folder) and takes the file chosen.
 */
public class URLTextField extends JTextField implements ActionListener {
  private int dialogType = JFileChooser.OPEN_DIALOG;
  private String dialogTitle;
  private boolean directoryOnly;
  private URL defaultChooserURL;

  /** A field wide enough for a path (as the URL file chooser panel's): without columns it packed to a few letters. */
  public URLTextField() {
    super(20);
  }

  /** The URL of the path typed, or null when the field is empty. */
  public URL getURL() {
    String text = getText().trim();
    if (text.isEmpty()) {
      return null;
    }
    try {
      return text.contains(":/") ? new URL(text) : new File(text).toURI().toURL();
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public void setURL(URL url) {
    setText(url == null ? "" : "file".equals(url.getProtocol()) ? URLFileSystem.getPlatformPathName(url) : url.toString());
  }

  public void setDialogType(int dialogType) {
    this.dialogType = dialogType;
  }

  public void setDialogTitle(String dialogTitle) {
    this.dialogTitle = dialogTitle;
  }

  public void setDirectoryOnly(boolean directoryOnly) {
    this.directoryOnly = directoryOnly;
  }

  public void setDefaultChooserURL(URL url) {
    this.defaultChooserURL = url;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    URL start = getURL() != null ? getURL() : defaultChooserURL;
    JFileChooser chooser = new JFileChooser(start != null && "file".equals(start.getProtocol()) ? new File(URLFileSystem.getPlatformPathName(start)) : null);
    chooser.setDialogType(dialogType);
    chooser.setDialogTitle(dialogTitle);
    chooser.setFileSelectionMode(directoryOnly ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
    if (chooser.showDialog(this, null) == JFileChooser.APPROVE_OPTION) {
      setURL(getURLOf(chooser.getSelectedFile()));
    }
  }

  private static URL getURLOf(File file) {
    try {
      return file.toURI().toURL();
    } catch (MalformedURLException e) {
      return null;
    }
  }
}
