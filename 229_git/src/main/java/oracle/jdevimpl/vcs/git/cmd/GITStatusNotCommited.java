package oracle.jdevimpl.vcs.git.cmd;

import oracle.jdevimpl.vcs.git.GITStatusResolver;

import org.netbeans.libs.git.GitStatus;

/**
 * The files with changes not yet committed (staged or not, new files too), as Commit All takes
 * them from the selected folders.
 */
public class GITStatusNotCommited implements GITStatusFilter {
  public boolean accept(GitStatus status) {
    return !GITStatusResolver.isIgnored(status) && status.getStatusHeadWC() != GitStatus.Status.STATUS_NORMAL;
  }
}
