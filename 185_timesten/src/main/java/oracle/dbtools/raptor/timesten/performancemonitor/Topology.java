/*
 * Menu action that opens the grid topology editor for the selected connection. It is enabled only
 * for open connections that lead to a grid database. launch wraps the connection in a TopologyNode
 * of type TOPOLOGY and puts the connection name on the context. It then closes every open
 * TopologyEditor and opens a fresh one.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.io.IOException;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;

public class Topology extends AbstractMenuAction
{

  public Topology()
  {
    super();
  }

  public void launch()
  {
    Context ctx = null;
    // The node carries the JDBC connection that TopologyEditor later passes to its pane when it
    // builds its GUI.
    ctx = Context.newIdeContext(new TopologyNode(getDBObject().getConnection(),
      Messages.getString("TimestenGrid.topology"), TopologyNode.Type.TOPOLOGY));
    ctx.setProperty("Connections.db_name", getDBObject().getConnectionName());
    OpenEditorOptions options = new OpenEditorOptions(ctx, TopologyEditor.class);
    // only allow one toplogy editor open at a time
    List editors = EditorManager.getEditorManager().getAllEditors();
    // A null or empty editor list skips the close step and goes straight to opening the new
    // editor.
    if (editors != null && !editors.isEmpty())
    {
      List closeEditors = new LinkedList();
      for (Iterator i = editors.iterator(); i.hasNext();)
      {
        Editor ed = (Editor)i.next();
        if (ed instanceof TopologyEditor)
        {
          closeEditors.add(ed);
        }
      }
      EditorManager.getEditorManager().closeEditors(closeEditors);
    }
    // The open comes after closeEditors, so the editor opened here is never among the ones closed.
    EditorManager.getEditorManager().openEditor(options);
  }

  /**
   * Returns true only when the element's connection is open, yields a non-null JDBC connection and
   * is reported as a grid database. Every other path, including an IOException, ends in false.
   */
  @Override
  public boolean isEnabled(Context context)
  {
    DatabaseConnection db = ((DatabaseConnection)context.getElement());
    if (db != null && db.isConnectionOpen())
    {
      try
      {
        Connection con = db.getConnection();
        if (con == null)
        {
          return false;
        }
        else
        {
          // are we part of a grid
          if (!TimesTenPlugInDatabaseImpl.isGridDatabase(con))
          {
            return false;
          }
        }
        return true;
      }
      catch (IOException e)
      {
        // not enabled if the connection cannot be obtained
      }
    }
    return false;
  }
}
