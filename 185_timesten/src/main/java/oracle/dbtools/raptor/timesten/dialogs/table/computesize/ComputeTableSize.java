/*
 * Menu action that lets the user compute and view the storage size of the selected table. launch()
 * builds a tabbed dialog with a prompt tab and a SQL tab, and wires an Apply button to
 * calculateSize(). calculateSize() runs the SQL tab's text in a SwingWorker while holding the
 * connection lock. On success it opens a results dialog backed by ComputeSizeReportPanel, which
 * reads the freshly computed figures. The executed flag carries the outcome from the background
 * step to done(), and the input dialog is disposed whether or not the statement succeeded.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.computesize;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.help.HelpSystem;
import oracle.javatools.dialogs.MessageDialog;

public class ComputeTableSize extends AbstractMenuAction {
	private ComputeSizeSQLPanel _sqlPanel;
	private ComputeTableSizePanel _tableSizePanel;
	private JEWTDialog dialog;
	/**
	 * Written by the worker thread in doInBackground() and read in done() on the event thread.
	 */
	private boolean executed;
	private static Logger _logger = Logger.getLogger(ComputeTableSize.class
			.getPackage().getName());

	public ComputeTableSize() {
		super();
	}

	public void launch() {
		DBObject dbObject = getDBObject();
		_sqlPanel = new ComputeSizeSQLPanel();
		// The prompt panel writes its generated statement into _sqlPanel, so the SQL tab must
		// exist before the prompt panel is built.
		_tableSizePanel = new ComputeTableSizePanel(dbObject, _sqlPanel);
		// The panels and tabNames arrays are matched by position: the prompt tab comes first and
		// the SQL tab second.
		JPanel[] panels = { _tableSizePanel, _sqlPanel };
		String[] tabNames = { Messages.getString("TTJpanel.prompts"),
				Messages.getString("TTJpanel.SQL") };

		// A no-op listener handed to createTabbedPanelDialog. The computation starts only from the
		// Apply button added below.
		ActionListener lis = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Do nothing...
			}
		};

		dialog = UIUtils.createTabbedPanelDialog(panels, tabNames,
				Messages.getString("ComputeTableSize.computeTableSize"), lis);

		dialog.setButtonMask(6);
		JButton applyButton = new JButton(
				Messages.getString("ComputeTableSize.apply"));
		dialog.addCustomButton(applyButton);
		dialog.setPreferredSize(400, 200);
		HelpSystem
				.getHelpSystem()
				.registerTopic(_tableSizePanel, "f1_ott_table_compute_size_html"); //$NON-NLS-1$
		HelpSystem
				.getHelpSystem()
				.registerTopic(_tableSizePanel, "f1_ott_table_compute_size_html"); //$NON-NLS-1$
		applyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				calculateSize();
			}
		});
		dialog.runDialog();
	}

	private void calculateSize() {
		// Cleared before each run so that a previous success cannot leak into this one.
		executed = false;
		SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				Connection cn = null;
				Statement stmt = null;
				try {
					cn = getDBObject().getConnection();
					stmt = cn.createStatement();
					// The lock is held only around execute and is released in the finally block
					// whenever a connection was obtained.
					Connections.getInstance().lock(cn);
					// Runs exactly the text shown in the SQL tab, which ComputeTableSizePanel sets
					// to a ttComputeTabSizes call.
					stmt.execute(_sqlPanel.getSQLText());
					executed = true;
				} catch (SQLException e) {
					executed = false;
					_logger.log(Level.SEVERE, "Couldn't get table size", e);
					MessageDialog
							.error(null,
									TTSQLExceptionScrubber
											.getInstance()
											.getMessage(cn, stmt != null ? stmt.toString() : _sqlPanel.getSQLText(), e),
									Messages.getString("TimesTen.common.error"),
									null);
				} finally {
					if (cn != null) {
						Connections.getInstance().unlock(cn);
					}
					if (stmt != null) {
						try {
							stmt.close();
						} catch (SQLException e) {
							_logger.log(Level.SEVERE,
									"Couldn't close statement", e);
						}
					}
				}
				return null;
			}

			@Override
			protected void done() {
				// The report panel queries all_tab_sizes only after the compute call has
				// succeeded, so it reads the newly updated figures.
				if (executed) {
					ComputeSizeReportPanel tableSizePanel = new ComputeSizeReportPanel(
							getDBObject());
					JEWTDialog dialog = UIUtils.createPanelDialog(
							tableSizePanel, Messages
									.getString("ComputeTableSize.tableResults"), //$NON-NLS-1$
							null);
					dialog.setButtonMask(JEWTDialog.BUTTON_OK);
					dialog.setSize(400, 215);
					dialog.setPreferredSize(400, 215);
					dialog.runDialog();
					// The qualified name refers to the outer input dialog, not the local results
					// dialog declared above.
					ComputeTableSize.this.dialog.dispose();
				} else {
					ComputeTableSize.this.dialog.dispose();
				}
			}
		};
		sw.execute();
	}
}
