/* Stand-in for the IDE platform's BookmarkManager: the user's bookmarks, each optionally numbered
   1-9, and the listeners told of changes. */
package oracle.ide.bookmarks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookmarkManager {
  private static final BookmarkManager INSTANCE = new BookmarkManager();
  private final Map<Bookmark, Integer> bookmarks = new LinkedHashMap<>();
  private final List<BookmarkListener> listeners = new ArrayList<>();

  public static BookmarkManager getBookmarkManager() {
    return INSTANCE;
  }

  public void addBookmark(Bookmark b) {
    if (!bookmarks.containsKey(b)) {
      bookmarks.put(b, -1);
      fireBookmarkEvent(new BookmarkEvent(BookmarkEvent.Type.ADDITION, b));
    }
  }

  public void removeBookmark(Bookmark b) {
    if (bookmarks.remove(b) != null) {
      fireBookmarkEvent(new BookmarkEvent(BookmarkEvent.Type.REMOVAL, b));
    }
  }

  public Collection<Bookmark> getAllBookmarks() {
    return new ArrayList<>(bookmarks.keySet());
  }

  /** The bookmark's number, or -1 when it has none. */
  public int getBookmarkNumber(Bookmark b) {
    Integer n = bookmarks.get(b);
    return n == null ? -1 : n;
  }

  /** Gives the bookmark a number, taking it from any other bookmark that had it. */
  public void setBookmarkNumber(Bookmark b, int number) {
    for (Map.Entry<Bookmark, Integer> e : bookmarks.entrySet()) {
      if (e.getValue() == number && e.getKey() != b) {
        e.setValue(-1);
        fireBookmarkEvent(new BookmarkEvent(BookmarkEvent.Type.UPDATE, e.getKey()));
      }
    }
    bookmarks.put(b, number);
    fireBookmarkEvent(new BookmarkEvent(BookmarkEvent.Type.UPDATE, b));
  }

  public void addBookmarkListener(BookmarkListener l) { listeners.add(l); }
  public void removeBookmarkListener(BookmarkListener l) { listeners.remove(l); }

  public void fireBookmarkEvent(BookmarkEvent e) {
    for (BookmarkListener l : new ArrayList<>(listeners)) {
      l.bookmarksChanged(e);
    }
  }
}
