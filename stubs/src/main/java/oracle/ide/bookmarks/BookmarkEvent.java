/* Stand-in for the IDE platform's BookmarkEvent: a bookmark added, removed or updated. */
package oracle.ide.bookmarks;

public class BookmarkEvent {
  public enum Type { ADDITION, REMOVAL, UPDATE }

  private final Type type;
  private final Bookmark bookmark;

  public BookmarkEvent(Type type, Bookmark bookmark) {
    this.type = type;
    this.bookmark = bookmark;
  }

  public Type getType() { return type; }
  public Bookmark getBookmark() { return bookmark; }
}
