/*
 * Lets the user pick a commit from another branch for cherry-pick. setOptions stores the
 * repository and the active branch and fills the branch combo with every other branch. Each
 * selection in the combo runs listCommits, which fills the list with that branch's commits missing
 * from the active branch and selects the newest. getOptions returns the chosen commit id under
 * Git-use-revision, and validateOptions refuses an empty choice.
 */
package oracle.jdevimpl.vcs.git.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.ide.util.ResourceUtils;
import oracle.jdeveloper.vcs.spi.VCSException;
import oracle.jdeveloper.vcs.spi.VCSOptionsCustomizer;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitBranch;
import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitRevisionInfo;
import org.netbeans.libs.git.SearchCriteria;

/**
 * The cherry-pick dialog's options: a branch of the repository other than the active one and the
 * commit of it to apply (Git-use-revision), its commits that the active branch lacks listed newest first.
 */
public class GITCheryPickCustomizer implements VCSOptionsCustomizer {
  /**
   * The most commits one log call lists for a branch.
   */
  private static final int LIMIT = 100;

  private final JPanel _panel = new JPanel(new GridBagLayout());
  private final JComboBox<String> _branches = new JComboBox<String>();
  private final DefaultListModel<Commit> _commits = new DefaultListModel<Commit>();
  private final JList<Commit> _list = new JList<Commit>(_commits);
  private final Map<String, Object> _options = new HashMap<String, Object>();
  /**
   * Set by setOptions; until then listCommits lists nothing.
   */
  private URL _root;

  public GITCheryPickCustomizer() {
    Insets ins = new Insets(5, 5, 5, 5);
    JLabel lblBranch = new JLabel();
    JLabel lblCommit = new JLabel();
    ResourceUtils.resLabel(lblBranch, _branches, Resource.get("CHERRY_PICK_BRANCH"));
    ResourceUtils.resLabel(lblCommit, _list, Resource.get("CHERRY_PICK_COMMIT"));
    JScrollPane sp = new JScrollPane(_list);
    sp.setPreferredSize(new Dimension(450, 150));
    _panel.add(lblBranch, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ins, 0, 0));
    _panel.add(_branches, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ins, 0, 0));
    _panel.add(lblCommit, new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ins, 0, 0));
    _panel.add(sp, new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, ins, 0, 0));
    // Each selection change, including the ones made while the combo is refilled, lists the new
    // branch's commits.
    _branches.addActionListener(e -> listCommits());
  }

  public Component getComponent() {
    return _panel;
  }

  public Component getInitialFocusComponent() {
    return _branches;
  }

  /** Takes the repository (Git-local-root) and its active branch (Git-active-branch). */
  public void setOptions(Map<?, ?> options) {
    // Every incoming option is kept, so getOptions returns them together with the chosen commit.
    for (Map.Entry<?, ?> e : options.entrySet()) {
      _options.put(String.valueOf(e.getKey()), e.getValue());
    }
    // Set before the combo is refilled, because the selection changes during the refill call
    // listCommits, which needs the root.
    _root = (URL) options.get("Git-local-root");
    Object active = options.get("Git-active-branch");
    _branches.removeAllItems();
    for (String name : GITUtil.getBranches(_root, true).keySet()) {
      if (!name.equals(active)) {
        _branches.addItem(name);
      }
    }
  }

  public Map<?, ?> getOptions() {
    Map<String, Object> options = new HashMap<String, Object>(_options);
    Commit c = _list.getSelectedValue();
    // The full id of the chosen commit, or null when nothing is selected.
    options.put("Git-use-revision", c == null ? null : c._id);
    return options;
  }

  @Override
  public void validateOptions() throws VCSException {
    if (_list.getSelectedValue() == null) {
      throw new VCSException(Resource.get("CHERRY_PICK_OPERATION"), Resource.get("CHERRY_PICK_NO_COMMIT"));
    }
  }

  /**
   * Rebuilds the list for the selected branch. For example, with the active branch at T and the
   * branch holding F1 and F2 on top of T, the log from T to the branch yields F2, F1 and T; T is
   * skipped, so the list shows F2 and F1 with F2 selected.
   */
  private void listCommits() {
    // Cleared first, so a branch with no commits or a failed log leaves the list empty or partial
    // rather than stale.
    _commits.clear();
    Object branch = _branches.getSelectedItem();
    if (branch == null || _root == null) {
      return;
    }
    GitClient client = null;
    try {
      client = GITClientAdaptor.getClient(_root);
      SearchCriteria sc = new SearchCriteria();
      sc.setRevisionTo(branch.toString());
      sc.setLimit(LIMIT);
      // only the commits the active branch lacks: the log from its tip (which the log gives too) to the branch
      Object active = _options.get("Git-active-branch");
      // Without an active branch or its tip, the log has no lower bound and the branch's history
      // up to LIMIT is listed.
      GitBranch tip = active == null ? null : client.getBranches(false, new GITCommandProgressMonitor("branch")).get(active.toString());
      if (tip != null) {
        sc.setRevisionFrom(tip.getId());
      }
      for (GitRevisionInfo info : client.log(sc, new GITCommandProgressMonitor("log"))) {
        // Leaves out the active branch's own tip, which the log includes at the range's start.
        if (tip == null || !info.getRevision().equals(tip.getId())) {
          _commits.addElement(new Commit(info.getRevision(), info.getShortMessage()));
        }
      }
      // Preselects the first commit so validateOptions passes unless the list is empty.
      if (!_commits.isEmpty()) {
        _list.setSelectedIndex(0);
      }
    } catch (GitException e) {
      // A failed lookup is only logged, and the dialog stays up with whatever was listed.
      GITProfile.getQualifiedLogger(GITCheryPickCustomizer.class.getName()).warning(e.getMessage());
    } finally {
      if (client != null) {
        client.release();
      }
    }
  }

  /**
   * One list entry: the full id returned by getOptions and the short message shown beside it.
   */
  private static class Commit {
    private final String _id;
    private final String _message;

    Commit(String id, String message) {
      _id = id;
      _message = message;
    }

    @Override
    public String toString() {
      // The short id and the message, separated by two spaces.
      return GITUtil.shortCommitId(_id) + "  " + _message;
    }
  }
}
