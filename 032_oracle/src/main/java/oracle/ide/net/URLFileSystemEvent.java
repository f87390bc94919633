/*
 * Carries one change to one or more URLs as an int kind code and the URLs, kept as the array
 * passed in. getURLs wraps that same array as a fixed-size list.
 */
package oracle.ide.net;

import java.net.URL;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

/**
 * A change URLFileSystem made: 1 created, 2 deleted, 4 modified (of the URLs named).
 */
public class URLFileSystemEvent extends EventObject {
  public static final int CREATED = 1;
  public static final int DELETED = 2;
  public static final int MODIFIED = 4;
  private final int type;
  private final URL[] urls;

  public URLFileSystemEvent(Object source, int type, URL... urls) {
    super(source);
    this.type = type;
    this.urls = urls;
  }

  public int getEventType() { return type; }
  /**
   * Passing no URLs leaves the varargs array empty, so this returns null.
   */
  public URL getURL() { return urls.length > 0 ? urls[0] : null; }
  public List<URL> getURLs() { return Arrays.asList(urls); }

  public String toString() {
    return "URLFileSystemEvent[" + type + " " + Arrays.toString(urls) + "]";
  }
}
