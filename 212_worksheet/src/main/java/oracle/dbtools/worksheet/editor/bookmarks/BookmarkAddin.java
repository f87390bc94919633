/*
 * On initialization, this addin restores the worksheet bookmarks saved in the preferences into the
 * IDE bookmark manager. It then starts the tracker that draws them in worksheet gutters and
 * registers a shutdown hook that writes them back. The static relabel helper rewrites the URL of
 * every URL bookmark that points at a given old URL.
 */
package oracle.dbtools.worksheet.editor.bookmarks;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;

import oracle.ide.Addin;
import oracle.ide.bookmarks.Bookmark;
import oracle.ide.bookmarks.BookmarkManager;
import oracle.ide.bookmarks.URLBookmark;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.config.Preferences;

/**
 *  Addin installing the bookmarks feature for worksheets.
 */
public class BookmarkAddin implements Addin
{
	public BookmarkAddin()
	{
	}

	/** {@inheritDoc Addin#initialize} */
	public void initialize()
	{
	    // Loading runs before BookmarkTracker.initialize, so these additions happen before the
	    // tracker's bookmark listener is registered. Worksheets opened afterwards still get their
	    // icons through the tracker's editor-opened handler.
	    loadBookmarks();
	    // start bookmark tracker that will handle bookmark updates shown in the editor
	    BookmarkTracker.initialize();
	    ExitCommand.addShutdownHook(new ShutdownHook()
	    {
	        public boolean canShutdown()
	        {
	            // The hook never vetoes shutdown; it only saves.
	            return true;
	        }
	        public void shutdown()
	        {
	            saveBookmarks();
	        }
	     });
	}

	private void loadBookmarks()
	{
	    final BookmarkOptions options = BookmarkOptions.getInstance(Preferences.getPreferences());
	    options.extractPersistedBookmarks();
	}

	private void saveBookmarks()
	{
	    final BookmarkOptions worksheetOptions = BookmarkOptions.getInstance(Preferences.getPreferences());
	    final oracle.ide.bookmarks.BookmarkOptions    options = oracle.ide.bookmarks.BookmarkOptions.getInstance(Preferences.getPreferences());
	    // If the IDE's general bookmark option says to discard on exit, an empty list is stored,
	    // which overwrites any earlier saved worksheet bookmarks. Otherwise every manager bookmark
	    // is passed in, and setPersistedBookmarks keeps only the WorksheetBookmark ones.
	    worksheetOptions.setPersistedBookmarks(options.getDiscardOnExit()
	       ? Collections.<Bookmark>emptyList()
	       : (Collection<Bookmark>) (Collection) BookmarkManager.getBookmarkManager().getAllBookmarks());
	}

	/**
	 * Relabel all URL bookmarks having oldURL to newURL.
	 */
	public static void relabel(final URL oldURL, final URL newURL)
	{
	    for (final Bookmark b : (Collection<Bookmark>) (Collection) BookmarkManager.getBookmarkManager().getAllBookmarks())
	    {
	        if (b instanceof URLBookmark)
	        {
	            URLBookmark      wb     = (URLBookmark)b;
	            URL              oldurl = wb.getURL();
	            // Matching uses URL equality, and every matching bookmark is updated, not just the
	            // first.
	            if (oldurl.equals(oldURL))
	            {
	                wb.setURL(newURL);
	            }
	        }
	    }
	}
}
