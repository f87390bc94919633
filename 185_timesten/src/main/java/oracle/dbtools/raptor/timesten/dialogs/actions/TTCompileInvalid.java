/*
 * Menu action that opens a TimesTen dialog hosting a CompileInvalid panel for the selected object,
 * and is unavailable on grid databases. launch fetches the post-process callback for this action
 * and object, blocks the controller's refresh, and builds the dialog with the compile-invalid
 * title and help ID.
 */
package oracle.dbtools.raptor.timesten.dialogs.actions;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.timesten.dialogs.plsql.CompileInvalid;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

public class TTCompileInvalid extends AbstractMenuAction
{
  @Override
  public void launch()
  {
    DBObject dBObject = getDBObject();
    ObjectActionController.ObjectActionPostProcess callback = ObjectActionController.getPostProcessCallback(getObjectAction(), dBObject);
    setBlockOACRefresh(true);

    new TTDialog(dBObject, new CompileInvalid(dBObject), Messages.getString("TimesTen.compileinvalid.title"),TimesTenHelpID.PLSQL_COMPILE_INVALID.toString(), null, callback);
  }

  @Override
  public void setArgs(String args)
  {
  }

  @Override
  public boolean isEnabled(Context context)
  {
    // Grid connections disable the action whatever the context; any other connection falls back to
    // the superclass check.
    if (TimesTenPlugInDatabaseImpl.isGridDatabase(getDBObject().getConnection()))
    {
      return false;
    }
    return super.isEnabled(context);
  }
}
