/*
 * Keeps worksheet gutter icons in step with the bookmark manager, using only static state.
 * initialize registers, once, a bookmark listener that sends additions, removals and updates to
 * helpers acting on every open worksheet for the bookmark's URL. It also registers an editor
 * listener that draws existing bookmarks when a worksheet opens. Icons live in a lazily created
 * "bookmark-category" gutter column whose marks carry their bookmark as user data. GutterColumnL
 * uses that link to write moved lines back into the bookmark and to delete the bookmark when its
 * mark is removed or clicked.
 */
package oracle.dbtools.worksheet.editor.bookmarks;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.ide.bookmarks.Bookmark;
import oracle.ide.bookmarks.BookmarkConstants;
import oracle.ide.bookmarks.BookmarkEvent;
import oracle.ide.bookmarks.BookmarkIcons;
import oracle.ide.bookmarks.BookmarkListener;
import oracle.ide.bookmarks.BookmarkManager;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;
import oracle.ide.editor.EditorManager;
import oracle.javatools.editor.gutter.GutterColumn;
import oracle.javatools.editor.gutter.GutterColumnListener;
import oracle.javatools.editor.gutter.GutterMark;
import oracle.javatools.editor.gutter.LineGutterPlugin;

/**
 *   Class responsible for updating the bookmark icons in gutter.
 */
public class BookmarkTracker
{
    
    
    private BookmarkTracker()
    {
    }

    /**
     * Guard flag that makes repeated initialize calls return early, so the listeners are
     * registered only once.
     */
    private static boolean                                       isInitialized = false;
    /**
     * One listener instance is shared by every bookmark gutter column this class creates.
     */
    private static BookmarkTracker.GutterColumnL gutterColumnL = new BookmarkTracker.GutterColumnL();

    public static void initialize()
    {
        if (isInitialized)
        {
            return;
        }
        isInitialized = true;
        BookmarkManager.getBookmarkManager().addBookmarkListener(new BookmarkTracker.BookmarkL());
        EditorManager.getEditorManager().addEditorListener(new EditorListener()
        {
            public void editorActivated(Editor editor)
            {
            }
            public void editorDeactivated(Editor editor)
            {
            }
            public void editorOpened(Editor editor)
            {
                if (!(editor instanceof Worksheet))
                {
                    return;
                }
                URL node = editor.getContext().getNode().getURL();
                // Draws every WorksheetBookmark already in the manager whose URL equals the opened
                // worksheet's node URL.
                for (Bookmark b : (Collection<Bookmark>) (Collection) BookmarkManager.getBookmarkManager().getAllBookmarks())
                {
                    if (!(b instanceof WorksheetBookmark))
                    {
                        continue;
                    }
                    WorksheetBookmark bm = (WorksheetBookmark)b;
                    // Bookmarks without a URL are skipped so that equals is never called on null.
                    if (bm == null || bm.getURL() == null)
                    {
                        continue;
                    }
                    if (bm.getURL().equals(node))
                    {
                        addBookmark((WorksheetBookmark)b, (Worksheet)editor);
                    }
                }
            }
            public void editorClosed(Editor editor)
            {
            }
        });
    }
    
    /**
     * Several open worksheets can show the same URL; the icon is drawn in each of them.
     */
    private static void bookmarkAdded(WorksheetBookmark b)
    {
        for (Worksheet s : getOpenEditors(b))
        {
            addBookmark(b, s);
        }
    }

    /** Add bookmark icon to gutter for worksheet */
    private static void addBookmark(WorksheetBookmark b, Worksheet s)
    {
        int    num;
        num = BookmarkManager.getBookmarkManager().getBookmarkNumber(b);
        // The gutter column is created here if it does not exist yet. The icon is chosen from the
        // bookmark's current number.
        GutterMark gm = getGutterColumn(s,true).addGutterMark(b.getLine(), BookmarkIcons.getIcon(num),
                                                              BookmarkConstants.BOOKMARK_STYLE,2000,5);
        // If no mark was returned, no bookmark is attached and the method stops.
        if(gm == null)
        {
        	return;
        }
        // This user data is the only link from a mark back to its bookmark; GutterColumnL depends
        // on it.
        gm.setUserData(b);
    }
    
