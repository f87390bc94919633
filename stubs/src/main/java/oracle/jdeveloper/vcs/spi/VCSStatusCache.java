/* Stand-in for the IDE platform's versioning API: the versioning status of files, asked of the
   system once and kept until cleared (after an operation changed them) or until the file itself
   changes (its time or size: the platform is told of a file's change on disk); cleared, the views
   showing the files are told (VCSManager). */
package oracle.jdeveloper.vcs.spi;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class VCSStatusCache {
  private final Map<String, Object> statuses = new ConcurrentHashMap<>();
  private final Map<String, String> stamps = new ConcurrentHashMap<>();
  private final Function<URL, VCSStatus> source;

  public VCSStatusCache(Function<URL, VCSStatus> source) {
    this.source = source;
  }

  /** The status of the file (a VCSStatus), or null when the system has none for it. */
  public Object get(URL url) {
    String key = url.toExternalForm();
    String stamp = stamp(url);
    Object status = stamp.equals(stamps.get(key)) ? statuses.get(key) : null;
    if (status == null) {
      status = source.apply(url);
      if (status != null) {
        statuses.put(key, status);
        stamps.put(key, stamp);
      }
    }
    return status;
  }

  private static String stamp(URL url) {
    java.io.File f = "file".equals(url.getProtocol()) ? new java.io.File(url.getPath()) : null;
    return f == null ? "" : f.lastModified() + ":" + f.length();
  }

  /** Forgets the files' status, a folder's with its files' (an operation changed them): the views that show them refresh their folders. */
  public void clear(URL[] urls) {
    for (URL url : urls) {
      String key = url.toExternalForm();
      String below = key.endsWith("/") ? key : key + "/";
      statuses.keySet().removeIf(k -> k.equals(key) || k.startsWith(below));
    }
    if (urls.length > 0) {
      oracle.ide.vcs.VCSManager.getVCSManager().fireEvent(new oracle.ide.vcs.VCSEvent(4, urls)); // 4: files changed
    }
  }

  public void clear() {
    statuses.clear();
  }
}
