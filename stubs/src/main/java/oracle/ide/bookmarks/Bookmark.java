/* Stand-in for the IDE platform's Bookmark: a place the user marked, with a description. */
package oracle.ide.bookmarks;

import oracle.ide.Context;

public abstract class Bookmark {
  private String description = "";

  public String getDescription() { return description; }
  public void setDescription(String d) { description = d; }

  public abstract void gotoBookmark();

  /** The line the context points at, or -1. */
  public int getLineFromContext(Context context) {
    return -1;
  }
}