    private static void bookmarkRemoved(WorksheetBookmark b)
    {
        for (Worksheet s : getOpenEditors(b))
        {
            GutterColumn gt = getGutterColumn(s,false);
            // If a worksheet has no bookmark column, nothing was drawn there, so it is skipped
            // rather than given a new column.
            if (gt == null) continue;
            // Marks are found by line, not by user data, so every mark on that line in the column
            // is removed.
            GutterMark[] m = gt.lookupGutterMarks(b.getLine());
            for (GutterMark g: m)
            {
                gt.removeGutterMark(g);
            }
        }
    }

    private static void bookmarkUpdated(WorksheetBookmark b)
    {
        for (Worksheet s : getOpenEditors(b))
        {
            GutterColumn gt = getGutterColumn(s,false);
            if (gt == null) continue;
            // The icon is taken from the bookmark's current number, and every mark on the
            // bookmark's line gets it.
            Icon      icon = BookmarkIcons.getIcon(BookmarkManager.getBookmarkManager().getBookmarkNumber(b));
            GutterMark[] m = gt.lookupGutterMarks(b.getLine());
            for (GutterMark g: m)
            {
                g.setIcon(icon);
            }
        }
    }

    /** Return the open worksheets for URL of b */
    private static List<Worksheet> getOpenEditors(WorksheetBookmark b)
    {
        // An editor counts as open for a bookmark only if it is a Worksheet and its node URL
        // equals the bookmark's URL.
        List<Editor> editors = (List<Editor>) (List) EditorManager.getEditorManager().getAllEditors();
        List<Worksheet> li = new ArrayList<Worksheet>();
        for (Editor e : editors)
        {
            if (!(e instanceof Worksheet)) continue;
            if (e.getContext().getNode().getURL().equals(b.getURL()))
            {
                li.add((Worksheet)e);
            }
        }
        return li;
    }

    private static class GutterColumnL implements GutterColumnListener
    {
        /** Update internal position of gutter mark in bookmarks */
        public void markMoved(GutterMark mark, int fromCaretOffset, int toCaretOffset)
        {
            // The value passed as toCaretOffset becomes the bookmark's line, so the bookmark
            // follows its mark.
            if (mark.getUserData() instanceof WorksheetBookmark)
            {
                ((WorksheetBookmark)mark.getUserData()).setLine(toCaretOffset);
            }
        }

        public void markRemoved(GutterMark mark, int startCaretOffset)
        {
            if(mark.getUserData() instanceof WorksheetBookmark)
            {
            	// When a gutter mark goes away, the bookmark is removed from the manager as well.
            	BookmarkManager.getBookmarkManager().removeBookmark((WorksheetBookmark)mark.getUserData());
            }
        }

        public void markClicked(GutterMark mark, int caretOffset, MouseEvent e)
        {
            // The cast relies on addBookmark having set a Bookmark as the mark's user data.
            // Clicking a mark deletes its bookmark.
            Bookmark b = (Bookmark)mark.getUserData();
            BookmarkManager.getBookmarkManager().removeBookmark(b);
        }

        public String getMarkToolTip(GutterMark mark, MouseEvent e)
        {
            // The tooltip is the bookmark's own description.
            return ((Bookmark)mark.getUserData()).getDescription();
        }
    }

    private static class BookmarkL implements BookmarkListener
    {
        public BookmarkL()
        {
        }

        public void bookmarksChanged(BookmarkEvent e)
        {
             // Events for bookmarks that are not worksheet bookmarks are ignored.
             if (!(e.getBookmark() instanceof WorksheetBookmark))
                 return;
             WorksheetBookmark b = (WorksheetBookmark)e.getBookmark();
             // Any event type other than these three does nothing.
             switch (e.getType())
             {
                 case ADDITION:
                     bookmarkAdded(b);
                     break;
                    case REMOVAL:
                     bookmarkRemoved(b);
                     break;
                    case UPDATE:
                      bookmarkUpdated(b);
                      break;
             }
        }
    }

    /**
    *
    *   Get the bookmark gutter column of the worksheet, optionally creating it
    *
    **/
    private static GutterColumn getGutterColumn(Worksheet source, boolean create)
    {
    	LineGutterPlugin gutter = source.getGutter();
    	// The same fixed column id is used for lookup and creation. When create is false and the
    	// column is missing, null is returned and the callers skip that worksheet.
    	GutterColumn myGutterColumn = gutter.lookupGutterColumn("bookmark-category");
    	if(myGutterColumn==null){
    		if (create) myGutterColumn = gutter.createGutterColumn("bookmark-category", gutterColumnL);
    		
    	}
        return myGutterColumn;
    }
}
