/*
 * Mirrors CodeEditorBookmarks as marks in a "bookmark-category" gutter column of each CodeEditor
 * that shows the bookmark's file, and feeds gutter changes back into the bookmarks.
 * BookmarkManager events drive one direction: ADDITION places marks, REMOVAL deletes the marks on
 * the bookmark's line, and UPDATE swaps icons to match the bookmark number. Opening an editor
 * places marks for the existing bookmarks of its URL. In the other direction, GutterColumnL moves
 * a bookmark's line when its mark moves and removes the bookmark when its mark is removed or
 * clicked, which in turn causes a REMOVAL event.
 */
package oracle.ide.ceditor.bookmarks;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import oracle.ide.bookmarks.Bookmark;
import oracle.ide.bookmarks.BookmarkConstants;
import oracle.ide.bookmarks.BookmarkEvent;
import oracle.ide.bookmarks.BookmarkIcons;
import oracle.ide.bookmarks.BookmarkListener;
import oracle.ide.bookmarks.BookmarkManager;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;
import oracle.ide.editor.EditorManager;
import oracle.javatools.editor.gutter.GutterColumn;
import oracle.javatools.editor.gutter.GutterColumnListener;
import oracle.javatools.editor.gutter.GutterMark;

/**
 * Keeps bookmarks and the gutter areas of CodeEditors in sync. 
 */
final class BookmarkTracker {
    
    /**
     * One listener is shared by the columns of all editors; it reaches each bookmark through the
     * mark's user data.
     */
    private static GutterColumnL gutterColumnL = new GutterColumnL();
    
    private BookmarkTracker() {
    }
    
    /**
     * Each call registers new listeners, so calling this more than once would place duplicate
     * marks.
     */
    static void initialize() {
        BookmarkManager.getBookmarkManager().addBookmarkListener(new BookmarkL());
        EditorManager.getEditorManager().addEditorListener(new EditorListener() {
            public void editorActivated(Editor editor) {
            }   
            public void editorDeactivated(Editor editor) {
            }
            public void editorClosed(Editor editor) {
            }
            public void editorOpened(Editor editor) {                
                if (!(editor instanceof CodeEditor))
                    return;
                // bookmarks are associated with a URL while the gutter marks are associated with a 
                // code editor. need to link the two when an editor gets opened
                URL editorURL = editor.getContext().getNode().getURL();
                for (Bookmark bookmark: BookmarkManager.getBookmarkManager().getAllBookmarks()) {
                    if (!(bookmark instanceof CodeEditorBookmark)) 
                        continue;
                    CodeEditorBookmark codeEditorBookmark = (CodeEditorBookmark) bookmark;
                    if (codeEditorBookmark != null &&
                            codeEditorBookmark.getURL() != null &&
                            codeEditorBookmark.getURL().equals(editorURL)) {
                        addBookmark(codeEditorBookmark,(CodeEditor) editor);
                    }
                }
            }
        });
    }
    
    private static void bookmarkAdded(CodeEditorBookmark bookmark) {
        for (CodeEditor editor : getOpenEditors(bookmark)) {
            addBookmark(bookmark, editor);
        }
    }

    private static void addBookmark(CodeEditorBookmark bookmark,
                                    CodeEditor editor) {
        // The icon is chosen from the bookmark's current number, and the column is created on
        // first use.
        int number = BookmarkManager.getBookmarkManager().getBookmarkNumber(bookmark);
        GutterColumn col = getGutterColumn(editor, true);
        GutterMark mark = col.addGutterMark(bookmark.getLine(), BookmarkIcons.getIcon(number),
                                            BookmarkConstants.BOOKMARK_STYLE,
                                            2000, 5);
        // A null mark means the gutter did not add one; in that case no user data or description
        // is set.
        if (mark == null) {
            return;
        }
        // Storing the bookmark as user data is what lets GutterColumnL map gutter events back to
        // the bookmark.
        mark.setUserData(bookmark);
        // Gives a newly shown bookmark its description, using the editor's focused pane.
        BookmarkDescriptionUpdater.updateDescription(editor.getFocusedEditorPane().getDocument(), 
                                        bookmark);
    }

    /**
     * Removes every mark on the bookmark's line in the column, not only this bookmark's mark.
     * Editors without a column are skipped, and no column is created.
     */
    private static void bookmarkRemoved(CodeEditorBookmark bookmark) {
        for (CodeEditor editor : getOpenEditors(bookmark)) {
            GutterColumn col = getGutterColumn(editor, false);
            if (col == null) {
                continue;
            }
            for (GutterMark mark : col.lookupGutterMarks(bookmark.getLine())) {
                col.removeGutterMark(mark);  
            }
        }
    }

