/*
 * Stores worksheet bookmarks in the preferences as a list of hash entries, each holding a URL, a
 * line and an ordinal, under the KEY_SETTINGS node. getInstance wraps the structure returned by
 * findOrCreate, so each call yields a new adapter over the same stored data.
 * extractPersistedBookmarks both returns the bookmarks and registers them with the manager, while
 * setPersistedBookmarks replaces the whole stored list.
 */
package oracle.dbtools.worksheet.editor.bookmarks;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.ide.bookmarks.Bookmark;
import oracle.ide.bookmarks.BookmarkManager;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.util.Copyable;

/**
 * This class stores and extracts the worksheet bookmarks persisted in the preferences.
 */
final class BookmarkOptions extends HashStructureAdapter implements Copyable
{

	    public BookmarkOptions()
	    {
	        this(HashStructure.newInstance());
	    }

	    private BookmarkOptions(HashStructure hash)
	    {
	        super(hash);
	    }

	    /**
	     * Returns the settings instance associated with the specified config object.
	     *
	     * @param  config  The repository or configuration object.
	     * @return         the bookmark options for the config object.
	     */
	    public static BookmarkOptions getInstance(PropertyStorage config)
	    {
	        // A new adapter is made on every call; all state lives in the underlying hash
	        // structure.
	        return (new BookmarkOptions(findOrCreate(config, KEY_SETTINGS)));
	    }

	    public Collection<Bookmark> extractPersistedBookmarks()
	    {
	        // When nothing has been saved, an empty list is returned and the manager is left
	        // untouched.
	        ListStructure bookmarks = _hash.getListStructure(PERSISTED_BOOKMARKS);
	        if (bookmarks == null)
	        {
	            return Collections.emptyList();
	        }
	        else
	        {
	            Collection<Bookmark> result = new ArrayList<Bookmark>();
	            for (Object bookmark : bookmarks.toArray())
	            {
	                // Each element is expected to be a hash entry in the shape written by
	                // setPersistedBookmarks.
	                HashStructure h             = (HashStructure) bookmark;
	                URL           url           = h.getURL(PROPERTY_URL);
	                int           line          = h.getInt(PROPERTY_LINE);
	                int           bookmarkOrder = h.getInt(PROPERTY_ORDINAL);
	                WorksheetBookmark           b             = new WorksheetBookmark(url, line);
	                result.add(b);
	                // The bookmark is registered before its number is set. Only a positive ordinal
	                // is reapplied: ordinal 3 gives number 3, while 0 or -1 leaves the bookmark
	                // unnumbered.
	                BookmarkManager.getBookmarkManager().addBookmark(b);
	                if (0 < bookmarkOrder)
	                {
	                    BookmarkManager.getBookmarkManager().setBookmarkNumber(b, bookmarkOrder);
	                }
	            }
	            return result;
	        }
	    }

	    /**
	     * Bookmarks that are not WorksheetBookmarks are skipped. Because the stored list is
	     * replaced outright, an empty collection clears every saved entry.
	     */
	    public void setPersistedBookmarks(Collection<Bookmark> bookmarks)
	    {
	        ListStructure result = ListStructure.newInstance();
	        for (Bookmark bookmark : bookmarks)
	        {
	            if (bookmark instanceof WorksheetBookmark)
	            {
	                // The manager's number is stored as-is, even for unnumbered bookmarks; on load
	                // only positive values are turned back into numbers.
	                int           bookmarkOrder = BookmarkManager.getBookmarkManager().getBookmarkNumber(bookmark);
	                HashStructure h             = HashStructure.newInstance();
	                h.putURL(PROPERTY_URL, ((WorksheetBookmark)bookmark).getURL());
	                h.putInt(PROPERTY_LINE, ((WorksheetBookmark)bookmark).getLine());
	                h.putInt(PROPERTY_ORDINAL, bookmarkOrder);
	                result.add(h);
	            }
	        }
	        _hash.putListStructure(PERSISTED_BOOKMARKS, result);
	    }

	    /**
	     * The preferences hierarchy identifier under which individual bookmark options are saved.
	     */
	    public static final String KEY_SETTINGS          = "WorksheetBookmarkOptions";
	    private static final String PERSISTED_BOOKMARKS = "persistedWorksheetBookmarks";
	    private static final String PROPERTY_URL        = "url";
	    private static final String PROPERTY_LINE       = "line";
	    private static final String PROPERTY_ORDINAL    = "ordinal";
}
