/* Stand-in for the IDE platform's BookmarkListener. */
package oracle.ide.bookmarks;

public interface BookmarkListener {
  void bookmarksChanged(BookmarkEvent e);
}
