/*
 * Menu action that opens the TimesTen user dialog to create a user. It goes ahead only on a
 * connection that is not client/server and whose user has ADMIN privilege, checked through Utils.
 * It then asks DataSheet whether password enhancements are supported and passes that flag, a null
 * owner, false and the post-process callback to the dialog.
 */
package oracle.dbtools.raptor.timesten.dialogs.actions;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.DataSheet;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.timesten.dialogs.user.TTUserDialog;
import oracle.dbtools.raptor.utils.DBObject;

public class TTCreateUser extends AbstractMenuAction
{

  @Override
  public void launch()
  {
     TTUserDialog dlg = new TTUserDialog();
     try
     {
       Connection conn = getDBObject().getConnection();
       boolean isAdmin = Utils.isAdminPriv(conn, this.getClass().getClassLoader());
       if (((!TimesTenUtil.isClientServer(conn)) && (isAdmin)))
       {
         DBObject dBObject = getDBObject();
         boolean passwordEnhancementSupported = DataSheet.passwordEnhancementSupported(conn);
         ObjectActionController.ObjectActionPostProcess callback = ObjectActionController.getPostProcessCallback(getObjectAction(), dBObject);
         setBlockOACRefresh(true);
         dlg.showDialog(conn, null, false, callback, passwordEnhancementSupported);
       }
       else
       {
         // The client/server message is the default and the not-admin message replaces it. A
         // non-admin on a client/server connection therefore sees only the not-admin error. The
         // literal "Error" fills the pattern's first placeholder.
         String pad = Messages.getString("TTCreateUser.clientServerConnectionError");
         if (!isAdmin) {
			pad = Messages.getString("TTCreateUser.notAdminError");
		 }
         TTDialog.showError(MessageFormat.format(pad, new Object[] {  "Error"}));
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
