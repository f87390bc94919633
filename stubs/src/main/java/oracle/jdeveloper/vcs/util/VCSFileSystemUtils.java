/* Stand-in for the IDE platform's versioning API: file system helpers of the operations. */
package oracle.jdeveloper.vcs.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class VCSFileSystemUtils {
  private VCSFileSystemUtils() {
  }

  /** The URLs less those under another of them. */
  public static URL[] coalesceURLs(Collection<URL> urls) {
    List<URL> out = new ArrayList<>();
    for (URL u : urls) {
      boolean inner = false;
      for (URL o : urls) {
        String base = o.toExternalForm().endsWith("/") ? o.toExternalForm() : o.toExternalForm() + "/";
        if (o != u && u.toExternalForm().startsWith(base)) {
          inner = true;
        }
      }
      if (!inner && !out.contains(u)) {
        out.add(u);
      }
    }
    return out.toArray(new URL[0]);
  }
}
