/*
 * Sets up CodeEditor bookmarks at startup. initialize first copies the persisted bookmarks into
 * the shared BookmarkManager, then starts the gutter tracker and the description updater. It also
 * registers a shutdown hook that writes the manager's bookmarks back to the preferences. The
 * restored bookmarks are added before BookmarkTracker registers its listener.
 */
package oracle.ide.ceditor.bookmarks;

import java.util.Collection;
import java.util.Collections;

import oracle.ide.Addin;
import oracle.ide.bookmarks.Bookmark;
import oracle.ide.bookmarks.BookmarkManager;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.config.Preferences;

/**
 * Kicks off the CodeEditor-specific bookmark facilities.
 */
final class BookmarkAddin implements Addin {

    public void initialize() {
        loadBookmarks();
        BookmarkTracker.initialize();
        new BookmarkDescriptionUpdater();
        // The hook never vetoes exit; its only work at shutdown is saving.
        ExitCommand.addShutdownHook(new ShutdownHook() {
            public boolean canShutdown() {
                return true;
            }
            public void shutdown() {
                saveBookmarks();
            }
        });
    }
    
    private void loadBookmarks() {
        BookmarkOptions codeEditorOptions = 
            BookmarkOptions.getInstance(Preferences.getPreferences());
        for (Bookmark bookmark : codeEditorOptions.getPersistedBookmarks()) {
            BookmarkManager.getBookmarkManager().addBookmark(bookmark);
        }
    }
    
    private void saveBookmarks() {
        oracle.ide.bookmarks.BookmarkOptions generalOptions = 
            oracle.ide.bookmarks.BookmarkOptions.getInstance(Preferences.getPreferences());
        BookmarkOptions codeEditorOptions = 
            BookmarkOptions.getInstance(Preferences.getPreferences());
        // Starts empty so that, when discard-on-exit is set, an empty list overwrites what was
        // persisted and no bookmarks come back on the next load.
        Collection<Bookmark> bookmarks = Collections.emptyList();
        if (!generalOptions.getDiscardOnExit()) {
            bookmarks = BookmarkManager.getBookmarkManager().getAllBookmarks();
        }
        codeEditorOptions.setPersistedBookmarks(bookmarks);
    }
}
