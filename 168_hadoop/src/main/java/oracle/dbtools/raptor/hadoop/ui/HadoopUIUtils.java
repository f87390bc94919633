/*
 * Static helpers for the Hadoop wizard pages. They check that a scratch directory exists on an SSH
 * host, make sure a database connection in the shared HadoopProperties has a password, and fill
 * combo boxes from SQL queries that load when their popup opens. They also build summary tree
 * nodes that show a check or delete icon. The connection helper caches the original properties, a
 * clone and the connection name under HadoopKeys entries.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.dialogs.conn.ConnectionInfoPanel;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.dbtools.raptor.models.SQLComboxModel;
import oracle.dbtools.raptor.ui.dialogs.MessageDetailsDialog;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.ide.Ide;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;
import oracle.jdeveloper.db.DatabaseConnections;

import org.apache.sshd.client.session.ClientSession;

public class HadoopUIUtils {
	/**
	 * Runs "ls" on the relative sqldev_temp/ path over the session and, if that exits non-zero,
	 * runs "mkdir" on it. Only a failed mkdir gives false, after a dialog shows its STDOUT and
	 * STDERR. A null session shows a connection-failure dialog and also gives false.
	 */
	public static boolean isHostScriptExcutable(ClientSession session) {
        boolean result = true;
    	if (session != null) {
            String _tempPath = "sqldev_temp/";
    		ScriptOutput so = HadoopUtils.executeScript(session,
    				"ls " + _tempPath);
    		if (so.rc!= 0) {
    			ScriptOutput so1 = HadoopUtils.executeScript(session,
        				"mkdir " + _tempPath);
        		if(so1.rc!= 0) {
        			result = false;
        	        StringBuilder sb = new StringBuilder();
                    sb.append("STDOUT: " + so1.stdout + HadoopUtils.getTerm());
                    sb.append("STDERR: " + so1.stderr + HadoopUtils.getTerm());
        			new MessageDetailsDialog().showErrorDialog(HadoopWizArb.getString("TEMP_DIR_ERROR1"), sb.toString());
        		}
    		}
    	} else {
			result = false;
			MessageDialog.error(
					Ide.getMainWindow(),
					HadoopWizArb.getString("SSH_CONNECT_FAILURE2"),
					HadoopWizArb.getString("SSH_CONNECT_TITLE"), null);
		}
		return result;
	}
	
	public static boolean updateConnectionInfo(
			HadoopProperties hadoopProperties, String name) throws TraversalException {
		boolean retry = true;
		/*
		 * Clone the original connection info properties in case the user cancels
		 * the connection dialog.
		 */
		Properties cloneCI =(Properties) hadoopProperties.get(HadoopKeys.ORA_CONN_INFO_CLONE);
		// Starts with the cached original connection info. When the name matches the cached one,
		// the password is written to that object itself.
		Properties props = (Properties) hadoopProperties.get(HadoopKeys.ORA_CONN_INFO);
		String oldName = null;

		// The cached name is read only when a clone was cached. With no cache oldName stays null,
		// so any non-null name is treated as a different connection.
		if (cloneCI != null) {
			oldName = (String) hadoopProperties.get(HadoopKeys.ORA_CONN_INFO_CLONE_NAME);
		}
		// If it's a different connection, get it from the connections
		if (!name.equals(oldName)) {
			// Loads fresh properties for the new name and clones them. The prompt edits only the
			// clone, and props receives just the password once the test passes.
			props = Connections.getInstance().getConnectionInfo(name);
			cloneCI = (Properties) props.clone();
		}
		
		String password = cloneCI.getProperty("password");
		try {
			// if they have it we are good.
			if (password != null) {
				// The finally block still runs on this early return, so the cache is refreshed to
				// this connection's properties and name.
				return true;
			}
			//prompt for password
			while (retry) {
				try {
					ConnectionInfoPanel.promptForConnection(cloneCI);
				} catch (ConnectionCanceledException e) {
					throw new TraversalException(e);
				} catch (Exception e) {
					throw new TraversalException(e);
				}
			
				// Try the connection.
				try {
					DatabaseConnections.getInstance().testConnection(cloneCI);
					password = cloneCI.getProperty("password");
					if (password != null) {
						props.setProperty("password", password);
					}
					retry = false;
				} catch (Exception ex) {
					// The password is removed from the clone before throwing, so a cached clone is
					// not left holding a password that failed.
					cloneCI.remove("password");
					throw new TraversalException(ex);
				}
			}
		}
		// Save in hProps
		finally {
			hadoopProperties.put(HadoopKeys.ORA_CONN_INFO_CLONE, cloneCI);
			hadoopProperties.put(HadoopKeys.ORA_CONN_INFO, props);
			hadoopProperties.put(HadoopKeys.ORA_CONN_INFO_CLONE_NAME, name);
		}
		return !retry;
	}

	/**
	 * Returns an enabled combo, set as the label's target, whose popup listener calls load() on an
	 * SQLComboxModel just before the list opens. Any other model type is left alone.
	 */
	public static JComboBox<String> getSQLCombo(JLabel label) {
		JComboBox<String> combo = new JComboBox<String>();
		combo.setEnabled(true);
		label.setEnabled(true);
		label.setLabelFor(combo);
		PopupMenuListener listener = new PopupMenuListener() {

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				Object obj = e.getSource();
				if (obj instanceof JComboBox) {
					if (((JComboBox) obj).getModel() instanceof SQLComboxModel) {
						((SQLComboxModel) ((JComboBox) obj).getModel()).load();
					}
				}
			}
		};
		combo.addPopupMenuListener(listener);
		return combo;
	}
	
    public static void setOraDirModel(JComboBox<String> oracleDirCombo, String conName) {
    	setOraDirModel(oracleDirCombo, conName, true);
    }
    
    /**
     * Fills the combo from the Oracle directory names visible in all_directories. The load flag is
     * passed on as the model's delayed setting.
     */
    public static void setOraDirModel(JComboBox<String> oracleDirCombo, String conName, boolean load) {
    	initSQLComboBox(oracleDirCombo, conName,
                "select DIRECTORY_NAME from all_directories", load);
    }

    /**
     * Uses "show databases" with the delayed setting false.
     */
    public static void setSchemaModel(JComboBox<String> schemaCombo,
            String conName) {
        initSQLComboBox(schemaCombo, conName, "show databases", false);
    }

    /**
     * A null or empty schema leaves the combo's current model in place. Otherwise the schema name
     * is concatenated into the "show tables in" statement.
     */
    public static void setTableModel(JComboBox<String> tableCombo,
            String conName, String schema) {
        if (schema != null && schema.length() > 0) {
        	initSQLComboBox(tableCombo, conName, "show tables in " + schema);
        }
    }
    
    public static void setTableModel(JComboBox<String> tableCombo, String conName, String schema, boolean load) {
    	if (schema != null && schema.length() > 0) {
        	initSQLComboBox(tableCombo, conName, "show tables in " + schema, load);
        }
    }
	
    private static void initSQLComboBox(JComboBox<String> combo, String connection, String sql) {
    	initSQLComboBox(combo, connection, sql, true);
    }
    
    /**
     * A null connection or combo leaves the combo unchanged, so getSQLComboModel never returns
     * null on this path.
     */
    private static void initSQLComboBox(JComboBox<String> combo, String connection, String sql, boolean load) {
    	if (connection != null && combo != null) {
            combo.setModel(getSQLComboModel(connection, sql, load));
        }
    }

    private static SQLComboxModel getSQLComboModel(String conName, String sql, boolean load) {
    	SQLComboxModel model = null;
        if (conName != null) {
            model = new SQLComboxModel(conName, sql); 
            model.setDelayed(load);
        }
        return model;
    }
    
    /**
     * The node's user object is a JLabel rather than a String, with a check icon for true and a
     * delete icon for false.
     */
    public static DefaultMutableTreeNode getSummaryBooleanItem(String name,
            boolean intendedState) {
        JLabel label = new JLabel();
        label.setText(name);
        if (intendedState) {
            label.setIcon(OracleIcons.getIcon("check.png"));
        } else {
            label.setIcon(OracleIcons.getIcon("delete.png"));
        }
        return new DefaultMutableTreeNode(label);
    }
}
