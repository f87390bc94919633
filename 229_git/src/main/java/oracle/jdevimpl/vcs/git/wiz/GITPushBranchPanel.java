/*
 * Builds the push wizard's table of what may be pushed and turns the ticked rows into GITBranchTag
 * objects under git.use-branches. Entering forward opens a client on git.local-url and adds one
 * row per local branch, with the remote branch it goes to and whether git.remote-branches already
 * has it. It then lists the remote's tags with the credentials from the repository page and adds
 * one row per local tag. Each row is an Object[] of include flag, local name, target, exists flag
 * and tag flag; the table model shows the first four and onExit reads all five.
 */
package oracle.jdevimpl.vcs.git.wiz;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

import oracle.ide.controls.JMultiLineLabel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.ui.table.GenericTable;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitBranch;
import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;

/**
 * The push wizard's page of the local branches and tags to push: each with the remote branch it
 * goes to and whether the push creates or updates it; the active branch is preselected.
 */
public class GITPushBranchPanel extends DefaultTraversablePanel {
  /**
   * Context key of the remote's tag map, keyed by tag name; the summary page reads it to tell
   * created tags from updated ones.
   */
  static final String REMOTE_TAGS = "git.push-remote-tags";

  private final BranchTableModel _model = new BranchTableModel();

  public GITPushBranchPanel() {
    JMultiLineLabel hint = new JMultiLineLabel();
    hint.setText(Resource.get("WZ_PUSH_BRANCH_HINT"));
    setLayout(new BorderLayout(5, 5));
    add(hint, BorderLayout.NORTH);
    add(new JScrollPane(new GenericTable(_model)), BorderLayout.CENTER);
  }

  @Override
  public void onEntry(TraversableContext tc) {
    if (tc.getDirection() != TraversableContext.FORWARD_TRAVERSAL) {
      return;
    }
    Map<String, GitBranch> remote = (Map<String, GitBranch>) tc.get("git.remote-branches");
    GitClient client = null;
    List<Object[]> rows = new ArrayList<Object[]>();
    try {
      client = GITClientAdaptor.getClient((URL) tc.get("git.local-url"));
      GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("branches");
      for (GitBranch b : client.getBranches(false, monitor).values()) {
        // Remote-tracking branches and the NO_BRANCH entry get no row.
        if (!b.isRemote() && !GitBranch.NO_BRANCH.equals(b.getName())) {
          String to = b.getName(); // the remote's branch it tracks (work tracking origin/main: main), else its namesake
          String prefix = tc.get("git.remote-name") + "/";
          // Only a tracked branch of the chosen remote changes the target: with remote origin,
          // work tracking upstream/dev is pushed to its namesake work.
          if (b.getTrackedBranch() != null && b.getTrackedBranch().getName().startsWith(prefix)) {
            to = b.getTrackedBranch().getName().substring(prefix.length());
          }
          boolean exists = remote != null && remote.containsKey(to);
          // The include flag starts as the branch's active flag, so at first only the checked-out
          // branch is ticked.
          rows.add(new Object[] { b.isActive(), b.getName(), to, exists, false });
        }
      }
      Map<String, String> remoteTags = listRemoteTags(client, tc);
      // Stored before the tag rows are built; an empty map makes every tag read as created, both
      // here and in the summary.
      tc.put(REMOTE_TAGS, remoteTags);
      for (String tag : client.getTags(monitor, false).keySet()) {
        // Tag rows start unticked, show a description instead of a target, and carry true in the
        // tag slot.
        rows.add(new Object[] { false, tag, Resource.get("PUSH_TAG_DESC"), remoteTags.containsKey(tag), true });
      }
    } catch (GitException e) {
      GITProfile.getQualifiedLogger(GITPushBranchPanel.class.getName()).warning(e.getMessage());
      // On any Git failure the table is left empty rather than partly filled, and onExit then
      // refuses to go on.
      rows.clear();
    } finally {
      if (client != null) {
        // Released in finally whether or not the listing succeeded.
        client.release();
      }
    }
    _model.setRows(rows);
  }

  /** The remote repository's tags (none when they can't be listed: the tags are then created). */
  private Map<String, String> listRemoteTags(GitClient client, TraversableContext tc) {
    String url = (String) tc.get(GITPushWizard.REMOTE_URI);
    // The flag returned here is handed back to authenricatorRestore in finally, which pairs the
    // two calls.
    boolean restore = GITUtil.authenticator(url);
    try {
      // The credentials from the repository page are set only for this listing and are cleared in
      // finally, whether it succeeds or fails.
      GITClientAdaptor.setAuthentication(client, (String) tc.get("git.username"), (char[]) tc.get("git.password"), null, null);
      return client.listRemoteTags(url, new GITCommandProgressMonitor("ls-remote"));
    } catch (GitException e) {
      GITProfile.getQualifiedLogger(GITPushBranchPanel.class.getName()).warning(e.getMessage());
      // A failed listing does not block the page: with an empty map every tag is marked as
      // created.
      return Collections.emptyMap();
    } finally {
      GITClientAdaptor.clearAuthentication(client);
      GITUtil.authenricatorRestore(restore);
    }
  }

  @Override
  public void onExit(TraversableContext tc) throws TraversalException {
    if (tc.getDirection() != TraversableContext.FORWARD_TRAVERSAL) {
      return;
    }
    Collection<GITBranchTag> branches = new ArrayList<GITBranchTag>();
    // Reads the model's row arrays directly, including the hidden tag slot.
    for (Object[] row : _model._rows) {
      if (Boolean.TRUE.equals(row[0])) {
        // A tag is pushed under its own name, so its remote part is empty; a branch row takes its
        // To value. For example, {true, work, main, true, false} becomes work pushed to main.
        branches.add(new GITBranchTag((String) row[1], (Boolean) row[4] ? "" : (String) row[2], (Boolean) row[4]));
      }
    }
    if (branches.isEmpty()) {
      // At least one row must be ticked to leave the page forward.
      throw new TraversalException(Resource.get("WZ_PUSH_NO_BRANCH"), Resource.get("WZ_PUSH_NO_BRANCH_TITLE"));
    }
    tc.put("git.use-branches", branches);
  }

  /** Include, From, To, Status; a row also keeps whether it is a tag. */
  private static class BranchTableModel extends AbstractTableModel {
    /**
     * Empty until the first forward entry fills it.
     */
    private List<Object[]> _rows = Collections.emptyList();

    void setRows(List<Object[]> rows) {
      _rows = rows;
      fireTableDataChanged();
    }

    public int getRowCount() {
      return _rows.size();
    }

    public int getColumnCount() {
      // The fifth slot of each row, the tag flag, has no column.
      return 4;
    }

    @Override
    public String getColumnName(int col) {
      // Column headers come from resource keys ending in 1 to 4.
      return Resource.get("WZ_PUSH_BRANCH_COLUMN" + (col + 1));
    }

    @Override
    public Class<?> getColumnClass(int col) {
      return col == 0 ? Boolean.class : String.class;
    }

    public Object getValueAt(int row, int col) {
      Object[] r = _rows.get(row);
      if (col == 3) {
        // The Status text is derived from the exists flag: the update text when the remote already
        // has the target, else the create text.
        return Resource.get((Boolean) r[3] ? "WZ_PUSH_BRANCH_UPD" : "WZ_PUSH_BRANCH_CRE");
      }
      return r[col];
    }

    @Override
    public boolean isCellEditable(int row, int col) {
      // Only Include is editable, so setValueAt always writes slot 0.
      return col == 0;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
      _rows.get(row)[0] = value;
      fireTableCellUpdated(row, col);
    }
  }
}
