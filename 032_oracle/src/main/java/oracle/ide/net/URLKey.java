package oracle.ide.net;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A URL as a map key, compared the way URLFileSystem compares URLs; intern() gives the one shared
 * key of equal URLs.
 */
public final class URLKey {
  private static final Map<URLKey, URLKey> INTERNED = new ConcurrentHashMap<>();
  private final URL url;

  private URLKey(URL url) {
    this.url = url;
  }

  public static URLKey getInstance(URL url) {
    return new URLKey(url);
  }

  public URLKey intern() {
    URLKey k = INTERNED.putIfAbsent(this, this);
    return k == null ? this : k;
  }

  public URL getURL() { return url; }

  public boolean equals(Object o) {
    return o instanceof URLKey && URLFileSystem.equals(url, ((URLKey) o).url);
  }

  public int hashCode() { return URLFileSystem.hashCode(url); }

  public String toString() { return String.valueOf(url); }
}
