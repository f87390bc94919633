/*
 * Handles the branch compare window's actions. handleEvent takes only Refresh, and update answers
 * for every action while that window is the view. The compare command calls invokeCompare, which
 * opens the selected node's content at two branches and passes both to the IDE compare viewer. On
 * failure it logs a warning and shows an error dialog instead.
 */
package oracle.jdevimpl.vcs.git.branchcompare;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.logging.Level;

import oracle.dbtools.common.util.Closeables;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.compare.InputStreamTextContributor;
import oracle.jdevimpl.compare.CompareIdeViewer;
import oracle.jdevimpl.vcs.git.GITHistoryEntryProducer;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitException;

/**
 * The branch compare window's controller: Refresh (51) fills the window anew; Compare and Merge
 * are enabled on a selected file, Compare shows its two branches' versions.
 */
class GITBranchMenuController implements Controller {
  private static final int REFRESH = 51;

  public boolean handleEvent(IdeAction action, Context context) {
    if (action.getCommandId() == REFRESH && context.getView() instanceof GITBranchCompareWindow) {
      ((GITBranchCompareWindow) context.getView()).refresh();
      return true;
    }
    return false;
  }

  public boolean update(IdeAction action, Context context) {
    if (!(context.getView() instanceof GITBranchCompareWindow)) {
      return false;
    }
    if (action.getCommandId() == REFRESH) {
      action.setEnabled(true);
      return true;
    }
    // Every action other than Refresh is enabled in this window only when at least one element is
    // selected. A null selection counts as none.
    boolean selected = context.getSelection() != null && context.getSelection().length > 0;
    action.setEnabled(selected);
    return true;
  }

  /**
   * Shows the selected file of the active branch next to the compared (else tracked) branch's; a
   * side where the file is not is empty.
   */
  void invokeCompare(Context context) {
    GITBranchCompareWindow window = (GITBranchCompareWindow) context.getView();
    // With no branch chosen to compare, the branch the active one tracks is used. If both are
    // null, or the element is not a node, nothing is shown.
    String other = window.getBranchCompare() != null ? window.getBranchCompare() : window.getTrackBranch();
    if (!(context.getElement() instanceof Node) || other == null) {
      return;
    }
    Node node = (Node) context.getElement();
    InputStream first = null;
    try {
      // The active branch's stream is held in a local so the catch can close it if opening the
      // other branch's stream or showing the viewer fails.
      first = GITHistoryEntryProducer.openInputStream(node.getURL(), window.getActiveBranch());
      CompareIdeViewer.getCompareIdeViewer().show(contributor(node, window.getActiveBranch(), first), contributor(node, other), node);
    } catch (Exception e) {
      Closeables.close(first);
      GITProfile.getQualifiedLogger(GITBranchMenuController.class.getName()).log(Level.WARNING, "Compare " + e.getMessage());
      MessageDialog.error(Ide.getMainWindow(), e.getMessage(), Resource.get("BRANCH_COMPARE_TITLE"), null);
    }
  }

  private static InputStreamTextContributor contributor(Node node, String branch) throws GitException {
    return contributor(node, branch, GITHistoryEntryProducer.openInputStream(node.getURL(), branch));
  }

  private static InputStreamTextContributor contributor(Node node, String branch, InputStream in) {
    // A null stream becomes an empty one, so that side of the viewer is blank. The branch name
    // serves as both labels, and the node's file suffix is passed along with them.
    return new InputStreamTextContributor(in == null ? new ByteArrayInputStream(new byte[0]) : in, branch, branch,
        URLFileSystem.getSuffix(node.getURL()));
  }
}
