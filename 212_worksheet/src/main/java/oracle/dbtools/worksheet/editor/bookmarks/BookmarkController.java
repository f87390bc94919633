/*
 * Handles the "toggle bookmark" and numbered "toggle bookmark" commands for worksheets.
 * handleEvent takes the target line from the caret of a worksheet view or from a gutter context.
 * toggleBookmark then scans the manager for a WorksheetBookmark at that URL and line, and removes,
 * adds or renumbers it. update enables the action only when the view is a worksheet or a gutter
 * owned by one, and declines other commands and plain code editors.
 */
package oracle.dbtools.worksheet.editor.bookmarks;

import java.net.URL;
import java.util.Collection;

import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.dbtools.worksheet.editor.WorksheetGUI;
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
 * Controller implementation for toggling bookmarks in worksheets.
 */
public final class BookmarkController implements Controller
{
    /** {@inheritDoc Controller#handleEvent} */
    public boolean handleEvent(final IdeAction ideAction, final Context context)
    {
        // Check whether this is the "toggle bookmark" command or "toggle bookmark with
        // number" command.  In the latter case, the number is embedded in the command
        // ID.
        int bookmarkNum;
        // A value of -1 means the command is not a numbered toggle. Any other value is the
        // requested bookmark number.
        bookmarkNum = BookmarkConstants.getCmdIDToggleBookmarkNumber(ideAction.getCommandId());
        if ((ideAction.getCommandId() == BookmarkConstants.TOGGLE_BOOKMARK_CMD_ID)
            ||
            (bookmarkNum != -1))
        {
            final View view = context.getView();
            if (view instanceof Worksheet)
            {
                URL node = context.getNode().getURL();
                // Bookmark lines are kept one higher than the pane's line index, which is why 1 is
                // added below. gotoBookmark subtracts it again.
                int text = ((WorksheetGUI)(((Worksheet)view).getGUI())).getEditorPane().getCaretPosition();
                int line = ((WorksheetGUI)(((Worksheet)view).getGUI())).getEditorPane().getLineFromOffset(text);
                toggleBookmark(node,line + 1,bookmarkNum);
                // Make sure the view is active
                view.activate();
                return true;
            }
            else if ((Object) view instanceof CodeEditorGutterView)
            {
                // In the gutter the line comes straight from CodeEditorGutter for the clicked
                // context, with no adjustment.
                toggleBookmark(context.getNode().getURL(), CodeEditorGutter.getLineForContext(context),
                               bookmarkNum);
                return true;
            }
        }
        // Other commands or view types return false so that other controllers can handle them.
        return false;
    }

    /** {@inheritDoc Controller#update} */
    public boolean update(final IdeAction ideAction, final Context context)
    {
        boolean      handled   = false;
        int          cmdId     = ideAction.getCommandId();
        int bookmarkNum = BookmarkConstants.getCmdIDToggleBookmarkNumber(ideAction.getCommandId());
        
        BookmarkManager bm=BookmarkManager.getBookmarkManager();
        // Non-bookmark commands leave handled false, and the action's enabled state is not
        // touched.
        if (cmdId == BookmarkConstants.TOGGLE_BOOKMARK_CMD_ID
            ||
            bookmarkNum != -1)
        {
            Worksheet ws        = null;
            final View view = context.getView();
            if (view != null)
            {
                // A plain code editor returns false without changing the enabled state, leaving
                // the decision to other controllers.
                if ((Object) view instanceof CodeEditor )
                {
                    return false;
                }
            	else if (view instanceof Worksheet )
                {
            		ws = ((Worksheet) view);
                }
                else if ((Object) view instanceof CodeEditorGutterView )
                {
                    // A gutter that belongs to anything other than a worksheet is declined in the
                    // same way.
                    if (view.owner() instanceof Worksheet)
                    {
                        ws = (Worksheet) view.owner();
                    }
                    else
                    {
                        return false;
                    }
                }
            }
            // With a null view or any other view type, ws stays null, so the action is disabled
            // but still reported as handled.
            boolean enableToggleMark = ws!=null;
            ideAction.setEnabled(enableToggleMark);
            handled = true;
        }
        return handled;
    }
    
    /**
     * Linear scan over all manager bookmarks that returns the first WorksheetBookmark with this
     * exact line and URL, or null if none matches.
     */
    private WorksheetBookmark getBookmark(URL node, int line)
    {
        for (Bookmark b : (Collection<Bookmark>) (Collection) BookmarkManager.getBookmarkManager().getAllBookmarks())
        {
            if (b instanceof WorksheetBookmark
                &&
                ((WorksheetBookmark)b).getLine() == line
                &&
                ((WorksheetBookmark)b).getURL().equals(node))
            {
                return (WorksheetBookmark)b;
            }
        }
        return null;
    }
    
    /**
     * Examples: with no number requested (-1), an existing bookmark is removed. An existing
     * bookmark numbered 3 with 3 requested is removed. An existing bookmark numbered 2 with 5
     * requested is kept and renumbered to 5. If no bookmark exists, one is created and then
     * numbered when desiredNum is not -1.
     */
    private void toggleBookmark(URL node, int line, int desiredNum)
    {
        BookmarkManager bm      = BookmarkManager.getBookmarkManager();
        WorksheetBookmark  b       = getBookmark(node, line);
        int existingNum = (b == null) ? -1 : bm.getBookmarkNumber(b);
        if (b != null
            &&
            (desiredNum == -1
             ||
             existingNum == desiredNum))
        {
            bm.removeBookmark(b);
            b = null;
        }
        else if (b == null)
        {
            b = new WorksheetBookmark(node, line);
            bm.addBookmark(b);
        }
        if (b != null && desiredNum != -1)
        {
            bm.setBookmarkNumber(b, desiredNum);
        }
    }
}
