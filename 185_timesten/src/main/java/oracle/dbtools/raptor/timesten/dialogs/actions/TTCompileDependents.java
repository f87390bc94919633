/*
 * Menu action that opens a TimesTen dialog hosting a CompileDependents panel for the selected
 * object, and is unavailable on grid databases. launch fetches the post-process callback for this
 * action and object, blocks the controller's refresh, and then builds the dialog.
 */
package oracle.dbtools.raptor.timesten.dialogs.actions;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.timesten.dialogs.plsql.CompileDependents;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

public class TTCompileDependents extends AbstractMenuAction
{
  @Override
  public void launch()
  {
    DBObject dBObject = getDBObject();
    ObjectActionController.ObjectActionPostProcess callback = ObjectActionController.getPostProcessCallback(getObjectAction(), dBObject);
    setBlockOACRefresh(true);

    // The title comes from the same message key that TTCompileAll uses, so only the panel and the
    // help ID tell the two dialogs apart.
    new TTDialog(dBObject, new CompileDependents(dBObject), Messages
        .getString("TimesTen.compileall.title"),
        TimesTenHelpID.PLSQL_COMPILE_DEPENDENTS.toString(), null, callback);
  }

  @Override
  public void setArgs(String args)
  {
  }

  @Override
  public boolean isEnabled(Context context)
  {
    if (TimesTenPlugInDatabaseImpl.isGridDatabase(getDBObject().getConnection()))
    {
      return false;
    }
    return super.isEnabled(context);
  }
}
