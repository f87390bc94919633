/* Stand-in for the IDE platform's versioning API: runs an operation folder by folder over the
   files of its state, with a progress monitor when one is given. */
package oracle.jdeveloper.vcs.spi;

import java.net.URL;
import java.util.List;
import java.util.Map;

import oracle.javatools.dialogs.progress.DeterminateProgressMonitor;

public abstract class VCSDirectoryInvokable {
  private final VCSDirectoryInvokableState state;
  private DeterminateProgressMonitor monitor;

  protected VCSDirectoryInvokable(VCSDirectoryInvokableState state, int batchSize, boolean recursive) {
    this.state = state;
  }

  public void setProgressMonitor(DeterminateProgressMonitor monitor) {
    this.monitor = monitor;
  }

  public VCSDirectoryInvokableState getState() {
    return state;
  }

  /** The operation on some files of one folder. */
  protected abstract boolean doInvocation(URL parent, URL[] children) throws Exception;

  /** Runs the operation on every folder's files; false when one invocation says so. */
  public boolean runInvokable() throws Exception {
    if (monitor != null) {
      monitor.start();
    }
    try {
      for (Map.Entry<URL, List<URL>> e : state.getURLsByParent().entrySet()) {
        URL[] children = e.getValue().toArray(new URL[0]);
        if (!doInvocation(e.getKey(), children)) {
          return false;
        }
        state.getProcessedURLs().addAll(e.getValue());
      }
      return true;
    } finally {
      if (monitor != null) {
        monitor.finish();
      }
    }
  }
}
