/*
 * Menu action that opens TTProfileDialog for the selected profile, passing its name where
 * TTCreateProfile passes null. Only users with ADMIN privilege, checked through Utils, reach the
 * dialog. Others get an error naming their user.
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

public class TTEditProfile extends AbstractMenuAction
{

  @Override
  public void launch()
  {
    TTProfileDialog dlg = new TTProfileDialog();
    try
    {
      Connection conn = getDBObject().getConnection();
      String profileName = getDBObject().getObjectName();
      if( Utils.isAdminPriv(conn, this.getClass().getClassLoader()))
      {
        // Only SYSTEM is blocked here, in any case. DEFAULT, which TTDropProfile refuses to drop,
        // can still be edited.
        if( profileName.equalsIgnoreCase("SYSTEM") )
        {
          Common.displayErrorMsg(Ide.getMainWindow(), MessageFormat.format(Messages.getString("TTEditProfile.cannotModify"), new Object[] { profileName }));
          return;
        }
        DBObject dBObject = getDBObject();
        ObjectActionController.ObjectActionPostProcess callback = ObjectActionController.getPostProcessCallback(getObjectAction(), dBObject);
        setBlockOACRefresh(true);
        dlg.showDialog(conn, profileName, callback);
      }
      else
      {
        Common.displayErrorMsg(Ide.getMainWindow(), MessageFormat.format(Messages.getString("TTProfile.lackAdminPrivilege"), new Object[] {conn.getMetaData().getUserName()}));
      }
    }
    catch (Exception ex)
    {
      // Exceptions, including one from the user-name lookup, are logged at WARNING with the top
      // stack frame as the message.
      Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
    }
  }

  @Override
  public void setArgs(String args)
  {
  }
}
