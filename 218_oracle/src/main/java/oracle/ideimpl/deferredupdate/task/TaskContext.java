package oracle.ideimpl.deferredupdate.task;

import java.io.File;

/** What the tasks of one update run share: the bundles info file that lists the installed bundles. */
public class TaskContext {
  private final File _bundlesInfo;

  public TaskContext(File bundlesInfo) {
    _bundlesInfo = bundlesInfo;
  }

  public File getBundlesInfo() {
    return _bundlesInfo;
  }
}
