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
}
