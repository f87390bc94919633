/* Stand-in for the IDE platform's versioning API: one version control system of the IDE (its
   id, the status of files under it, its status and URL filters, and values its operations keep). */
package oracle.jdeveloper.vcs.generic;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.ide.net.URLFilter;
import oracle.jdeveloper.vcs.spi.VCSStatus;
import oracle.jdeveloper.vcs.spi.VCSStatusCache;
import oracle.jdeveloper.vcs.spi.VCSStatusFilter;

public abstract class VCSProfile {
  public static final String DEFAULT_URL_FILTER = "oracle.jdeveloper.vcs.filters.url.DEFAULT";

  private final String id;
  private final VCSStatusCache cache = new VCSStatusCache(this::fetchStatus);
  private final Map<String, VCSStatusFilter> statusFilters = new ConcurrentHashMap<>();
  private final Map<String, Object> objects = new ConcurrentHashMap<>();

  protected VCSProfile(String id) {
    this.id = id;
  }

  public String getID() {
    return id;
  }

  /** Asks the system for the file's status; null when the file is not under it. */
  protected abstract VCSStatus fetchStatus(URL url);

  /** Whether the URL is in a working copy of the system. */
  public abstract boolean isControlled(URL url);

  public VCSStatusCache getPolicyStatusCache() {
    return cache;
  }

  public void registerStatusFilter(String filterId, VCSStatusFilter filter) {
    statusFilters.put(filterId, filter);
  }

  /** The status filter of that id; one that accepts nothing when the system has none. */
  public VCSStatusFilter getStatusFilter(String filterId) {
    VCSStatusFilter f = statusFilters.get(filterId);
    return f != null ? f : status -> false;
  }

  /** The URL filter of that id; the default one accepts the URLs under the system. */
  public URLFilter getURLFilter(String filterId) {
    return this::isControlled;
  }

  public Object getObject(String key) {
    return objects.get(key);
  }

  public void putObject(String key, Object value) {
    if (value == null) {
      objects.remove(key);
    } else {
      objects.put(key, value);
    }
  }
}
