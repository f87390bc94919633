/*
 * Writes the commit selected in the commit history to a new file the user names, as the client's
 * export of that commit. The dialog repeats until the export succeeds or the user cancels. An
 * empty name reopens the dialog silently, an existing file is refused, and a failed export deletes
 * the partial file before the error is shown.
 */
package oracle.jdevimpl.vcs.git.commithistory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Ide;
import oracle.ide.controller.Command;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.vcs.commithistory.CommitVersionDockableWindow;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitClient;

/**
 * Export Commit... of the commit history: writes the selected commit of the window's repository
 * to a new file as a patch (its message and changes).
 */
public class GITCommitVersionExport extends Command {
  public GITCommitVersionExport() {
    super(Ide.findOrCreateCmdID("oracle.jdeveloper.git.commithistory.exportcommit"));
  }

  @Override
  public int doit() throws Exception {
    URL root = (URL) getContext().getProperty(GITCommitVersionDockableWindow.COMMIT_GIT_ROOT);
    String commit = (String) getContext().getProperty(CommitVersionDockableWindow.COMMIT_ID);
    if (root == null || commit == null) {
      return CANCEL;
    }
    // The target path, typed directly or filled in by the browse button.
    JTextField file = new JTextField(30);
    JLabel label = new JLabel();
    JButton browse = new JButton();
    ResourceUtils.resLabel(label, file, Resource.get("EXPORT_COMM_FILE"));
    ResourceUtils.resButton(browse, Resource.get("EXPORT_COMM_BROWSE"));
    // The chooser starts in the repository's folder, and a confirmed choice only fills the text
    // field; the checks below still apply.
    browse.addActionListener(e -> {
      JFileChooser chooser = new JFileChooser(new File(root.getPath()));
      if (chooser.showSaveDialog(browse) == JFileChooser.APPROVE_OPTION) {
        file.setText(chooser.getSelectedFile().getPath());
      }
    });
    JPanel panel = new JPanel(new GridBagLayout());
    Insets insets = new Insets(5, 5, 5, 5);
    panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
    panel.add(file, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    panel.add(browse, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
    JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(panel, file, Resource.get("ACTION_EXPORT_COM_DIALOG_TITLE"));
    // the dialog is shown again until the commit is written or the user cancels
    while (dialog.runDialog()) {
      File target = new File(file.getText().trim());
      // A blank path reopens the dialog without a message.
      if (file.getText().trim().isEmpty()) {
        continue;
      }
      // An existing file is never overwritten; the user must choose another name.
      if (target.exists()) {
        MessageDialog.error(Ide.getMainWindow(), Resource.format("EXPORT_FILE_EXIST", target.getPath()),
            Resource.get("EXPORT_FILE_EXIST_TITLE"), null);
        continue;
      }
      GitClient client = GITClientAdaptor.getClient(root);
      // The stream is closed before the catch block runs, so the partial file can then be deleted.
      try (OutputStream out = new FileOutputStream(target)) {
        client.exportCommit(commit, out, new GITCommandProgressMonitor("export"));
        return OK;
      } catch (Exception e) {
        // Also runs when the file could not be opened, so a failed attempt leaves no new file
        // behind.
        target.delete();
        MessageDialog.error(Ide.getMainWindow(), Resource.get("EXPORT_EXP_COMMIT_ERROR") + "\n" + e.getMessage(),
            Resource.get("ACTION_EXPORT_COM_DIALOG_TITLE"), null);
      } finally {
        // The client is released even on the successful return above.
        client.release();
      }
    }
    return CANCEL;
  }
}
