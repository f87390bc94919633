/*
 * Stages the selected files through the Git client. The directory invokable receives a parent
 * folder and its children, gets a client for that parent, adds the children as files under a
 * progress monitor, and then records them as processed. Errors reported through the monitor or
 * thrown by the client become a process exception carrying the add error message, and the client
 * is released whether or not the add succeeds.
 */
package oracle.jdevimpl.vcs.git.cmd;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

import oracle.jdeveloper.vcs.generic.CommandState;
import oracle.jdeveloper.vcs.generic.VCSProfile;
import oracle.jdeveloper.vcs.spi.VCSDirectoryInvokable;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITProcessException;
import oracle.jdevimpl.vcs.git.GITStatusResolver;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitStatus;

/**
 * Adds the selected files to the staging index.
 */
public class GITOperationAdd extends GITExtendedNodeAbstractOperation {
  public static final String COMMAND_ID = "oracle.jdeveloper.git.add";

  public GITOperationAdd() {
    super(COMMAND_ID);
  }

  /** The files not in the index as they are: new files and changes not staged. */
  public static class GitStatusUnadded implements GITStatusFilter {
    /**
     * A status passes when it is not ignored and is either untracked or differs from normal
     * between index and work tree, as with a tracked file edited after it was staged.
     */
    public boolean accept(GitStatus status) {
      return !GITStatusResolver.isIgnored(status)
        && (!status.isTracked() || status.getStatusIndexWC() != GitStatus.Status.STATUS_NORMAL);
    }
  }

  @Override
  protected VCSDirectoryInvokable createDirectoryInvokable(VCSProfile profile, final CommandState commandState, Map options) {
    return new DirectoryInvokable(commandState.getInvokableState()) {
      @Override
      protected boolean doInvocation(URL parent, URL[] children) throws Exception {
        GITCommandProgressMonitor monitor = new GITCommandProgressMonitor(Resource.get("ADD_PROGRESS_TITLE"));
        GitClient client = null;
        try {
          client = GITClientAdaptor.getClient(parent);
          Collection<File> files = GITUtil.convertURLToFile(children);
          client.add(files.toArray(new File[0]), monitor);
          // The client can report a failure through the monitor rather than by throwing, so the
          // monitor is checked after add returns. The check comes before the URLs are marked
          // processed, so failed files are not recorded.
          if (monitor.getError() != null) {
            throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_ADD_ERROR"), monitor.getError());
          }
          setProcessedUrls(commandState, children);
        } catch (GitException e) {
          throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_ADD_ERROR"), e);
        } finally {
          if (client != null) {
            client.release();
          }
        }
        return true;
      }
    };
  }
}
