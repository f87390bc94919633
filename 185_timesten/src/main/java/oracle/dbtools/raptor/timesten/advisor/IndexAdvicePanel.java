/*
 * Shows index recommendations in a checkbox table and lets the user create the checked ones or
 * save all of them to a file. Rows come from one of two sources: a call to a TimesTen procedure at
 * the current capture level, or advice text parsed between a start marker line and an end marker
 * line. The panel and its inner table model share the `_dataModel` rows. Create runs
 * `CreateIndexTask` on a `SwingWorker`, which reports percent progress to the progress monitor
 * through a property listener; `done()` then refreshes the table. The public constructor must
 * supply the connection, name and dialog before `generateAdvice` or save is used.
 */
package oracle.dbtools.raptor.timesten.advisor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.dialogs.connection.IndexAdvisorHelper;
import oracle.dbtools.raptor.timesten.dialogs.connection.MessageIndeterminateProgressMonitor;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.dialogs.MessageDialog;

public class IndexAdvicePanel extends JPanel implements ActionListener {

	private static Logger LOGGER = Logger.getLogger(IndexAdvicePanel.class.getPackage().getName());
	
	
	
	/**
	 * Header order matches `_columnClasses` and the row slots 0 to 3.
	 */
	private static String COLUMNS_NAME[] = { Messages.getString("IndexAdvisor.selector"), Messages.getString("IndexAdvisor.indexRecommendation"), Messages.getString("IndexAdvisor.affectedStatementCount"), Messages.getString("IndexAdvisor.created") };
	private static final String HOME_DIR = System.getProperty("user.home");

	private JTable theAdviceTable;
	private MyTableModel theAdviceTableModel;

	/**
	 * Its single parameter is bound to `theCaptureLevel` in `initModel(Connection)`.
	 */
	private final String theAdviceSql = "call ttIndexAdviceCaptureOutput(?)";

	/**
	 * The public constructor sets this to 0, so `setCaptureLevel` must run before
	 * `generateAdvice()` to query another level.
	 */
	private int theCaptureLevel;
	private MessageIndeterminateProgressMonitor _progressMonitor;
	private JTextPane _pane = new JTextPane();
	private JScrollPane _scrollPane = new JScrollPane(_pane);
	private Connection theConnection;
	private static final String theLineTerminator = TimesTenUtil.getLineSeparator();
	private JCheckBox _selectAll;
	/**
	 * Each entry is an `Object[4]`: [0] checked flag, [1] index statement text, [2] affected
	 * statement count, [3] `YES` or `NO` for created. `populate` appends to it without clearing,
	 * so calling it twice lists rows twice.
	 */
	private List<Object[]> _dataModel = new ArrayList<Object[]>(32);
	private JButton _createIndexes;
	private JButton _saveIndexes;
	/**
	 * Slot of the statement text in a row array.
	 */
	private final static int SQL_RECOMENDATION_INDEX = 1;
	/**
	 * Slot of the created flag in a row array.
	 */
	private final static int CREATE_INDEX = 3;
	private final static String YES = Messages.getString("IndexAdvisor.indexCreatedYes");
	private final static String NO = Messages.getString("IndexAdvisor.indexCreatedNo");
	/**
	 * Set by the constructor just before `initGUI` reads it; when true, the Save button is never
	 * added.
	 */
	private static boolean _isWorsheet = false;
	/**
	 * Property name that `SwingWorker.setProgress` fires under.
	 */
	private final String PROGRESS = "progress";
	private JEWTDialog _dialog;
	private String _connectionName;
	
	

	/**
	 * The private constructor builds the GUI first, so the connection, name and dialog assigned
	 * after it must not be needed inside `initGUI`.
	 */
	public IndexAdvicePanel( String connectionName, Connection connection, JEWTDialog dialog, boolean worksheet ) {
		this(0, worksheet);
		this._connectionName = connectionName;
		theConnection = connection;
		_dialog = dialog;
	}

	private IndexAdvicePanel( int captureLevel, boolean worksheet) {
		this.theCaptureLevel = captureLevel;
		_isWorsheet = worksheet;
		initGUI();
	}

	/**
	 * Queries the connection and adds its rows to any already shown.
	 */
	public void generateAdvice() {
		theAdviceTableModel.populate(theConnection);
	}
	
	/**
	 * Parses the given advice text and appends the rows it finds.
	 */
	public void generateAdvice(String adviceText) {
		theAdviceTableModel.populate(adviceText);
	}


	public void setCaptureLevel(int captureLevel) {
		this.theCaptureLevel = captureLevel;
	}

	/**
	 * True once either populate path has added at least one row.
	 */
	public boolean isRecommendationAvailable() {
		return theAdviceTableModel.getRowCount() != 0;
	}

