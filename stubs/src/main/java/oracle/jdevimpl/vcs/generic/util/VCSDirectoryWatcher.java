/* Stand-in for the IDE platform's versioning API: notes the files that appear under a folder
   between beginWatch and endWatch (a checkout's new files). */
package oracle.jdevimpl.vcs.generic.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

public class VCSDirectoryWatcher {
  private final URL dir;
  private final Set<Path> before = new HashSet<>();
  private final Collection<URL> added = new ArrayList<>();

  public VCSDirectoryWatcher(URL dir) {
    this.dir = dir;
  }

  public void beginWatch() {
    before.clear();
    before.addAll(list());
  }

  public void endWatch() {
    added.clear();
    for (Path p : list()) {
      if (!before.contains(p)) {
        try {
          added.add(p.toUri().toURL());
        } catch (IOException e) {
          // not a file URL
        }
      }
    }
  }

  public URL getDirectory() {
    return dir;
  }

  /** The files that appeared while watching. */
  public Collection<URL> getNewFiles() {
    return added;
  }

  private Set<Path> list() {
    Set<Path> files = new HashSet<>();
    Path root = Paths.get(new File(dir.getPath()).getPath());
    if (Files.isDirectory(root)) {
      try (Stream<Path> s = Files.walk(root)) {
        s.filter(p -> Files.isRegularFile(p) && !p.toString().contains(File.separator + ".git" + File.separator)).forEach(files::add);
      } catch (IOException e) {
        // unreadable
      }
    }
    return files;
  }
}
