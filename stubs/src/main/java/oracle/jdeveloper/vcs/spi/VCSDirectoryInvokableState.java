/* Stand-in for the IDE platform's versioning API: the files of an operation, by folder, and
   those it has processed. */
package oracle.jdeveloper.vcs.spi;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.ide.net.URLFileSystem;

public class VCSDirectoryInvokableState {
  private final Map<URL, List<URL>> byParent = new LinkedHashMap<>();
  private final Collection<URL> processed = new ArrayList<>();

  public VCSDirectoryInvokableState(URL[] urls) {
    for (URL url : urls) {
      URL parent = URLFileSystem.getParent(url);
      // a folder is its own: a repository's root folder has no parent in its work tree
      byParent.computeIfAbsent(parent == null || URLFileSystem.isDirectoryPath(url) ? url : parent, k -> new ArrayList<>()).add(url);
    }
  }

  /** The folders and, for each, its files the operation works on. */
  public Map<URL, List<URL>> getURLsByParent() {
    return byParent;
  }

  public Collection<URL> getProcessedURLs() {
    return processed;
  }
}
