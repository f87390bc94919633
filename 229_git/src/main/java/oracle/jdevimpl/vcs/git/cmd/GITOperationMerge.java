/*
 * Merges a branch chosen in a dialog into the active branch of the selected files' repository,
 * then reports conflicts and unmerged files. createOptionsCustomizer builds the dialog from the
 * branch options of the repository root, and the dialog's choice comes back under Git-use-revision
 * with the root under Git-local-root. invokeCommandImpl runs the merge, records the processed
 * files and stores conflicts and failures in fields. postInvoke reads those fields afterwards and
 * queues the reports on the event thread, so the two methods share that state on one instance and
 * run in that order.
 */
package oracle.jdevimpl.vcs.git.cmd;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.ide.model.Locatable;
import oracle.ide.net.URLFactory;
import oracle.ide.util.ResourceUtils;
import oracle.jdeveloper.vcs.generic.CommandState;
import oracle.jdeveloper.vcs.generic.VCSProfile;
import oracle.jdeveloper.vcs.spi.VCSCommandStyle;
import oracle.jdeveloper.vcs.spi.VCSException;
import oracle.jdeveloper.vcs.spi.VCSOptionsCustomizer;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITProcessException;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitBranch;
import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitMergeResult;
import org.netbeans.libs.git.GitRevisionInfo;
import org.netbeans.libs.git.SearchCriteria;

/**
 * Merges a branch (local or remote-tracking) into the active branch of the repository of the
 * selected files; the dialog offers the repository's other branches. Conflicts and files the
 * merge could not change are reported afterwards.
 */
public class GITOperationMerge extends GITExtendedAbstractOperation {
  /**
   * The id that the no-argument constructor registers; subclasses pass their own id to the
   * protected constructor.
   */
  public static final String COMMAND_ID = "oracle.jdeveloper.git.merge";
  /** The context's property of the branch to propose (Branch Compare's Merge: the branch it compares with). */
  public static final String BRANCH = "Git-use-revision";

  /**
   * Conflicts of the last merge, written by invokeCommandImpl and read by postInvoke; they start
   * empty, so postInvoke reports nothing if no merge stored a result.
   */
  private Collection<File> _conflicts = Collections.emptyList();
  /**
   * Files the last merge could not change, kept in the same way as the conflicts.
   */
  private Collection<File> _failures = Collections.emptyList();

  public GITOperationMerge() {
    this(COMMAND_ID);
  }

  /**
   * Lets a subclass reuse the merge flow under another command id, with its own getErrorTitle.
   */
  protected GITOperationMerge(String commandId) {
    super(commandId);
  }

  /** The repository of the selection stands for it. */
  @Override
  protected Locatable[] getOperands(VCSProfile profile) throws Exception {
    return inWorkTree(getRootOperand(profile));
  }

  /**
   * Builds the branch dialog; when the branch options cannot be read, the dialog still opens with
   * only the root in its options.
   */
  @Override
  protected VCSOptionsCustomizer createOptionsCustomizer() {
    URL root = null;
    Map<String, Object> options;
    try {
      // The first operand is the repository root operand, and the root that contains its URL keys
      // the branch lookup.
      root = GITUtil.getRootContaining(getOperands(getProfile())[0].getURL());
      // The branch put in the context under BRANCH is passed on as the one to propose.
      options = getBranchRevisionOptions(root, (String) getContext().getProperty(BRANCH), false);
    } catch (Exception e) {
      // Any failure is only logged, and root keeps whatever value was reached before the failure,
      // null if the lookup itself failed.
      GITProfile.getQualifiedLogger(GITOperationMerge.class.getName()).warning(e.getMessage());
      options = new HashMap<String, Object>();
      options.put("Git-local-root", root);
    }
    // With the fallback options there is no active branch, so the dialog lists every branch.
    BranchCustomizer customizer = new BranchCustomizer(root, (String) options.get("Git-active-branch"));
    customizer.setOptions(options);
    return customizer;
  }

  /**
   * Runs the merge with the options the dialog returned and records its outcome; a merge that ends
   * with conflicts still returns true.
   */
  @Override
  protected boolean invokeCommandImpl(VCSProfile profile, CommandState commandState, Component parentUi, Map options)
    throws Exception {
    // The branch picked in BranchCustomizer, which its getOptions stores under this key.
    String revision = (String) options.get("Git-use-revision");
    URL root = (URL) options.get("Git-local-root");
    GITCommandProgressMonitor monitor = new GITCommandProgressMonitor(Resource.get("MERGE_OPERATION"));
    monitor.setLog(true);
    GitClient client = null;
    try {
      // The client is released in the finally block however the merge ends.
      client = GITClientAdaptor.getClient(root);
      // The id of the active branch before the merge, or null when no branch is active; the log
      // below starts there.
      String head = client.getBranches(false, monitor).values().stream().filter(GitBranch::isActive)
        .map(GitBranch::getId).findFirst().orElse(null);
      GitMergeResult result = client.merge(revision, monitor);
      // The monitor can collect an error even when merge returns a result, and that case is turned
      // into the same merge exception.
      if (monitor.getError() != null) {
        throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_MERGE_ERROR"), monitor.getError());
      }
      // The setters replace a null collection with an empty list, so postInvoke can test isEmpty
      // safely.
      setConflicts(result.getConflicts());
      setFailures(result.getFailures());
      // Collects every file changed by the commits the merge brought in, keeping duplicates: a
      // file touched in two new commits appears twice.
      Collection<URL> processed = new ArrayList<URL>();
      // Without a known old and new head there is no range to log, and an empty processed list is
      // recorded instead.
      if (head != null && result.getNewHead() != null) {
        SearchCriteria sc = new SearchCriteria();
        sc.setRevisionFrom(head);
        sc.setRevisionTo(result.getNewHead());
        // For example, a head at A merged up to a new head C through B and C: the log from A to C
        // covers B and C, and each modified file of those commits becomes a file URL.
        for (GitRevisionInfo info : client.log(sc, monitor)) {
          for (File f : info.getModifiedFiles().keySet()) {
            processed.add(URLFactory.newFileURL(f));
          }
        }
      }
      setProcessedUrls(commandState, processed.toArray(new URL[0]));
      return true;
    } catch (GitException e) {
      // Library failures are logged and rethrown as a process exception with the same merge
      // message.
      GITProfile.getQualifiedLogger(GITOperationMerge.class.getName()).warning(e.getMessage());
      throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_MERGE_ERROR"), e.getMessage());
    } finally {
      // Closes the monitor's log and frees the client even when the merge throws.
      monitor.logCompleted();
      if (client != null) {
        client.release();
      }
    }
  }

