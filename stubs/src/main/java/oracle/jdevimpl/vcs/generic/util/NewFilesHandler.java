/* Stand-in for the IDE platform's versioning API: offers the files a checkout brought in. This
   host has no applications or projects to add them to, so it logs them on the Messages page. */
package oracle.jdevimpl.vcs.generic.util;

import java.net.URL;

import oracle.ide.Context;
import oracle.ide.log.LogManager;

public class NewFilesHandler {
  private final VCSDirectoryWatcher watcher;

  public NewFilesHandler(VCSDirectoryWatcher watcher, String vcsId) {
    this.watcher = watcher;
  }

  public void handleNewFiles(Context context, String name) {
    for (URL url : watcher.getNewFiles()) {
      LogManager.getLogManager().getMsgPage().log(name + ": " + url.getPath() + "\n");
    }
  }
}