	public void displayFeedback(Component component) {
		if (!isRecommendationAvailable()) {
			MessageDialog.information(component, Messages.getString("IndexAdvisor.noIndexRecommendation"), Messages.getString("IndexAdvisor.noIndexRecommendationTitle"), null);
		}
	}

	private void initGUI() {
		setLayout(new BorderLayout());

		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_selectAll = new JCheckBox(Messages.getString("IndexAdvisor.selectAll"));
		// Routes through `setAllCheckBox`, whose `setValueAt` calls also enable or disable Create.
		_selectAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBox checkBox = (JCheckBox) e.getSource();
				if (checkBox.isSelected()) {

					theAdviceTableModel.setAllCheckBox(true);

				} else {
					theAdviceTableModel.setAllCheckBox(false);
				}
			}
		});
		topPanel.add(_selectAll);
		add(topPanel, BorderLayout.NORTH);

		theAdviceTableModel = new MyTableModel();

		theAdviceTable = new JTable();
		theAdviceTable.setModel(theAdviceTableModel);
		theAdviceTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		theAdviceTable.setAutoCreateRowSorter(true);
		theAdviceTable.setFillsViewportHeight(true);
		TableColumnSizer.setColumnsWidthToFit(theAdviceTable, true, false);
		JScrollPane scrollPane = new JScrollPane(theAdviceTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		add(scrollPane, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		_createIndexes = new JButton(Messages.getString("IndexAdvisor.createSelectedIndices"));
		_createIndexes.addActionListener(this);
		buttonPanel.add(_createIndexes);
		// Create stays disabled until `setValueAt` sees a checked row; Save stays disabled until
		// an `initModel` adds a row.
		_createIndexes.setEnabled(false);
		_saveIndexes = new JButton(Messages.getString("IndexAdvisor.saveIndices"));
		_saveIndexes.addActionListener(this);
		_saveIndexes.setEnabled(false);
		if( !_isWorsheet ) {
			buttonPanel.add(_saveIndexes);
		}
		add(buttonPanel, BorderLayout.SOUTH);
		_progressMonitor = new MessageIndeterminateProgressMonitor(this, Messages.getString("IndexAdvisor.creatingSelectedIndexes"), Messages.getString("IndexAdvisor.creatingSelectedIndexes"), null);
		// Cancelling only closes the dialog here; the worker itself is cancelled by the progress
		// listener when it next sees `isCanceled`.
		_progressMonitor.addCancellationListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				_progressMonitor.close();
			}
		});
	
	}

	public void save(File file, String[] headers) {
		theAdviceTableModel.save(file, headers);
	}
	
	private void save() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setDialogTitle( Messages.getString("IndexAdvisor.saveIndices") );
		// Proposes a file name built from the connection's display name inside the user's home
		// directory.
		fileChooser.setSelectedFile(IndexAdvisorHelper.getFileName(Connections.getDisplayName(this._connectionName), HOME_DIR));
		int getChooser =  fileChooser.showSaveDialog(_dialog);
		if( getChooser == JFileChooser.APPROVE_OPTION ) {
			File file = fileChooser.getSelectedFile();
			this.save(file);
		}
	}

	private void save(File file) {
		String connectionName = Connections.getDisplayName(this._connectionName);
        // Header lines are built from the live connection and its display name, then written ahead
        // of the statements.
        String[] headers = IndexAdvisorHelper.getHeaders(this.theConnection, connectionName);
        save(file, headers);
	}
	
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == _saveIndexes) {
			save();
			return;
		} else if (evt.getSource() == _createIndexes) {
			final SwingWorker<Boolean, Void> createIndex = new CreateIndexTask();
			createIndex.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					_pane.getStyledDocument();
					// `SwingWorker` delivers progress events on the event thread; with 4 selected
					// rows they arrive as 25, 50, 75 and 100.
					if (PROGRESS.equals(evt.getPropertyName())) {
						int progress = (Integer) evt.getNewValue();
						String message = String.format(Messages.getString("IndexAdvisor.pertentageComplete")+"\n", progress);
						_progressMonitor.updateMessage(message);
						_progressMonitor.updateTextArea(message);
						// Cancellation is checked only when a progress event arrives, so it takes
						// effect after the statement that is running finishes.
						if (_progressMonitor.isCanceled() || createIndex.isDone()) {
							Toolkit.getDefaultToolkit().beep();
							if (_progressMonitor.isCanceled()) {
								createIndex.cancel(true);
							} else {
								_progressMonitor.finish();
							}
						}
					}
				}
			});

			// The worker starts before the monitor opens, so the listener is attached before any
			// progress can fire.
			createIndex.execute();
			_progressMonitor.start();
			return;
		}

	}

	// Rows that are checked and whose index has not been created yet
	private List<Object[]> getSelectedIndexes() {
		LinkedList<Object[]> c = new LinkedList<Object[]>();
		for (Object[] o : _dataModel) {
			// A checked row already marked `YES` is skipped, so pressing Create again does not
			// reissue its statement.
			if( (Boolean) o[0] && o[3].toString().equals(NO) ) {
				c.add(o);
			}
		}
		return c;
	}

	/**
	 * Runs the checked, not-yet-created statements on a worker thread over one shared `Statement`,
	 * marking each success in the row itself.
	 */
	private class CreateIndexTask extends SwingWorker<Boolean, Void> {

		@Override
		protected Boolean doInBackground() throws Exception {

			Statement stOutside = null;

			
			try {
				stOutside = theConnection.createStatement();

				List<Object[]> selectedIndexes = getSelectedIndexes();

				int i = 0;
				for (Object[] selectedIndex : selectedIndexes) {
					// Checked before every statement, so a cancel stops the loop between
					// statements.
					if( isCancelled() ) {
						break;
					}
					try {
						// A failing statement is only logged; its row stays `NO`, remains eligible
						// for another attempt, and the loop moves on.
						stOutside.execute(selectedIndex[SQL_RECOMENDATION_INDEX].toString());
						selectedIndex[CREATE_INDEX] = YES;
					} catch (SQLException ex) {
						LOGGER.log(Level.SEVERE, "Error while creating index", ex);
					}

					// Percent of selected rows handled, with integer division: for 3 rows it gives
					// 33, 66, then 100. An empty list skips the loop, so there is no division by
					// zero.
					setProgress((100 * (i + 1)) / selectedIndexes.size());
					++i;
				}

			} catch (SQLException e) {
				LOGGER.log(Level.SEVERE, "Error while creating indexes", e);
				MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(Connections.getInstance().getConnectionName(theConnection), e), Messages.getString("TimesTen.common.error"), null);
			} finally {
				if (stOutside != null) {
					try {
						stOutside.close();
					} catch (SQLException e) {
						LOGGER.log(Level.SEVERE, "Error while closing statement", e);
					}
				}
			}
			// The result is true whether or not individual statements failed.
			return true;
		}
		
		/**
		 * Runs on the event thread after completion or cancel, so the new `YES` flags are shown.
		 * It closes the monitor even when no progress event fired, for example with no eligible
		 * rows.
		 */
		protected  void done(){
			super.done();
			theAdviceTableModel.fireTableDataChanged();
			_progressMonitor.finish();
		}

	}

	private class MyTableModel extends AbstractTableModel {

		private final Class<?>[] _columnClasses = { Boolean.class, String.class, Integer.class, String.class };
		private boolean selectingAll = false;
		// start marker, advice line (affected statement count, SQL), end marker
		private final String theIndexAdviceRegEx[] = { IndexAdvisorHelper._indexAdviceBounds[0], "<\\s+(\\d+),\\s+(.*?;)\\s+>", IndexAdvisorHelper._indexAdviceBounds[1] };

		/**
		 * Writes every header line, then the statement of every row, checked or not, each followed
		 * by the platform line separator.
		 */
		private void save(File file, String[] headers) {
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(file));
				for (String header : headers) {
					writer.write(header);
					writer.write(theLineTerminator);
				}

				Object[] header = null;

				for (int i = 0; i < _dataModel.size(); ++i) {
					// Slot 1 always holds a `String` from both populate paths, so the cast holds.
					writer.write((String) _dataModel.get(i)[SQL_RECOMENDATION_INDEX]);
					writer.write(theLineTerminator);
				}
				// a write the buffer still holds fails here, not unseen at the close
				writer.flush();

			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, "Error while saving file", e);
				MessageDialog.error(IndexAdvicePanel.this, Messages.getString("IndexAdvisor.errorSavingIndexes"), Messages.getString("TimesTen.common.error"), null);
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					LOGGER.log(Level.SEVERE, "Error while closing buffer", e);
				}
			}

		}

		private void populate(String adviceOutput) {
			initModel(adviceOutput);
			fireTableDataChanged();
		}

		private void populate(Connection connection) {
			initModel(connection);
			fireTableDataChanged();
		}

		/**
		 * `selectingAll` stops `setValueAt` from rescanning all rows after each checked row; the
		 * loop ends with the select-all box already in the wanted state.
		 */
		private void setAllCheckBox(boolean value) {
			Object[] item = null;
			selectingAll = true;
			for (int i = 0; i < _dataModel.size(); ++i) {
				item = _dataModel.get(i);
				setValueAt((value ? Boolean.TRUE : Boolean.FALSE), i, 0);
			}
			selectingAll = false;
		}

		/**
		 * Ignores lines up to and including the first full match of the start marker, then reads
		 * until a line fully matches the end marker. Only lines fully matching the advice pattern
		 * become rows, with the count kept as the matched digit text.
		 */
		private void initModel(String adviceOutput) {
			StringReader strReader = new StringReader(adviceOutput);
			BufferedReader stream = new BufferedReader(strReader);
			String line;
			boolean isStarted = false;
			Pattern compRegex = null;
			try {
				compRegex = Pattern.compile(theIndexAdviceRegEx[1], Pattern.CASE_INSENSITIVE);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Can't create pattern", e);
			}
			Matcher matcher = null;
			try {
				while ((line = stream.readLine()) != null) {
					if (isStarted == false) {
						// `String.matches` needs the whole line to match, so a marker with
						// surrounding text is not recognised.
						if (!line.matches(theIndexAdviceRegEx[0])) {
							continue;
						}
						// The marker line itself holds no advice, so it is consumed without
						// parsing.
						isStarted = true;
						continue;
					} else {
						if (line.matches(theIndexAdviceRegEx[2])) {
							break;
						}
					}

					matcher = compRegex.matcher(line);
					if (!matcher.matches()) {
						continue;
					}

					Object[] dataModelItem = new Object[4];
					for (int i = 1; i <= matcher.groupCount(); ++i) {
					}

					dataModelItem[0] = Boolean.FALSE;
					dataModelItem[SQL_RECOMENDATION_INDEX] = matcher.group(2);
					dataModelItem[2] = matcher.group(1);
					dataModelItem[CREATE_INDEX] = NO;
					_dataModel.add(dataModelItem);
				}
				// Save becomes available only once a row exists; it is never disabled again here.
				if (_dataModel.size() > 0) {
					_saveIndexes.setEnabled(true);
				}
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, "Error while parsing text", e);
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					LOGGER.log(Level.SEVERE, "Error while closing stream", e);
				}
				strReader.close();
			}
		}

		/**
		 * The procedure's result column 1 is the affected statement count and column 2 is the
		 * index statement text.
		 */
		private void initModel(final Connection connection) {
			PreparedStatement ps = null;
			ResultSet rs;
			Object[] dataModelItem;

			try {
				ps = connection.prepareStatement(theAdviceSql);
				ps.setInt(1, theCaptureLevel);
				rs = ps.executeQuery();
				while (rs.next()) {
					dataModelItem = new Object[4];
					dataModelItem[0] = Boolean.FALSE;
					dataModelItem[SQL_RECOMENDATION_INDEX] = rs.getString(2);
					dataModelItem[2] = rs.getInt(1);
					dataModelItem[CREATE_INDEX] = NO;
					_dataModel.add(dataModelItem);
				}
				if (_dataModel.size() > 0) {
					_saveIndexes.setEnabled(true);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			} finally {
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}

		}

		@Override
		public int getColumnCount() {
			return COLUMNS_NAME.length;
		}

		@Override
		public int getRowCount() {
			return _dataModel.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return _dataModel.get(rowIndex)[columnIndex];
		}

		/**
		 * Returns true for an empty model, since no row is unchecked.
		 */
		public boolean areAllRowsSelected() {
			for (Object[] dataItem : _dataModel) {
				if (!((Boolean) dataItem[0]).booleanValue()) {
					return false;
				}
			}
			return true;
		}

		public boolean isAtLeastOneSelected() {
			for (Object[] dataItem : _dataModel) {
				if (((Boolean) dataItem[0]).booleanValue()) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return _columnClasses[columnIndex];
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS_NAME[column];
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the checkbox column is editable, so `setValueAt` from the table always receives
			// a `Boolean`.
			if (col == 0) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Stores the flag, repaints the cell, then keeps the Create button and the select-all box
		 * consistent with the checked rows.
		 */
		@Override
		public void setValueAt(Object value, int row, int col) {
			_dataModel.get(row)[col] = value;
			fireTableCellUpdated(row, col);

			// Unchecking any row clears select-all; Create stays enabled only if another row is
			// still checked.
			if (!(Boolean) value) {
				_selectAll.setSelected(false);
				if (isAtLeastOneSelected()) {
					_createIndexes.setEnabled(true);
				} else {
					_createIndexes.setEnabled(false);
				}
			} else {
				_createIndexes.setEnabled(true);
				// Checking the last unchecked row by hand also ticks select-all.
				if (!selectingAll && areAllRowsSelected()) {
					_selectAll.setSelected(true);
				}
			}
		}
	}

}
