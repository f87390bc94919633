/*
 * A line bookmark for worksheets, whose line is one higher than the editor pane's line index.
 * gotoBookmark resolves the URL to a SQL node, opens it in a Worksheet editor and centres the
 * caret at the start of the bookmarked line. getLineFromContext derives the same kind of line
 * number from the caret of a worksheet view.
 */
package oracle.dbtools.worksheet.editor.bookmarks;

import java.net.URL;

import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.dbtools.worksheet.editor.WorksheetGUI;
import oracle.ide.Context;
import oracle.ide.bookmarks.LineBookmark;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.NodeFactory;
import oracle.javatools.buffer.ExpiredTextBufferException;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;

/**
 * A bookmark for worksheets marking an interesting line location in a worksheet.
 */
final class WorksheetBookmark extends LineBookmark
{
    WorksheetBookmark(URL node, int line)
    {
        super(node, line);
    }

    @Override
    public void gotoBookmark()
    {
    	// Expired-text-buffer exceptions are swallowed silently, and any other exception is only
    	// printed, so the method never throws.
    	try
        {
   			Object o = NodeFactory.findOrCreate(getURL());
   			// A URL that does not resolve to a SqlNode makes the method return without opening
   			// anything.
   			if (!(o instanceof SqlNode))
   			{
   			   return;
   			}
   			SqlNode node = (SqlNode)o;
   			Context context = Context.newIdeContext(node);
   			OpenEditorOptions options = new OpenEditorOptions(context, Worksheet.class);
   			   
   			Editor editor = EditorManager.getEditorManager().openEditor(options);
   		    if (editor instanceof Worksheet)
   		    {
   		    	BasicEditorPane ep = ((BasicEditorPaneContainer)editor).getFocusedEditorPane();
   		    	int s = ep.getLineStartOffset(getLine()-1);
   		   	    ep.setCaretPositionCenter(s);
   		    }
        }
        catch (ExpiredTextBufferException e)
        {

            // do nothing
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getLineFromContext(Context context)
    {
        // The line is computed the same way as in the controller (pane line plus one). A view that
        // is not a worksheet gives -1.
        if (context.getView() instanceof Worksheet)
        {
            final Worksheet ws        = (Worksheet) context.getView();
            int text = ((WorksheetGUI)(ws.getGUI())).getEditorPane().getCaretPosition();
            int line = ((WorksheetGUI)(ws.getGUI())).getEditorPane().getLineFromOffset(text);
            return line + 1;
        }
        return -1;
    }
}