    /**
     * Resets the icon of every mark on the bookmark's line to the icon for the bookmark's current
     * number.
     */
    private static void bookmarkUpdated(CodeEditorBookmark bookmark) {
        for (CodeEditor editor : getOpenEditors(bookmark)) {
            GutterColumn col = getGutterColumn(editor, false);
            if (col == null) {
                continue;
            }
            int number = BookmarkManager.getBookmarkManager().getBookmarkNumber(bookmark);
            Icon icon = BookmarkIcons.getIcon(number);
            for (GutterMark mark : col.lookupGutterMarks(bookmark.getLine())) {
                mark.setIcon(icon);
            }
        }
    }
    
    /**
     * Matches editors by an equal node URL, so several editors on one file all get marks.
     */
    private static List<CodeEditor> getOpenEditors(CodeEditorBookmark bookmark) {
        List<CodeEditor> editors = new ArrayList<CodeEditor>();
        for (Editor editor : EditorManager.getEditorManager().getAllEditors()) {
            if (editor instanceof CodeEditor &&
                editor.getContext().getNode().getURL()
                    .equals(bookmark.getURL())) {
                editors.add((CodeEditor)editor);
            }
        }
        return editors;
    }
    
    /**
     * With create false, a missing column stays null. addBookmark passes true, so the first
     * bookmark in an editor creates the column with the shared listener.
     */
    private static GutterColumn getGutterColumn(CodeEditor editor, boolean create) {
        GutterColumn gutterColumn = 
            editor.getGutter().lookupGutterColumn("bookmark-category");
        if (gutterColumn == null) {
            if (create) {
                gutterColumn =
                        editor.getGutter().createGutterColumn("bookmark-category",
                                                              gutterColumnL);
            }
        }
        return gutterColumn;
    }
    
    /**
     * Handles events only for CodeEditorBookmarks, by event type; other bookmark kinds are
     * ignored.
     */
    private static class BookmarkL implements BookmarkListener {
        public void bookmarksChanged(BookmarkEvent bookmarkEvent) {
            Bookmark bookmark = bookmarkEvent.getBookmark();
            if (bookmark instanceof CodeEditorBookmark) {
                CodeEditorBookmark codeEditorBookmark = 
                    (CodeEditorBookmark) bookmark;
                switch (bookmarkEvent.getType()) {
                case REMOVAL:
                    bookmarkRemoved(codeEditorBookmark);
                    break;
                case ADDITION:
                    bookmarkAdded(codeEditorBookmark);
                    break;
                case UPDATE:
                    bookmarkUpdated(codeEditorBookmark);
                    break;
                }
            }
        }
    }

    private static class GutterColumnL implements GutterColumnListener {
        
        /**
         * Keeps the bookmark's line in step with its mark, so later line lookups, saving and
         * redescribing use the moved line.
         */
        public void markMoved(GutterMark gutterMark, int oldLine, int newLine) {
            if (gutterMark.getUserData() instanceof CodeEditorBookmark) {
                ((CodeEditorBookmark) gutterMark.getUserData()).setLine(newLine);
            }
        }

        /**
         * When the gutter reports a mark removed, its bookmark is removed from the manager too.
         */
        public void markRemoved(GutterMark gutterMark, int deletedLine) {
            if (gutterMark.getUserData() instanceof CodeEditorBookmark) {
                BookmarkManager.getBookmarkManager().removeBookmark((CodeEditorBookmark)
                                                                            gutterMark.getUserData());
            }
        }

        /**
         * Clicking a mark deletes its bookmark; the cast assumes the mark's user data is a
         * Bookmark.
         */
        public void markClicked(GutterMark gutterMark, int clickedLine,
                                MouseEvent event) {
            Bookmark bookmark = (Bookmark) gutterMark.getUserData();
            BookmarkManager.getBookmarkManager().removeBookmark(bookmark);
        }
        
        /**
         * The tooltip wraps the bookmark's description in the localized TOOLTIP_FORMAT pattern.
         */
        public String getMarkToolTip(GutterMark mark, MouseEvent event) {
            Bookmark bookmark = (Bookmark)mark.getUserData(); 
            final String tip = Bookmarks.format("TOOLTIP_FORMAT",bookmark.getDescription());
            return tip;
        }
    }
}
