/*
 * Menu action that opens a reset-password dialog for the user of the selected object's connection.
 * launch reads that connection's "user" property and stops with an error if it is empty. Otherwise
 * it builds a TTUserPasswordResetPanel and shows it in a dialog through showPanel.
 */
package oracle.dbtools.raptor.timesten.dialogs.user;

import java.awt.Dimension;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.util.IdeUtil;

public final class TTUserPasswordReset extends AbstractMenuAction
{

	String						parm				= "";


	private static Logger		_logger	= Logger.getLogger(Common.class.getPackage().getName());


	/**
	 * Default constructor
	 */
	public TTUserPasswordReset()
	{

	}

	/**
	 * {@inheritDoc}
	 */
	public void launch()
	{
		DBObject dbo = getDBObject();
			String conn = dbo.getConnectionName();
			Properties cInfo = Connections.getInstance().getConnectionInfo(conn);
			String userName = cInfo.getProperty("user");
			if (userName.isEmpty()){
				// Without a user name on the connection the password can't be changed
				_logger.log(Level.INFO,Messages.getString("TTCreateUser.unableToChange"));
				Common.displayErrorMsg(Ide.getMainWindow(), Messages.getString("TTCreateUser.unableToChange"));
				return;
			}
			TTUserPasswordResetPanel panel = new TTUserPasswordResetPanel(dbo, userName);

			showPanel(panel);
	}
	

	private void showPanel(TTUserPasswordResetPanel panel)
	{
		// The panel gets the dialog before it is shown, because its setDialog adds the OK button
		// and a successful reset later disposes the dialog. setDialog sizes the dialog to 350 by
		// 200, and the 400 by 215 set below then overrides that.
		JEWTDialog jd = UIUtils.createPanelDialog(panel, Messages.getString("TTCreateUser.resetPassword"), panel);

		panel.setDialog(jd);
		jd.setButtonMask(6);
		jd.setCancelButtonText(Messages.getString("TimesTenGrid.Close"));
		Dimension size = new Dimension(400,215);
		jd.setSize(size);
		jd.setMinimumSize(size);
		jd.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		IdeUtil.centerWindow(Ide.getMainWindow(), jd);
		jd.setVisible(true);
	}

	public final void setArgs(String args)
	{
		parm = args;
	}

}
