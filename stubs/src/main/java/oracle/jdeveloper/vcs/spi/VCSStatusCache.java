/* Stand-in for the IDE platform's versioning API: the versioning status of files, asked of the
   system once and kept until cleared (after an operation changed them). */
package oracle.jdeveloper.vcs.spi;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class VCSStatusCache {
  private final Map<String, Object> statuses = new ConcurrentHashMap<>();
  private final Function<URL, VCSStatus> source;

  public VCSStatusCache(Function<URL, VCSStatus> source) {
    this.source = source;
  }

  /** The status of the file (a VCSStatus), or null when the system has none for it. */
  public Object get(URL url) {
    Object status = statuses.get(url.toExternalForm());
    if (status == null) {
      status = source.apply(url);
      if (status != null) {
        statuses.put(url.toExternalForm(), status);
      }
    }
    return status;
  }

  public void clear(URL[] urls) {
    for (URL url : urls) {
      statuses.remove(url.toExternalForm());
    }
  }

  public void clear() {
    statuses.clear();
  }
}
