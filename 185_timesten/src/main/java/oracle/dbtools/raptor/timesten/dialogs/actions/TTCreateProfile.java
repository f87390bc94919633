/*
 * Menu action that opens the TimesTen profile dialog with no profile name, but only for users
 * holding ADMIN privilege. The privilege check runs a query through Utils with this class's
 * loader. On success the post-process callback is fetched and passed to the dialog. Otherwise an
 * error names the connected user.
 */
package oracle.dbtools.raptor.timesten.dialogs.actions;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.profile.TTProfileDialog;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;

public class TTCreateProfile extends AbstractMenuAction
{

  @Override
  public void	launch()
  {
    TTProfileDialog dlg = new TTProfileDialog();
    try
    {
      Connection conn = getDBObject().getConnection();
      if( Utils.isAdminPriv(conn, this.getClass().getClassLoader()))
      {
        DBObject dBObject = getDBObject();
        ObjectActionController.ObjectActionPostProcess callback = ObjectActionController.getPostProcessCallback(getObjectAction(), dBObject);
        setBlockOACRefresh(true);
        dlg.showDialog(conn, null, callback);
      }
      else
      {
        Common.displayErrorMsg(Ide.getMainWindow(), MessageFormat.format(Messages.getString("TTProfile.lackAdminPrivilege"), new Object[] {conn.getMetaData().getUserName()}));
      }
    }
    catch (Exception ex)
    {
      // Any exception, including one from the user-name lookup in the error branch, is logged at
      // SEVERE with the top stack frame as its message.
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getStackTrace()[0].toString(), ex);
    }
  }

  @Override
  public void setArgs(String args)
  {
  }
}
