/*
 * Stores CodeEditor bookmarks in the IDE preferences as a list of url/line entries under the
 * CodeEditorBookmarkOptions node. getInstance wraps the node returned by findOrCreate.
 * getPersistedBookmarks builds new CodeEditorBookmark objects from that list, and
 * setPersistedBookmarks replaces the whole list. Only the URL and line are written; bookmark
 * numbers and descriptions are not.
 */
package oracle.ide.ceditor.bookmarks;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.ide.bookmarks.Bookmark;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.util.Copyable;

final class BookmarkOptions extends HashStructureAdapter implements Copyable {

    /** 
     * Key under which these options are stored in the preferences.
     */
    public static final String KEY_SETTINGS = "CodeEditorBookmarkOptions";
    private static final String PERSISTED_BOOKMARKS =  "persistedBookmarks";
    private static final String PROPERTY_URL = "url";
    private static final String PROPERTY_LINE = "line";
    
    
    public BookmarkOptions() {
        this(HashStructure.newInstance());
    }
    
    private BookmarkOptions(HashStructure hash) {
        super(hash);
    }
    
    public static BookmarkOptions getInstance(PropertyStorage prefs) {
        return new BookmarkOptions(findOrCreate(prefs, KEY_SETTINGS));
    }
    
    public Collection<Bookmark> getPersistedBookmarks() {
        ListStructure list = _hash.getListStructure(PERSISTED_BOOKMARKS);
        // When no list has been saved yet, the result is an empty collection rather than null.
        if (list == null) {
            return Collections.emptyList();
        }
        Collection<Bookmark> bookmarks = new ArrayList<Bookmark>();
        for (Object o : list.toArray()) {
            // Each entry is cast to HashStructure, which matches what setPersistedBookmarks
            // writes.
            HashStructure objectHash = (HashStructure) o;
            URL url = objectHash.getURL(PROPERTY_URL);
            int line = objectHash.getInt(PROPERTY_LINE);
            CodeEditorBookmark bookmark = new CodeEditorBookmark(url, line);
            bookmarks.add(bookmark);
        }
        return bookmarks;
    }
    
    public void setPersistedBookmarks(Collection<Bookmark> bookmarks) {
        // A new list replaces the old one on every call, so bookmarks absent from the argument are
        // dropped and bookmarks that are not CodeEditorBookmarks are skipped.
        ListStructure list = ListStructure.newInstance();
        for (Bookmark bookmark : bookmarks) {
            if (bookmark instanceof CodeEditorBookmark) {
                HashStructure objectHash = HashStructure.newInstance();
                objectHash.putURL(PROPERTY_URL, ((CodeEditorBookmark) bookmark).getURL());
                objectHash.putInt(PROPERTY_LINE, ((CodeEditorBookmark) bookmark).getLine());
                list.add(objectHash);
            }
        }
        _hash.putListStructure(PERSISTED_BOOKMARKS, list);
    }
}
