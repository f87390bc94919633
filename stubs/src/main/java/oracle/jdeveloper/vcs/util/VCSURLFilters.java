/* Stand-in for the IDE platform's versioning API: URL filters of the operations. */
package oracle.jdeveloper.vcs.util;

import java.net.URL;
import java.util.Collection;

import oracle.ide.net.URLFilter;

public final class VCSURLFilters {
  private VCSURLFilters() {
  }

  /** Accepts the URLs at or below one of the bases. */
  public static URLFilter createBaseURLContentsFilter(Collection bases) {
    return url -> {
      for (Object b : bases) {
        String base = ((URL) b).toExternalForm();
        String u = url.toExternalForm();
        if (u.equals(base) || u.startsWith(base.endsWith("/") ? base : base + "/")) {
          return true;
        }
      }
      return false;
    };
  }
}
