/* Stand-in for the IDE platform's Save As command: asks for a file (proposing the context's
   "selectedURL") and saves the context's node there. */
package oracle.ide.cmd;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Command;
import oracle.ide.model.Node;
import oracle.ide.net.URLFactory;

public class SaveAsCommand extends Command {
  private URL target;

  public SaveAsCommand() {
    super(Ide.findOrCreateCmdID("oracle.ide.cmd.SaveAsCommand"));
  }

  public int doit() throws Exception {
    Context c = getContext();
    Node node = c == null ? null : c.getNode();
    if (node == null || !saveFileDlgOK(c, node, null)) {
      return CANCEL;
    }
    doSaveAsImpl(node);
    return OK;
  }

  /** The chosen file's URL, set when the dialog was approved. */
  protected URL getTargetURL() {
    return target;
  }

  /** Shows the save dialog; true when a file was chosen (kept as the context's "selectedURL"). */
  protected boolean saveFileDlgOK(Context c, Node p, String fileSelectorType) {
    JFileChooser chooser = new JFileChooser();
    Object proposed = c.getProperty("selectedURL");
    if (proposed instanceof URL && "file".equals(((URL) proposed).getProtocol())) {
      chooser.setSelectedFile(new File(((URL) proposed).getPath()));
    }
    if (chooser.showSaveDialog(Ide.getMainWindow()) != JFileChooser.APPROVE_OPTION) {
      return false;
    }
    target = URLFactory.newFileURL(chooser.getSelectedFile());
    c.setProperty("selectedURL", target);
    return true;
  }

  /** Moves the node to the chosen URL and saves it there. */
  protected void doSaveAsImpl(Node p) {
    URL old = p.getURL();
    p.setURL(target);
    p.markDirty(true);
    try {
      p.save();
    } catch (IOException e) {
      p.setURL(old); // nothing was written there: the node stays the file it was
      JOptionPane.showMessageDialog(Ide.getMainWindow(), e.getMessage(), "Save As", JOptionPane.ERROR_MESSAGE);
    }
  }
}
