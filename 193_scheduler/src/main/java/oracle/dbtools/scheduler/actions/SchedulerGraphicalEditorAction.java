/*
 * Opens the scheduler graphical editor for the selected database object from a menu action. launch
 * shows a wait cursor, calls openNewTempWorksheet and refreshes the returned editor's toolbar
 * actions. openNewTempWorksheet gets a URL over a fresh temp file from createWorksheetURL, wraps
 * it with the object in a ViewerNode, and opens a GraphicalEditor on a context holding the
 * connection name. isEnabled needs both RaptorVersionTracker.checkVersion on the object's
 * connection with version 10 and the superclass check.
 */
package oracle.dbtools.scheduler.actions;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.editors.graphical.GraphicalEditor;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.net.URLFactory;
import oracle.ide.view.View;

public class SchedulerGraphicalEditorAction extends AbstractMenuAction{
	
	 public void launch()
	  {
	    DBObject param = getDBObject();
	    WaitCursor wc = new WaitCursor(Ide.getMainWindow());
	    
	    // The finally block restores the cursor even when opening throws; a null editor skips the
	    // toolbar refresh.
	    try {
	      wc.show();
	      Editor editor = openNewTempWorksheet(param);
	      if (editor != null) {
	        View.updateToolbarActions(editor.getToolbar());
	      }
	    } finally {
	      wc.hide();
	    }
	  }

	  public void setArgs(String args)
	  {
	  }

	  public static Editor openNewTempWorksheet(DBObject ip) {
		  Editor editor = null;
	    try
	    {
	      URL url = createWorksheetURL(ip.getConnectionName());
	      
	      
	      ViewerNode vn = new ViewerNode();
	      vn.setURL(url);
	      vn.setViewedObject(ip);
	      
	      Context cntx = Context.newIdeContext(vn);
	      cntx.setProperty("Connections.db_name", ip.getConnectionName());
	      
	      OpenEditorOptions eo = new OpenEditorOptions(cntx, GraphicalEditor.class);
	      editor = EditorManager.getEditorManager().openEditor(eo);
	      


	    }
	    catch (Exception e)
	    {
	    	// Any failure, a null object included, is logged at WARNING with its top stack frame
	    	// as message, and null is returned.
	    	Logger.getLogger(SchedulerGraphicalEditorAction.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	    }
		return editor;
	  }
	  
	  public static URL createWorksheetURL(String connName)
	  {
	    URL url = null;
	    try {
	      // Each call gets a distinct temp file, removed at JVM exit, so each editor has its own
	      // URL.
	      File file = File.createTempFile("scheduler", ".txt");
	      file.deleteOnExit();
	      url = URLFactory.newURL("sqldev.scheduler", file.getPath());
	    } catch (IOException ioe) {
	    	Logger.getLogger(SchedulerGraphicalEditorAction.class.getName()).log(Level.WARNING, ioe.getStackTrace()[0].toString(), ioe);
	    }
	    return url;
	  }
  
	  @Override
	  public boolean isEnabled(Context context) {
		  Version tenVersion = new Version("10");
		  if(RaptorVersionTracker.checkVersion(this.getDBObject().getConnection(), null, tenVersion) && super.isEnabled(context))
			  return true;
		  else
			  return false;
	  }
}
