/*
 * Menu action that drops the selected profile through TTDropProfileDialog, using the selected
 * object's name as the profile name. The dialog opens only when the connected user has ADMIN
 * privilege and the profile is not one of the two protected names. Each refusal shows an error
 * instead. Exceptions thrown anywhere, including in the user-name lookup, are logged at WARNING.
 */
package oracle.dbtools.raptor.timesten.dialogs.actions;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.profile.TTDropProfileDialog;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;

public class TTDropProfile extends AbstractMenuAction
{

  @Override
  public void launch()
  {
    TTDropProfileDialog dlg = new TTDropProfileDialog();
    try
    {
      Connection conn = getDBObject().getConnection();
      String profileName = getDBObject().getObjectName();
      if( Utils.isAdminPriv(conn, this.getClass().getClassLoader()))
      {
        // DEFAULT and SYSTEM are refused in any letter case, for example "default". This check
        // runs only after the privilege check succeeds, so a non-admin gets the privilege error
        // first.
        if( profileName.equalsIgnoreCase("DEFAULT") || profileName.equalsIgnoreCase("SYSTEM") )    
        {
          Common.displayErrorMsg(Ide.getMainWindow(), MessageFormat.format(Messages.getString("TTDropProfile.cannotDrop"), new Object[] { profileName }));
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
      Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
    }
  }

  @Override
  public void setArgs(String args)
  {
  }

}
