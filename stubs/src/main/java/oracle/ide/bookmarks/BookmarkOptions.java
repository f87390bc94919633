/* Stand-in for the IDE platform's general BookmarkOptions: whether bookmarks are dropped on exit. */
package oracle.ide.bookmarks;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;

public final class BookmarkOptions extends HashStructureAdapter {
  private static final String KEY = "BookmarkOptions";

  private BookmarkOptions(HashStructure h) {
    super(h);
  }

  public static BookmarkOptions getInstance(PropertyStorage storage) {
    return new BookmarkOptions(findOrCreate(storage, KEY));
  }

  public boolean getDiscardOnExit() {
    return _hash.getBoolean("discardOnExit", false);
  }

  public void setDiscardOnExit(boolean b) {
    _hash.putBoolean("discardOnExit", b);
  }
}
