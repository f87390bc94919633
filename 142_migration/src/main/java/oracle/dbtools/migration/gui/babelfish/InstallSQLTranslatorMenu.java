/*
 * Menu action that installs a SQL translator into the schema of the selected connection. launch
 * reads the user name, then runLoad shows a panel for choosing the translator type, online or
 * offline mode, and an optional profile. When a profile is wanted, runLoad builds a PL/SQL script
 * that creates it and offers to grant the profile connection CREATE SQL TRANSLATION PROFILE
 * through a SYSDBA connection. Online mode checks the Java permissions, then queues
 * OnlineBabelfishInstallTask with that script and reports the outcome in dialogs on the event
 * thread. Offline mode queues OfflineBabelfishInstallTask.
 */
package oracle.dbtools.migration.gui.babelfish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.migration.gui.SEMessages;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.RunPrivilegedScript;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.CanceledException;

public class InstallSQLTranslatorMenu extends AbstractMenuAction {		
	
	@Override
	public void launch() {
		String username = null;
		
		try {
			// A metadata failure is logged and leaves username null, so launch returns without
			// showing the panel.
			username = getDBObject().getConnection().getMetaData().getUserName();
		} catch (SQLException e) {
			severe(e);
		}
		
		if (username == null) {
			return;
		}
		runLoad(getDBObject(), username);		
	}
	
	
	
