/* Stand-in for the IDE platform's BookmarkConstants: the toggle-bookmark commands (plain and
   numbered 1-9) and the gutter style of bookmarks. */
package oracle.ide.bookmarks;

import oracle.ide.Ide;

public final class BookmarkConstants {
  public static final String BOOKMARK_STYLE = "bookmark-style";
  public static final int TOGGLE_BOOKMARK_CMD_ID = Ide.findOrCreateCmdID("oracle.ide.bookmarks.toggleBookmark");
  private static final int[] NUMBERED = new int[10];

  static {
    for (int i = 1; i <= 9; i++) {
      NUMBERED[i] = Ide.findOrCreateCmdID("oracle.ide.bookmarks.toggleBookmark" + i);
    }
  }

  private BookmarkConstants() {
  }

  /** The number (1-9) a numbered toggle command sets, or -1 for any other command. */
  public static int getCmdIDToggleBookmarkNumber(int cmdId) {
    for (int i = 1; i <= 9; i++) {
      if (NUMBERED[i] == cmdId) {
        return i;
      }
    }
    return -1;
  }
}
