/*
 * Menu action that opens a TimesTen dialog for creating a materialized view log on the selected
 * object, and is disabled when the connection is to a grid database. launch obtains the
 * post-process callback, blocks the controller's refresh, and builds the dialog around an
 * MVLogCreatePanel.
 */
package oracle.dbtools.raptor.timesten.dialogs.actions;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.timesten.dialogs.mvlog.MVLogCreatePanel;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

public class TTCreateMVLog extends AbstractMenuAction
{

  @Override
  public void launch()
  {
    DBObject dBObject = getDBObject();
    ObjectActionController.ObjectActionPostProcess callback = ObjectActionController.getPostProcessCallback(getObjectAction(), dBObject);
    setBlockOACRefresh(true);
    //creating dialog with callback
    new TTDialog(dBObject, new MVLogCreatePanel(dBObject, false), Messages.getString("TimesTen.mvlog.create.title"),
        TimesTenHelpID.MVLOG_CREATE_DIALOG.toString(), null, callback);
  }
  
  @Override
  public void setArgs(String args)
  {
  }
  
  @Override
  public boolean isEnabled(Context context)
  {
    // On a grid database the action is always disabled; otherwise enablement is left to the
    // superclass for this context.
    if (TimesTenPlugInDatabaseImpl.isGridDatabase(getDBObject().getConnection()))
    {
      return false;
    }
    return super.isEnabled(context);
  }

}