	/**
	 * Both USER_JAVA_POLICY counts must equal exactly 1. If either does not, the user is asked to
	 * confirm, and the grants are run over a SYSDBA connection. The method returns nothing, so
	 * runLoad continues whatever the outcome.
	 */
	private void checkPermission(String username) {
		String connectionName = getDBObject().getConnectionName();
		if (!gotUserPermission(getDBObject().getConnection(),"select count(*) from USER_JAVA_POLICY where type_name='java.lang.RuntimePermission' and name='getClassLoader' and enabled='ENABLED'")
				|| !gotUserPermission(getDBObject().getConnection(),"select count(*) from USER_JAVA_POLICY where type_name='java.lang.RuntimePermission' and name='setContextClassLoader' and enabled='ENABLED'")) {

			String msg = SEMessages.getString("InstallSQLTranslatorMenu.SysPasswordRequired");
			String title = SEMessages.getString("InstallSQLTranslatorMenu.SysPasswordRequiredTitle");
			boolean ok = MessageDialog.confirm(Ide.getMainWindow(), msg, title, null);
			if (!ok)
				return;

			// The user name is placed inside PL/SQL string literals. Both grants run as a single
			// anonymous block.
			String[] roles= {"begin dbms_java.grant_permission('" + username + "', 'SYS:java.lang.RuntimePermission', 'getClassLoader', ''); "
					+"dbms_java.grant_permission('" + username + "', 'SYS:java.lang.RuntimePermission', 'setContextClassLoader', '');  end;"};
			
			if (!createRoles(connectionName, roles)) {
				return;
			}
		}
	}

	
	
	
	
	
	
	
	private void runLoad(DBObject dbObject, final String username) {
		String title;
		title = SEMessages.getString("InstallSQLTranslatorMenu.PanelTitle");


		InstallSQLTranslatorPanel panel = new InstallSQLTranslatorPanel(false);
		boolean selected = UIUtils.showPanelAsDialog(panel, title, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand() == "apply") {
					((JEWTDialog) e.getSource()).closeDialog(false);
				} else {
					((JEWTDialog) e.getSource()).closeDialog(true);
				}
			}
		});
		
		if (!selected)
			return;
		String  translatorType = panel.getTranslatorType();
		boolean hasProfile     = panel.hasProfile();
		boolean online         = panel.isOnlineMode();
        String profileConnection=null;

        String profileSql=null;
		// Without a profile, profileSql and profileConnection stay null and are passed as null to
		// the online task.
		if (hasProfile) {
			String profileName = panel.getProfileName();
		    profileConnection = panel.getProfileConnection();
		    String  packageFileName = ABabelfishTask.getPackageFileName(translatorType);
		    String  packageName   = ABabelfishTask.getPackageName(translatorType);
		    String schemaName     = username;
		    // For profile P, user SCOTT and package X, the script creates P, sets its translator
		    // to SCOTT.X, enables ATTR_TRANSLATE_NEW_SQL, ends the block with "/", and then grants
		    // all on P to SCOTT.
		    profileSql = "BEGIN  "+
		    		"dbms_sql_translator.create_profile('" + profileName + "'); "+
		            " dbms_sql_translator.set_attribute('" + profileName + "', dbms_sql_translator.attr_translator, '" + schemaName  + "." +packageName + "'); "+  
		            " dbms_sql_translator.set_attribute('" + profileName + "', dbms_sql_translator.ATTR_TRANSLATE_NEW_SQL, dbms_sql_translator.attr_value_true);  "+
		    		"END;\n/\n GRANT ALL ON SQL TRANSLATION PROFILE " + profileName + " TO " + schemaName + ";";
		    // Make sure user has privilege to create a profile
		    try {
		    Connection connection2 = Connections.getInstance().getConnection(profileConnection);
		    
		    
		    // If the privilege is missing, the user confirms and it is granted to that
		    // connection's own user through SYSDBA. createRoles' result is not checked here.
		    if (!gotUserPermission(connection2," select  count(*) "+ "from user_sys_privs where privilege = 'CREATE SQL TRANSLATION PROFILE'")) {
				String msg2 = SEMessages.getString("InstallSQLTranslatorMenu.SysPasswordRequired2");
				String title2 = SEMessages.getString("InstallSQLTranslatorMenu.SysPasswordRequiredTitle2");
				boolean ok2 = MessageDialog.confirm(Ide.getMainWindow(), msg2, title2, null);
				if (!ok2)
					return;
				String curruser = connection2.getMetaData().getUserName();
		    	String[] roles2 = { "GRANT CREATE SQL TRANSLATION PROFILE TO " + curruser };
		    	 
		    	
				createRoles(profileConnection, roles2);
		      } 
		    } catch (Exception e) {
				System.out.println(e.getMessage()+":"+e.getStackTrace()[0]);
				severe(e);
			}
		}
		
		if (online) {
			// The permission check, including its dialogs, runs on the calling thread before the
			// task is queued.
			checkPermission(username);
		    ABablefishInstallTask task = new OnlineBabelfishInstallTask(dbObject, username, profileSql , profileConnection ,translatorType);
		    task.getDescriptor().addListener(new RaptorTaskAdapter() {
				@Override
				public void taskFinished(RaptorTaskEvent e) {
					final String msg = SEMessages.getString("InstallSQLTranslatorMenu.FinishedMessage");
					final String title = SEMessages.getString("InstallSQLTranslatorMenu.Title");
					final String helptopic = null;
					Runnable runit = new Runnable() {
						@Override
						public void run() {
							MessageDialog.information(Ide.getMainWindow(), msg, title, helptopic);
						}
					};
					// Runs the dialog directly if already on the Swing event thread, and otherwise
					// posts it with invokeLater.
					if (SwingUtilities.isEventDispatchThread()) {
						runit.run();
					} else {
						SwingUtilities.invokeLater(runit);
					}
				}


				@Override
				public void taskFailed(RaptorTaskEvent e) {
					Throwable t = e.getThrowable();

					// A failure with no throwable is only logged, and no dialog appears.
					if (t == null) {
						Logger.severe(this.getClass(), SEMessages.getString("InstallFailed"));
					} else {
						// A cancellation anywhere in the cause chain suppresses the dialog.
						// Otherwise the innermost cause's message is shown; for example, a
						// TaskException wrapping a SQLException shows the SQLException's message.
						if (t instanceof ConnectionCanceledException || t instanceof CanceledException){
							t=null;
						}
						while (t!=null && t.getCause()!=null){
							t=t.getCause();
							if (t instanceof ConnectionCanceledException || t instanceof CanceledException){
							   t=null;
							   break;
							}
						}
						if (t!=null) {
							final String msg = t.getMessage();
							final String title = SEMessages.getString("InstallFailed");
							final String helptopic = null;
							Runnable runit = new Runnable() {
								@Override
								public void run() {
									MessageDialog.information(Ide.getMainWindow(), msg, title, helptopic);
								}
							};
							if (SwingUtilities.isEventDispatchThread()) {
								runit.run();
							} else {
								SwingUtilities.invokeLater(runit);
							}
						}
					}
				}
		    });
			RaptorTaskManager.getInstance().addTask(task);
		}
		else {
			// The offline task receives only the object, the user name and the translator type,
			// and no profile details.
			OfflineBabelfishInstallTask task = new OfflineBabelfishInstallTask(dbObject,username, translatorType);
			RaptorTaskManager.getInstance().addTask(task);
		}
	}
	
	private String getSchemaName(String conn) {
		try {
			Connection con = Connections.getInstance().getConnection(conn);
			try {
				return con.getMetaData().getUserName();
			} catch (SQLException e) {
			}
		} catch (DBException e) {
		}
		return null;
	}

	/**
	 * Runs a single-value count query. The method returns true only when the result is the string
	 * "1", and false when DBUtil is unavailable or the count is anything else.
	 */
	public  boolean gotUserPermission(Connection conn,String sql) {

	      

		DBUtil dbUtil = DBUtil.getInstance(conn);
		
		if (dbUtil!=null){
		 String result=	dbUtil.executeOracleReturnOneCol(sql, null);
		 
		 if (result.equals("1")) {
			 return true;
		 }
		}
		 
		 
			
			return false;
	}
	
		
	
	/**
	 * Runs the statements with a preview through RunPrivilegedScript on the SYSDBA connection. It
	 * returns that result, or false when no connection is obtained or a SQLException occurs, which
	 * is logged as a warning.
	 */
	private boolean createRoles(String connection, String[] roles) {
		try {
			boolean created = false;
			Connection conn = getConnection(connection);
			if (conn != null) {
				created = RunPrivilegedScript.runWithPreview(roles, conn);
			}
			return created;
		} catch (SQLException e) {
			warn(e);
		}
		return false;
	}
	
	
	
	/**
	 * Asks RunPrivilegedScript for a connection as sys with the SYSDBA role, based on the named
	 * connection.
	 */
	private static Connection getConnection(String connName) {
		Connection priv = null;
		if (priv == null) {
			priv = RunPrivilegedScript.getConnection(connName, "sys", "SYSDBA");
		}
		return priv;
	}
}
