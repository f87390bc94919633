/*
 * Collects the URL of each file the Git library reports during a command, in the order reported,
 * for the caller to read afterwards.
 */
package oracle.jdevimpl.vcs.git;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import oracle.ide.net.URLFactory;

import org.netbeans.libs.git.progress.FileListener;

public class GITFileListener implements FileListener {

  private Collection<URL> _processed = new ArrayList<URL>();
 
  public GITFileListener() {
  }

  @Override
  public void notifyFile(File file, String relativePathToRoot) {
     _processed.add(URLFactory.newFileURL(file));
  }

  public Collection<URL> getProcessedFiles() {
    return _processed;
  }
}
