/*
 * Menu action that opens a dialog for capturing one TimesTen statistics snapshot at the level
 * chosen in TTStatsCreateSnapshotPanel. The dialog is an anonymous TTDialog that runs the panel's
 * generated block itself. It binds the snapshot id as an integer out parameter, executes the
 * block, and puts the returned id into the confirmation message. The connection named by the
 * dialog is locked around the call and unlocked in finally.
 */
package oracle.dbtools.raptor.timesten.dialogs.connection;

import java.awt.event.ActionEvent;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.timesten.dialogs.sql.ActionSqlPanel;
import oracle.dbtools.raptor.timesten.dialogs.sql.ISqlPromptPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.Log;
import oracle.javatools.dialogs.MessageDialog;

public class TTStatsCreateSnapshot extends AbstractMenuAction {

	public void launch() {
		DBObject dbObject = getDBObject();
		ObjectActionController.ObjectActionPostProcess postProcess = ObjectActionController.getPostProcessCallback(getObjectAction(), dbObject);
		setBlockOACRefresh(true);
		final TTStatsCreateSnapshotPanel ttStatsCreateSnapshotPanel = new TTStatsCreateSnapshotPanel(dbObject);
		new TTDialog(dbObject, ttStatsCreateSnapshotPanel, Messages.getString("TimesTenStatistics.createSnapshotPaneTitle"), 
				"f1_ott_performance_metric_create_snapshot_html", 			 
				Messages.getString("TimesTenStatistics.createSnapshotPaneResult"),
				postProcess) {
			
			@Override
			protected String[] getStatements(String sql) {
				// Passes the generated begin/end block through unchanged as the only statement.
				return new String[] {sql};
			}

			@Override
			protected boolean processStatement(String sql, String connectionName, ActionEvent ae, ActionSqlPanel dialogGUI) {
				boolean ok = true;
				Connections.getInstance().lock(connectionName);
				CallableStatement stmt = null;
				@SuppressWarnings("hiding")
				ISqlPromptPanel dialogGUI2 = this.getDialogGUI();
				try {
					stmt =  dialogGUI2.getDbObject().getConnection().prepareCall(sql);
					// Parameter 1 is :newsnapshot_id, the only bind left in the panel's SQL once
					// the level has been substituted.
					stmt.registerOutParameter(1, Types.INTEGER);
					if (stmt == null)
						return false;
	  				Log.log( sql ); 
					stmt.execute();
					int snapshot = stmt.getInt(1);
					// A non-negative id fills {0} in the inherited confirmMessage, so 7 replaces
					// "{0}" with "7". A negative id shows an error and makes the method return
					// false.
					if ( snapshot >= 0) {
						confirmMessage = confirmMessage.replace("{0}", Integer.toString(snapshot));
					} else {
		    			MessageDialog.error(null, Messages.getString("TimesTenStatistics.createSnapshotError"), Messages.getString("TimesTen.common.error"), null);
						ok = false;
					}
					((JEWTDialog)ae.getSource()).closeDialog(false);
				}
				catch(SQLException sqlE) {
					// Reports the error with a scrubbed copy of the exception built from the
					// panel's SQL.
					ExceptionHandler.handleException(TTSQLExceptionScrubber.cloneScrubbedSQLException(sqlE, dialogGUI2.getSql()));
					return false;
				}
				catch(Exception e) {
					ExceptionHandler.handleException(e);
					return false;
				}
				finally {
					if(stmt != null) {
						try { stmt.close(); } catch(Exception ignore) {};
						stmt = null;
					}
					Connections.getInstance().unlock(connectionName);
				}
	              
				return ok;
			}
		};
	}
}
