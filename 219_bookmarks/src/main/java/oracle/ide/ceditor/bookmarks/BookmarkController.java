/*
 * Handles the plain and numbered toggle-bookmark commands by adding or removing a
 * CodeEditorBookmark, either on the caret line of a code editor or on the line picked in its
 * gutter. handleEvent works out the URL and line. toggleBookmark then looks in the BookmarkManager
 * for a bookmark at that spot and chooses between removing it, creating it and assigning its
 * number. update enables the action only when the view is a CodeEditor or a gutter view.
 */
package oracle.ide.ceditor.bookmarks;

import java.net.URL;
import java.util.Collection;

import oracle.ide.Context;
import oracle.ide.bookmarks.Bookmark;
import oracle.ide.bookmarks.BookmarkConstants;
import oracle.ide.bookmarks.BookmarkManager;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.ceditor.CodeEditorGutter;
import oracle.ide.ceditor.CodeEditorGutterView;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.view.View;

/**
 * Handles the bookmark commands that mark lines.
 */
public final class BookmarkController implements Controller {
    
    public boolean handleEvent(IdeAction action, Context context) {
        final int number = 
            BookmarkConstants.getCmdIDToggleBookmarkNumber(action.getCommandId()); 
        // The code treats -1 as "no number". A command that is neither the plain toggle nor a
        // numbered toggle returns false, leaving it to other controllers.
        if (action.getCommandId() != BookmarkConstants.TOGGLE_BOOKMARK_CMD_ID &&
            number == -1) {
            return false;
        }
        View view = context.getView();
        if (view instanceof CodeEditor) {
            final URL url = context.getNode().getURL();
            int line = ((CodeEditor) view).getCaretLine();
            toggleBookmark(url, line, number);
            // Gives focus back to the editor after the toggle; the gutter path below does not do
            // this.
            view.activate();
            return true;
        }
        if (view instanceof CodeEditorGutterView) {
            final URL url = context.getNode().getURL();
            int line = CodeEditorGutter.getLineForContext(context);
            toggleBookmark(url, line, number);
            return true;
        }
        return false;
    }

    public boolean update(IdeAction action, Context context) {
        final int commandID = action.getCommandId();
        final int number = 
            BookmarkConstants.getCmdIDToggleBookmarkNumber(action.getCommandId()); 
        if (commandID != BookmarkConstants.TOGGLE_BOOKMARK_CMD_ID && number == -1) {
            return false;
        }
        CodeEditor codeEditor = null;
        View view = context.getView();
        if (view != null) {
            if (view instanceof CodeEditor) {
                codeEditor = (CodeEditor) view;
            } else if (view instanceof CodeEditorGutterView) {
                codeEditor = (CodeEditor) view.owner();
            }
        }
        action.setEnabled(codeEditor != null);
        return true;
    }
        
    /**
     * Scans every bookmark and returns the first CodeEditorBookmark with the same line and an
     * equal URL, or null if none matches.
     */
    private CodeEditorBookmark getBookmark(URL url, int line) {
        Collection<Bookmark> bookmarks = 
            BookmarkManager.getBookmarkManager().getAllBookmarks();
        for (Bookmark bookmark : bookmarks) {
            if (bookmark instanceof CodeEditorBookmark) {
                CodeEditorBookmark codeEditorBookmark = 
                    (CodeEditorBookmark) bookmark;
                if (codeEditorBookmark.getLine() == line && 
                    codeEditorBookmark.getURL().equals(url)) {
                    return codeEditorBookmark;
                }
            }
        }
        return null;
    }
        
    private void toggleBookmark(URL url, int line, int number) {
        BookmarkManager bookmarkManager = 
            BookmarkManager.getBookmarkManager();
        CodeEditorBookmark bookmark = getBookmark(url, line);
        int existingNumber = (bookmark == null) ? -1 : 
            bookmarkManager.getBookmarkNumber(bookmark);
        // A bookmark is removed when one exists and either the plain toggle was used or it already
        // has the requested number. For example, toggling number 3 on a line bookmarked as 3
        // clears it, while toggling number 5 on that line keeps it and renumbers it below.
        if ((bookmark != null) && 
            (number == -1 || existingNumber == number)) {
            bookmarkManager.removeBookmark(bookmark);
            bookmark = null;
        } else {
            if (bookmark == null) {
                bookmark = new CodeEditorBookmark(url, line);
                bookmarkManager.addBookmark(bookmark);
            }
        }
        // The number is set only after addBookmark, so the manager already holds the bookmark; a
        // removed bookmark is null here and is never renumbered.
        if (bookmark != null && number != -1) {
            bookmarkManager.setBookmarkNumber(bookmark, number);
        }
    }
}
