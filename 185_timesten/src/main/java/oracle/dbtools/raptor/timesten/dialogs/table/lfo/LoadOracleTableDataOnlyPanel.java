/*
 * Builds a panel that loads the rows of a user-entered SELECT query from Oracle into an existing
 * TimesTen table through the ttLoadFromOracle procedure. The constructor fills read-only owner,
 * table and schema fields from the DBObject, then shows either a thread-count field or a
 * LoadOptionsPanel, depending on Common.isAcadia(). Pressing the load button runs validateInput
 * and then loadData. loadData starts a SwingWorker that counts the source rows, starts a
 * QueryForUpdate poller that reports progress to a LoadProgressMonitor, runs the call, commits,
 * and updates table statistics. The worker's done() either disposes the dialog and reports
 * success, or shows the errors in a table built on ErrorTableModel.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.TimesTenPassthrough;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.LoadTableRow.LFOError;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.LoadTableRow.LoadDataResult;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.javatools.dialogs.progress.ProgressPanel;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.LanguageModule;

/**
 * LoadOracleTableDataOnlyPanel displays the GUI for options to load data into
 * timesten from oracle by specifying table owner, table name and query.
 * 
 */
public class LoadOracleTableDataOnlyPanel extends JPanel implements
		ActionListener {

	private static final long serialVersionUID = 1L;
	private static Logger _logger = Logger
			.getLogger(LoadSelectedTraversablePanel.class.getPackage()
					.getName());
	private DBObject _dbObject;
	private JEWTDialog _dialog;
	private JButton _loadButton;
	private BasicEditorPane _queryEditor;
	private JLabel _queryEditorLabel;
	private JLabel _threadCountLabel;
	private JLabel _ttUsernameLabel;
	private JLabel _tableNameLabel;
	private JLabel _oraUsernameLabel;
	private JLabel _loadOptionsLabel;

	private JTextField _threadCountJTF;
	private JTextField _ttUsernameJTF;
	private JTextField _tableNameJTF;
	private JTextField _oraUsernameJTF;
	private LoadOptionsPanel _loPanel;
	/**
	 * Stays null unless addOptionsPanel ran; loadData uses null to leave the options argument out
	 * of the procedure call.
	 */
	private LoadOptions loadOptions; // Acadia.

	public LoadOracleTableDataOnlyPanel(DBObject dbObject,
			MultipleOracleLoadable traversalObject) {
		_dbObject = dbObject;
		// The TimesTen version is set before Common.isAcadia() is consulted at the end of this
		// constructor to choose between the thread-count field and the options panel.
		Common.setTTVersion(_dbObject);
		_loadButton = new JButton(StringUtils.stripMnemonic(
				Messages.getString("LoadTablesFromOracle.loadButton")));
		_loadButton.setMnemonic(StringUtils.getMnemonicKeyCode(
				Messages.getString("LoadTablesFromOracle.loadButton")));

		this.setLayout(new GridBagLayout());
		_ttUsernameLabel = new JLabel(
				Messages.getString("LoadTablesFromOracle.timestenUsername"));
		_ttUsernameJTF = new JTextField(15);
		_ttUsernameJTF.setEditable(false);

		_tableNameLabel = new JLabel(
				Messages.getString("LoadTablesFromOracle.timesTenTableName"));
		_tableNameJTF = new JTextField(15);
		_tableNameJTF.setEditable(false);

		_oraUsernameLabel = new JLabel(
				Messages.getString("LoadTablesFromORacle.schemaName"));
		_oraUsernameJTF = new JTextField(15);
		_oraUsernameJTF.setEditable(false);

		_threadCountLabel = new JLabel(
				Messages.getString("LoadTablesFromOracle.parallelThreadcount"));
		_threadCountJTF = new JTextField(15);
		// Defaults to 4 threads; validateInput rejects anything below 2 when the field is shown.
		_threadCountJTF.setText(String.valueOf(4));

		_queryEditorLabel = new JLabel(
				Messages.getString("LoadTablesFromOracle.selectQuery"));
		_queryEditor = EditorFactory.createIdeEditorPane();
		((BasicDocument) _queryEditor.getDocument())
				.setLanguageSupport(LanguageModule
						.createSupportForFileType(".sql"));
		_queryEditor.setPreferredSize(new Dimension(200, 200));

		_queryEditorLabel.setVerticalAlignment(SwingConstants.TOP);
		_queryEditorLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

		ResourceUtils.resLabel(_ttUsernameLabel, _ttUsernameJTF,
				Messages.getString("LoadTablesFromOracle.timestenUsername"));
		ResourceUtils.resLabel(_oraUsernameLabel, _oraUsernameJTF,
				Messages.getString("LoadTablesFromORacle.schemaName"));
		ResourceUtils.resLabel(_threadCountLabel, _threadCountJTF,
				Messages.getString("LoadTablesFromOracle.parallelThreadcount"));
		ResourceUtils.resLabel(_tableNameLabel, _tableNameJTF,
				Messages.getString("LoadTablesFromOracle.timesTenTableName"));
		ResourceUtils.resLabel(_queryEditorLabel, _queryEditor,
				Messages.getString("LoadTablesFromOracle.selectQuery"));

		// Rows 0 to 3 of the grid are always used; row 4 holds the thread-count field or row 5
		// holds the options panel, never both.
		Insets ins = new Insets(2, 2, 2, 2);
		this.add(_oraUsernameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ins, 0, 0));
		this.add(_oraUsernameJTF, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ins, 0,
				0));

		this.add(_ttUsernameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ins, 0, 0));
		this.add(_ttUsernameJTF, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ins, 0,
				0));

		this.add(_tableNameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ins, 0, 0));
		this.add(_tableNameJTF, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ins, 0,
				0));

		this.add(_queryEditorLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ins, 0, 0));
		this.add(new JScrollPane(_queryEditor), new GridBagConstraints(1, 3, 1,
				1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				ins, 0, 0));

		_tableNameJTF.setText(_dbObject.getObjectName());
		_ttUsernameJTF.setText(_dbObject.getSchemaName());
		// The Oracle schema shown is the user name from the connection metadata; on SQLException
		// it stays blank.
		try {
			_oraUsernameJTF.setText(_dbObject.getConnection().getMetaData()
					.getUserName());
		} catch (SQLException ex) {
			// do nothing; field will be blank.
		}

		_loadButton.addActionListener(this);

		if (Common.isAcadia()) {
			addOptionsPanel();
		} else {
			this.add(_threadCountLabel, new GridBagConstraints(0, 4, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ins,
					0, 0));
			this.add(_threadCountJTF, new GridBagConstraints(1, 4, 1, 1, 1.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, ins, 0, 0));
		}
	}

	/**
	 * Creates the LoadOptions whose toString() later becomes the extra options argument of
	 * ttLoadFromOracle, and places its editor at grid row 5.
	 */
	private void addOptionsPanel() {
		Insets ins = new Insets(2, 2, 2, 2);
		loadOptions = new LoadOptions(); // Acadia.
		_loPanel = new LoadOptionsPanel(loadOptions);
		_loPanel.setDefaultValues();
		_loPanel.setBorder(BorderFactory.createTitledBorder(""));
		_loadOptionsLabel = new JLabel(
				Messages.getString("LoadTablesFromOracle.options"));
		_loadOptionsLabel.setLabelFor(_loPanel);

		this.add(_loadOptionsLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ins, 0, 0));
		this.add(_loPanel, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ins, 0,
				0));
	}

	/**
	 * Must be called before the load button is visible; done() calls getDialog().dispose() on
	 * success, and setEnabledLoadButton does nothing until this has run.
	 */
	public void setDialog(JEWTDialog dialog) {
		_dialog = dialog;
		_dialog.addCustomButton(_loadButton);
	}

	public void setEnabledLoadButton(boolean flag) {
		if (_dialog != null) {
			_loadButton.setEnabled(flag);
		}
	}

	public JEWTDialog getDialog() {
		return _dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the load button is handled; problems inside the background load are reported
		// through the worker's done(), while exceptions here only reach the log.
		if (e.getSource() == _loadButton) {
			if (validateInput()) {
				try {
					loadData(_ttUsernameJTF.getText(), _tableNameJTF.getText(),
							_queryEditor.getText(), _threadCountJTF.getText(),
							this);
				} catch (Exception sqle) {
					_logger.log(Level.SEVERE, "Error on loading table "
							+ _tableNameJTF.getText(), sqle);
				}
			}
		}
	}

	private void loadData(final String tableOwner, final String tableName,
			final String query, final String tCount,
			final LoadOracleTableDataOnlyPanel panel) throws Exception {
		final LoadProgressMonitor waitDialog = new LoadProgressMonitor(panel,
				Messages.getString("TimesTen.common.pleaseWait"));
		final TimesTenPassthrough passthrough = new TimesTenPassthrough(
				_dbObject);
		// The source row count wraps the user query, for example "select * from emp" becomes
		// "SELECT count(*) FROM (select * from emp)".
		final String queryCount = getSelectCountSQL(query);
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			// An empty errorMessage means success in done(); errorList collects the extra error
			// rows returned in Acadia mode.
			String errorMessage = "";
			List<LFOError> errorList = new ArrayList<LFOError>();

			@Override
			protected Void doInBackground() throws Exception {
				waitDialog.display();
				Statement stmt = null;
				Connection connection = null;
				QueryForUpdate queryForUpdate = null;
				// -1 marks "not saved"; the finally block restores the saved value only when the
				// driver supports network timeouts.
				int networkTimeout = -1;
				try {
					// Disable the network timeout while loading
					connection = _dbObject.getConnection();
					// A timeout of 0 removes the network timeout so a long load is not cut off by
					// the driver.
					if (Common.isNetworkTiomeoutSupported(connection)) {
						networkTimeout = connection.getNetworkTimeout();
						connection.setNetworkTimeout(
								Executors.newFixedThreadPool(1), 0);
					}
					// lock this connection while in use.
					Connections.getInstance().lock(connection);

					// This Oracle-side count is the target that QueryForUpdate compares against to
					// compute the percentage.
					final Long oracleRowCount = passthrough
							.executeTableCountOnOracle(queryCount);
					// tCount is inserted unquoted exactly as typed, and the options are appended
					// as ",'<options>'" only when loadOptions exists; with tCount "4" and no
					// options the call ends "..., 4 );".
					final String sql = "call ttLoadFromOracle('#tblOwner#', '#tblName#', '#Query#', #numThreads# #options#);"
							.replace("#tblOwner#", Common
									.doubleSingleQuotedString(tableOwner, true))
							.replace("#tblName#", Common
									.doubleSingleQuotedString(tableName, true))
							.replace("#Query#", Common
									.doubleSingleQuotedString(query, false))
							.replace("#numThreads#", tCount)
							.replace("#options#",
									(loadOptions == null) ? ""
											: ",'" + loadOptions.toString()
													+ "'"); // Acadia.
					waitDialog.updateMessage(tableName);
					// start background thread to update the numbers on the
					// status bar as the rows
					// are inserted.
					queryForUpdate = new QueryForUpdate(oracleRowCount,
							"SELECT count(*) FROM " + tableOwner + "." + tableName, waitDialog, tableName);
					queryForUpdate.execute();
					// execute the statement.
					stmt = connection.createStatement();
					ResultSet rs = stmt.executeQuery(sql);
					// In Acadia mode the first row carries the load result in columns 1 to 4, and
					// each further row adds one LFOError from columns 3 and 4.
					if (rs != null && rs.next()) {
						if (Common.isAcadia()) {
							LoadDataResult result = new LoadDataResult(query,
									0, rs.getLong(1), rs.getLong(2),
									rs.getInt(3), rs.getString(4));
							while (rs.next()) {
								LFOError err = new LFOError(rs.getInt(3),
										rs.getString(4));
								errorList.add(err);
							}
							result.setErrors(errorList);

							// A nonzero error code writes the error log and throws
							// LoadTableException, which skips the commit and the statistics update
							// and becomes errorMessage below.
							if (result.getErrorCode() != 0) {
								Common.saveErrorLog(tableOwner, tableName,
										Common.getOracleTableFromQuery(query),
										result);
								String ret = result.getErrorString();
								throw new LoadTableException(ret);
							}
						}
					}
					// need to commit to release lock on the table.
					stmt.execute("commit;");
					waitDialog.updateMessage(MessageFormat.format(
							Messages.getString(
									"LoadTablesFromOracle.updatingTableStats"),
							tableName));

					// Statistics are refreshed only after the commit succeeded, using the same
					// quoting helper as the load call.
					stmt.execute(
							"call ttOptUpdateStats('#owner#.#table#', 1, 0);"
									.replace("#table#",
											Common.doubleSingleQuotedString(
													tableName, true))
									.replace("#owner#",
											Common.doubleSingleQuotedString(
													tableOwner, true)));
				} catch (SQLException ex) {
					_logger.log(Level.SEVERE,
							"Error while loading table from Oracle DB", ex);
					// use TTSQLExceptionScrubber to scrub the message and
					// throw to user
					if (connection != null) {
						if (stmt != null) {
							errorMessage = TTSQLExceptionScrubber.getInstance()
									.getMessage(connection, stmt.toString(),
											ex);
						} else {
							errorMessage = TTSQLExceptionScrubber
									.getMessage(ex.getMessage(), "");
						}
					} else {
						errorMessage = TTSQLExceptionScrubber
								.getMessage(ex.getMessage(), "");
					}
				} catch (LoadTableException lte) {
					errorMessage = lte.getMessage();
				} finally {
					// Runs on every path: stops the poller, closes the statement, restores the
					// timeout and unlocks the connection; a failed close overwrites any earlier
					// errorMessage.
					if (queryForUpdate != null) {
						queryForUpdate.cancel(true);
					}
					if (stmt != null) {
						try {
							stmt.close();
						} catch (SQLException ex) {
							_logger.log(Level.SEVERE,
									"Couldn't  close statement", ex);
							errorMessage = TTSQLExceptionScrubber.getInstance()
									.getMessage(connection, stmt.toString(),
											ex);
						}
					}
					if (connection != null) {
						// Reset the network timeout back to what it originally was
						if (Common.isNetworkTiomeoutSupported(connection)) {
						connection.setNetworkTimeout(
								Executors.newFixedThreadPool(1),
								networkTimeout);
						}
						// unlock the connection
						Connections.getInstance().unlock(connection);
					}
				}
				return null;
			}

			@Override
			protected void done() {
				// Runs on the event thread; after cancellation the wait dialog closes and nothing
				// else is shown.
				waitDialog.close();
				if (isCancelled()) {
					return;
				}
				try {
					get();
				} catch (Exception ex) {
					_logger.log(Level.SEVERE,
							"Error while loading table from Oracle DB", ex);
					// Exceptions other than SQLException and LoadTableException escape
					// doInBackground and arrive here through get(); the cause's text is used when
					// present.
					errorMessage = (ex.getCause() != null) ? ex.getCause()
							.toString() : ex.toString();
				}
				if (errorMessage.equals("")) {
					panel.getDialog().dispose();
					MessageDialog
							.information(null,
									MessageFormat.format(
											Messages.getString(
													"LoadTablesFromOracle.successfulLoadMessage"),
											_tableNameJTF.getText()),
									Messages.getString(
											"LoadTablesFromOracle.loadTableTitle"),
									null);

				} else {
					JPanel errorPanel = new JPanel(new GridBagLayout());
					errorPanel.setPreferredSize(new Dimension(450, 100));
					// The tooltip repeats the cell text, so long error messages can be read
					// without widening the column.
					JTable errorTable = new JTable(
							new ErrorTableModel(errorMessage, errorList)) {
						private static final long serialVersionUID = 1L;

						// Implement table cell tool tips.
						@Override
						public String getToolTipText(MouseEvent e) {
							String tip = "";
							Point p = e.getPoint();
							int rowIndex = rowAtPoint(p);
							int colIndex = columnAtPoint(p);
							tip = getValueAt(rowIndex, colIndex).toString();
							return tip;
						}
					};
					// Without a header the table shows bare rows: a 1-based number and the error
					// message.
					errorTable.setTableHeader(null);
					TableColumnSizer.setColumnsWidthToFit(errorTable, false,
							false);
					errorPanel.add(
							new JScrollPane(errorTable,
									ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
									ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
							new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
									GridBagConstraints.FIRST_LINE_START,
									GridBagConstraints.BOTH,
									new Insets(2, 2, 2, 2), 0, 0));
					MessageDialog.error(null, errorPanel,
							Messages.getString("TimesTen.common.error"), null);
				}

			}
		};
		waitDialog.setSwingWorker(worker);
		worker.execute();
	}

	// Inner class that contains errors to be displayed.
	private class ErrorTableModel extends AbstractTableModel {
		List<LFOError> errorList;

		public ErrorTableModel(String errorMessage, List<LFOError> errorList) {
			this.errorList = errorList;
			if (errorList.size() == 0) {
				this.errorList.add(new LFOError(0, errorMessage));
			}
		}

		public int getRowCount() {
			return errorList.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case 0:
				return rowIndex + 1;
			case 1:
				return errorList.get(rowIndex).getErrorMessage();
			}
			// Reached only for column indexes other than 0 and 1, which getColumnCount never
			// reports.
			return rowIndex;
		}
	}

	/*
	 * validates input entered into the dialog.
	 */
	private boolean validateInput() {
		// Only an empty query is rejected; a query of spaces passes this check.
		if (_queryEditor.getText() == null || _queryEditor.getText().length() <= 0) {
			MessageDialog.error(null, Messages.getString(
					"LoadTablesFromOracle.selectQueryError"),
					Messages.getString("TimesTen.common.error"), null);
			return false;
		}
		// In Acadia mode LoadOptionsPanel.validInput signals bad input by throwing
		// NumberFormatException, whose message is shown as is.
		if (Common.isAcadia()) {
			try {
				_loPanel.validInput();
			} catch (NumberFormatException e) {
				MessageDialog.error(this, e.getMessage(),
						Messages.getString("TimesTen.common.error"), null);
				return false;
			}
		} else {
			try {
				// Non-numeric text and numbers below 2 produce the same message; for example "1"
				// and "abc" fail, while " 8 " passes after trimming.
				if (new Integer(_threadCountJTF.getText().trim()) < 2) {
					throw new NumberFormatException();
				}
			} catch (NumberFormatException nfe) {
				MessageDialog.error(this,
						MessageFormat.format(Messages.getString(
								"LoadTablesFromOracle.parallelThreadCountError"),
								_threadCountJTF.getText().trim()) + " "
								+ Messages.getString(
										"LoadTablesFromOracle.parallelThreadHint"),
						Messages.getString("TimesTen.common.error"), null);
				return false;
			}
		}

		return true;
	}

	/*
	 * QueryForUpdate is a background worker that periodically queries the
	 * number of rows loaded so far and reports it to the progress monitor.
	 */
	private class QueryForUpdate extends SwingWorker<Void, Void> {
		private Long rowCount;
		private Long currentRowsLoaded;
		private LoadProgressMonitor monitor;
		private String rowCountQuery = "";
		private String tableName;

		public QueryForUpdate(Long rowCount, String queryCount,
				LoadProgressMonitor monitor, String tableName) {
			this.rowCount = rowCount;
			this.monitor = monitor;
			this.rowCountQuery = queryCount;
			this.tableName = tableName;
		}

		/**
		 * Uses a separate unique connection so polling does not touch the locked load connection.
		 * Every 3 seconds it counts the target rows and reports percent = loaded / rowCount * 100
		 * truncated, so 2500 of 10000 gives 25. The loop stops when cancelled or when the count
		 * reaches rowCount, and never runs when rowCount is 0. cancel(true) interrupts the sleep
		 * and ends the loop quietly.
		 */
		@Override
		protected Void doInBackground() throws Exception {
			Connection conn = null;
			Statement stmt = null;
			try {
				// get a unique pooled connection for the current connection
				conn = Connections.getInstance().getUniqueConnection(
						_dbObject.getConnectionName());
				stmt = conn.createStatement();
				// lock the connection so another thread or user can't try to use
				// it
				// while this query is running.
				Connections.getInstance().lock(conn);
				currentRowsLoaded = 0L;
				// Poll until cancelled or all rows have been loaded.
				while (!isCancelled() && (currentRowsLoaded < rowCount)) {
					ResultSet rs = stmt.executeQuery(rowCountQuery);
					while (rs.next()) {
						currentRowsLoaded = rs.getLong(1);
						double rowsLoaded = currentRowsLoaded;
						int percent = (int) (rowsLoaded / (rowCount
								.longValue() * 1.0) * 100);
						monitor.updateRowsLoaded(
								Long.toString(currentRowsLoaded),
								Integer.toString(percent), tableName);
					}
					Thread.sleep(3000);
				}
			} catch (InterruptedException ie) {
				_logger.log(Level.INFO, "Not able to count rows: "
						+ ie.getMessage());
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (stmt != null) {
					stmt.close();
				}
				Connections.getInstance().unlock(conn);
			}
			return null;
		}
	}

	/**
	 * Simple progress dialog that always displays indeterminate.
	 */
	private class LoadProgressMonitor extends IndeterminateProgressMonitor
			implements ChangeListener {
		private ProgressPanel progressPanel;
		private String message;
		private SwingWorker<Void, Void> worker;

		/**
		 * The monitor can be cancelled and does not close on finish, so done() closes it; it
		 * registers itself as its own cancellation listener.
		 */
		public LoadProgressMonitor(Component parentComponent, String title) {
			super(parentComponent, title);
			progressPanel = this.getPanel();
			this.setCancellable(true);
			this.setCloseOnFinish(false);
			this.addCancellationListener(this);
		}

		public void setSwingWorker(SwingWorker<Void, Void> worker) {
			this.worker = worker;
		}

		/**
		 * Background callers have the message update moved to the event thread through
		 * invokeLater.
		 */
		public void updateMessage(String message) {
			this.message = message;
			if (SwingUtilities.isEventDispatchThread()) {
				progressPanel.setMessage(this.message);
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						progressPanel.setMessage(message);
					}
				});
			}
		}

		/**
		 * The insert message receives the row count, the table name and the percentage, in that
		 * order.
		 */
		public void updateRowsLoaded(final String rowCount,
				final String percent, final String tabName) {
			if (SwingUtilities.isEventDispatchThread()) {
				progressPanel.setMessage(MessageFormat.format(
						Messages.getString(
								"LoadTablesFromOracle.insertMessage"),
						rowCount, tabName, percent));
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						progressPanel.setMessage(MessageFormat.format(
								Messages.getString(
										"LoadTablesFromOracle.insertMessage"),
								rowCount, tabName, percent));
					}
				});
			}
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			// Cancels with interrupt, which also reaches the poller through the load worker's
			// finally block; setSwingWorker must have been called, as loadData does before
			// execute().
			worker.cancel(true);
			this.close();
		}
	}

	/**
	 * Public helper that wraps any query as a derived table, for example "select a from t" becomes
	 * "SELECT count(*) FROM (select a from t)".
	 */
	public String getSelectCountSQL(String sql) {
		StringBuilder countSQL = new StringBuilder();
		countSQL.append("SELECT count(*) FROM (");
		countSQL.append(sql);
		countSQL.append(")");
		return countSQL.toString();
	}

	/**
	 * Carries the load result's error string from doInBackground to errorMessage without going
	 * through the SQLException scrubbing.
	 */
	private static class LoadTableException extends Exception {
		private static final long serialVersionUID = 1L;

		public LoadTableException(String string) {
			super(string);
		}

		@Override
		public String getMessage() {
			return super.getMessage();
		}
	}

}
