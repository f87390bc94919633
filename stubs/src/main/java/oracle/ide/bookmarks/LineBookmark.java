/* Stand-in for the IDE platform's LineBookmark: a bookmark on a line of the file at a URL. */
package oracle.ide.bookmarks;

import java.net.URL;

public abstract class LineBookmark extends Bookmark {
  private final URL url;
  private int line;

  protected LineBookmark(URL url, int line) {
    this.url = url;
    this.line = line;
  }

  public URL getURL() { return url; }
  public int getLine() { return line; }
  public void setLine(int l) { line = l; }
}
