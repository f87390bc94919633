/*
 * Tags the commit selected in the commit history with a name and comments the user enters. The
 * dialog repeats until a tag is created or the user cancels. Each attempt checks for an empty name
 * and for an existing tag, and reports any error before showing the dialog again. On success the
 * history window, when it is the current view, is refreshed.
 */
package oracle.jdevimpl.vcs.git.commithistory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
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
import org.netbeans.libs.git.GitException;

/**
 * Create Tag... of the commit history: tags the selected commit of the window's repository with a
 * name and comments, then shows the history anew (its tags with the new one).
 */
public class GITCommitVersionCreateTag extends Command {
  public GITCommitVersionCreateTag() {
    super(Ide.findOrCreateCmdID("oracle.jdeveloper.git.commithistory.createtag"));
  }

  @Override
  public int doit() throws Exception {
    URL root = (URL) getContext().getProperty(GITCommitVersionDockableWindow.COMMIT_GIT_ROOT);
    String commit = (String) getContext().getProperty(CommitVersionDockableWindow.COMMIT_ID);
    if (root == null || commit == null) {
      return CANCEL;
    }
    JTextField name = new JTextField(30);
    JTextArea comments = new JTextArea(4, 30);
    JPanel panel = new JPanel(new GridBagLayout());
    JLabel nameLabel = new JLabel();
    JLabel commentsLabel = new JLabel();
    ResourceUtils.resLabel(nameLabel, name, Resource.get("CREATE_TAG_NAME"));
    ResourceUtils.resLabel(commentsLabel, comments, Resource.get("CREATE_TAG_MESSAGE"));
    Insets insets = new Insets(5, 5, 5, 5);
    panel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
    panel.add(name, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    panel.add(commentsLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
    panel.add(new JScrollPane(comments), new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, insets, 0, 0));
    // The name field gets the initial focus.
    JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(panel, name, Resource.get("CREATETAG_DLG_TITLE"));
    // the dialog is shown again until the tag is made or the user cancels
    while (dialog.runDialog()) {
      // Leading and trailing spaces are not part of the tag name.
      String tag = name.getText().trim();
      String error = tag.isEmpty() ? Resource.get("TAG_NAME_EMPTY") : null;
      if (error == null) {
        // A new client for each attempt, released in the finally block whatever the attempt's
        // outcome.
        GitClient client = GITClientAdaptor.getClient(root);
        try {
          // An existing tag of that name is reported instead of passed to createTag, and the
          // dialog opens again.
          if (client.getTags(new GITCommandProgressMonitor("tags"), false).containsKey(tag)) {
            error = Resource.format("TAG_EXIST_NAME", tag);
          } else {
            // The tag points at the selected commit and carries the comments text unchanged.
            client.createTag(tag, commit, comments.getText(), false, false, new GITCommandProgressMonitor("tag"));
            // Only a history window as the current view is refreshed; from any other view the tag
            // is created without a refresh.
            if (getContext().getView() instanceof GITCommitVersionDockableWindow) {
              ((GITCommitVersionDockableWindow) getContext().getView()).refresh();
            }
            return OK;
          }
        } catch (GitException e) {
          // The library's message is added below the failure text, and the loop shows the dialog
          // again.
          error = Resource.format("TAG_CREATE_TAG_FAILED", tag) + "\n" + e.getMessage();
        } finally {
          client.release();
        }
      }
      // Reached only with an error set: an empty name, an existing tag or a failed create.
      MessageDialog.error(Ide.getMainWindow(), error, Resource.get("TAGERROR_TITLE"), null);
    }
    return CANCEL;
  }
}
