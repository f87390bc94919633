package oracle.jdevimpl.vcs.git.cmd;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import oracle.ide.model.Locatable;
import oracle.jdeveloper.vcs.spi.VCSCommandStyle;
import oracle.jdeveloper.vcs.spi.VCSOptionsCustomizer;
import oracle.jdevimpl.vcs.git.GITProcessException;
import oracle.jdevimpl.vcs.git.GITUtil;

import org.netbeans.libs.git.GitBranch;
import org.netbeans.libs.git.GitException;

/**
 * Base of the Git operations on a repository that take a branch or revision to work from (merge,
 * rebase, cherry-pick): their dialog's options start from the repository's active branch.
 */
public abstract class GITExtendedAbstractOperation extends GITAbstractOperation {

  protected GITExtendedAbstractOperation(String commandId) {
    super(commandId, VCSCommandStyle.SINGLE);
  }

  /** The options part of the operation's dialog. */
  protected VCSOptionsCustomizer createOptionsCustomizer() {
    return null;
  }

  @Override
  protected VCSOptionsCustomizer createOptionsCustomizer(Collection<Locatable> nodes) {
    return createOptionsCustomizer();
  }

  /**
   * The options of the dialog for the repository at root: the active branch (Git-active-branch),
   * the root (Git-local-root) and the revision proposed (Git-use-revision): the branch given, else
   * with useTracking the branch the active one tracks.
   */
  protected Map<String, Object> getBranchRevisionOptions(URL root, String branch, boolean useTracking)
    throws GitException, GITProcessException {
    Map<String, Object> options = new HashMap<String, Object>();
    options.put("Git-local-root", root);
    GitBranch active = GITUtil.getActiveBranch(GITUtil.getBranches(root, false));
    if (active != null) {
      options.put("Git-active-branch", active.getName());
    }
    String revision = branch;
    if (revision == null && useTracking && active != null && active.getTrackedBranch() != null) {
      revision = active.getTrackedBranch().getName();
    }
    if (revision != null) {
      options.put("Git-use-revision", revision);
    }
    return options;
  }}
