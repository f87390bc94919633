package oracle.ide.net;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of URLs without repeats (compared as URLFileSystem compares them).
 */
public class URLPath {
  private final List<URL> urls = new ArrayList<>();

  public URLPath() {
  }

  public URLPath(URL url) {
    add(url);
  }

  /**
   * The path of a class path string: its entries (split at the path separator) as URLs, an archive
   * (.jar, .zip) as the jar URL of its root ({@code jar:file:/a.jar!/}); null gives an empty path.
   */
  public static URLPath newURLPathFromString(String path) {
    URLPath p = new URLPath();
    if (path != null) {
      for (String entry : path.split(java.io.File.pathSeparator)) {
        if (!entry.isEmpty()) {
          String lower = entry.toLowerCase();
          p.add(lower.endsWith(".jar") || lower.endsWith(".zip") //$NON-NLS-1$ //$NON-NLS-2$
              ? URLFactory.newJarURL(new java.io.File(entry), "") : URLFactory.newFileURL(entry)); //$NON-NLS-1$
        }
      }
    }
    return p;
  }

  public synchronized void add(URL url) {
    if (url != null && !contains(url)) {
      urls.add(url);
    }
  }

  public synchronized boolean contains(URL url) {
    for (URL u : urls) {
      if (URLFileSystem.equals(u, url)) {
        return true;
      }
    }
    return false;
  }

  public synchronized int size() { return urls.size(); }
  public synchronized Iterator<URL> iterator() { return new ArrayList<>(urls).iterator(); }
  public synchronized List<URL> asList() { return new ArrayList<>(urls); }
  public synchronized URL[] getEntries() { return urls.toArray(new URL[0]); }
}