  /**
   * A null from the merge result counts as no conflicts.
   */
  protected void setConflicts(Collection<File> conflicts) {
    _conflicts = conflicts == null ? Collections.<File>emptyList() : conflicts;
  }

  protected void setFailures(Collection<File> failures) {
    _failures = failures == null ? Collections.<File>emptyList() : failures;
  }

  /**
   * Queues the reports of the stored conflicts and failures after the superclass handling; nothing
   * is shown when both are empty.
   */
  @Override
  protected void postInvoke(VCSProfile profile, CommandState commandState) throws Exception {
    super.postInvoke(profile, commandState);
    // The fields are copied into locals so the queued lambdas report this run's collections.
    final Collection<File> conflicts = _conflicts;
    final Collection<File> failures = _failures;
    if (!conflicts.isEmpty()) {
      SwingUtilities.invokeLater(() -> GITUtil.reportMergeConflicts(conflicts));
    }
    if (!failures.isEmpty()) {
      // The title is read here, before queuing, so an overriding getErrorTitle supplies it.
      String title = getErrorTitle(); // Rebase Failed for a rebase
      SwingUtilities.invokeLater(() -> GITUtil.reportMergeFailures(failures, title));
    }
  }

  /** The title of the message of a failed operation. */
  protected String getErrorTitle() {
    return Resource.get("MERGE_FAILED_TITLE");
  }

  @Override
  protected String getDialogTitle() {
    return Resource.get("OPERATION_MERGE_DIALOG_TITLE");
  }

  @Override
  protected String getDialogHint() {
    return Resource.get("OPERATION_MERGE_DIALOG_HINT");
  }

  @Override
  protected String getHelpTopicId() {
    return "f1_gitmerge_html";
  }

  /** The branch to merge (or rebase onto): the repository's branches but the active one. */
  private static class BranchCustomizer implements VCSOptionsCustomizer {
    /**
     * A single row holding the label and a combo box that grows horizontally.
     */
    private final JPanel _panel = new JPanel(new GridBagLayout());
    private final JComboBox<String> _branches = new JComboBox<String>();
    private final Map<String, Object> _options = new HashMap<String, Object>();

    /**
     * Lists every branch of the repository except the one named active; when active is null,
     * nothing is skipped.
     */
    BranchCustomizer(URL root, String active) {
      JLabel label = new JLabel();
      ResourceUtils.resLabel(label, _branches, Resource.get("MERGE_BRANCH"));
      Insets ins = new Insets(5, 5, 5, 5);
      _panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ins, 0, 0));
      _panel.add(_branches, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ins, 0, 0));
      for (String name : GITUtil.getBranches(root, true).keySet()) {
        if (!name.equals(active)) {
          _branches.addItem(name);
        }
      }
    }

    public Component getComponent() {
      return _panel;
    }

    public Component getInitialFocusComponent() {
      return _branches;
    }

    /**
     * Keeps every incoming option under its key's string form, so getOptions can return them with
     * the choice added.
     */
    public void setOptions(Map<?, ?> options) {
      for (Map.Entry<?, ?> e : options.entrySet()) {
        _options.put(String.valueOf(e.getKey()), e.getValue());
      }
      // Preselects the proposed branch; for this non-editable combo, a name that is not in the
      // list leaves the selection unchanged.
      if (options.get("Git-use-revision") != null) {
        _branches.setSelectedItem(options.get("Git-use-revision"));
      }
    }

    /**
     * Returns a copy of the stored options with the chosen branch, or null, under the key
     * invokeCommandImpl reads.
     */
    public Map<?, ?> getOptions() {
      Map<String, Object> options = new HashMap<String, Object>(_options);
      options.put("Git-use-revision", _branches.getSelectedItem());
      return options;
    }

    /** A repository with no other branch offers none: refused, where the Git library failed on a null name. */
    public void validateOptions() throws VCSException {
      // A null selection means the combo is empty, because the repository has no branch other than
      // the active one.
      if (_branches.getSelectedItem() == null) {
        throw new VCSException(Resource.get("WZ_NO_BRANCH_TITLE"), Resource.get("ERROR_NO_BRANCH"));
      }
    }
  }
}
