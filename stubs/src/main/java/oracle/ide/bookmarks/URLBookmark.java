/* Stand-in for the IDE platform's URLBookmark: a bookmark in the file at a URL, which moves with
   the file when it is saved elsewhere. */
package oracle.ide.bookmarks;

import java.net.URL;

public abstract class URLBookmark extends Bookmark {
  private URL url;

  protected URLBookmark(URL url) {
    this.url = url;
  }

  public URL getURL() { return url; }
  public void setURL(URL u) { url = u; }
}
