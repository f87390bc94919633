/*
 * Menu action that opens a TimesTen dialog hosting a CompileAll panel for the selected object, and
 * hides itself on grid databases. launch gets the post-process callback for this action and
 * object, blocks the controller's refresh, then builds the dialog with the compile-all title and
 * help ID.
 */
package oracle.dbtools.raptor.timesten.dialogs.actions;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.timesten.dialogs.plsql.CompileAll;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

public class TTCompileAll extends AbstractMenuAction
{ 
  @Override
  public void launch()
  {
    DBObject dBObject = getDBObject();
    ObjectActionController.ObjectActionPostProcess callback = ObjectActionController.getPostProcessCallback(getObjectAction(), dBObject);
    setBlockOACRefresh(true);

    new TTDialog(dBObject, new CompileAll(dBObject), Messages.getString("TimesTen.compileall.title"),TimesTenHelpID.PLSQL_COMPILE_All.toString(), null, callback);
  }
  @Override
  public void setArgs(String args)
  {
  }

  @Override
  public boolean isEnabled(Context context)
  { 
    // A grid connection disables the action outright; for any other connection the base class
    // decides.
    if (TimesTenPlugInDatabaseImpl.isGridDatabase(getDBObject().getConnection()))
    {
      return false;
    }
    return super.isEnabled(context);
  }
}
