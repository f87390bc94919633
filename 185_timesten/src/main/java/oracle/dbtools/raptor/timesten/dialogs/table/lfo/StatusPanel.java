/*
 * Shows the outcome of loading one table: a read-only attribute/value table on top and an
 * error-log table below, stacked in a vertical split pane. Both table models, the icon renderer
 * and the click handler read the current LoadTableRow from the shared load field each time they
 * run, so changeLoadTableRow only needs to swap that field, refresh the error model and repaint.
 * The rows of the status table depend on Common.isAcadia(), which the OSTRowIdx predicates check
 * to map a row number to its attribute. Clicking the index count opens a dialog with the index
 * messages, and saveProfile, also reached through actionPerformed, writes a JSON profile through
 * the shared LoadTablesTable.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;

public class StatusPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	private JPanel _globalStatusPanel;
	private JPanel _errorLogPanel;
	private JButton _saveProfileButton;

	private JSplitPane _splitPane;
	private JTable _oStatusTable, _errorTable;
	/**
	 * Load whose results are shown; replaced by changeLoadTableRow and read by both models, the
	 * renderer and the index click handler.
	 */
	private LoadTableRow load;
	/**
	 * Receives the chosen file from saveProfile.
	 */
	private LoadTablesTable loadTable;

	/**
	 * Column positions in the status table: ATTRIBUTE holds the label, VALUE the computed value
	 * drawn by the icon renderer.
	 */
	private enum OSTColIdx {
		ATTRIBUTE(0), VALUE(1);

		private final int value;

		OSTColIdx(final int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Row positions in the status table. TOTAL_EROWS and INDEXES share 3 because the two layouts
	 * differ: in the four-row layout row 3 is the index count, while in the Acadia layout row 3 is
	 * rows with errors and the index count moves to 4. Use the predicates below rather than the
	 * raw values.
	 */
	private enum OSTRowIdx {
		TABLE(0), STATUS(1), TOTAL_LROWS(2), TOTAL_EROWS(3), INDEXES(3), INDEXES_ACADIA(4), STARTED(5), ENDED(6), ELAPSED(7), RPS(8), ORACLE_SCN(9);

		private final int value;

		OSTRowIdx(final int value) {
			this.value = value;
		}

		int getValue() {
			return value;
		}

		static boolean isTableRow(final int row) {
			return (row == TABLE.getValue());
		}

		static boolean isStatusRow(final int row) {
			return (row == STATUS.getValue());
		}

		static boolean isTotalLoadedRow(final int row) {
			return (row == TOTAL_LROWS.getValue());
		}

		/**
		 * Rows that exist only in the Acadia layout report false otherwise, so getValueAt never
		 * matches them against the shorter layout.
		 */
		static boolean isTotalErrorRow(final int row) {
			return Common.isAcadia() ? (row == TOTAL_EROWS.getValue()) : false;
		}

		/**
		 * With isAcadia false, row 3 is the index row; with it true, row 4 is, and row 3 belongs
		 * to the error count.
		 */
		static boolean isIndexesRow(final int row) {
			return Common.isAcadia() ? (row == INDEXES_ACADIA.getValue()) : (row == INDEXES.getValue());
		}

		static boolean isElapsedRow(final int row) {
			return Common.isAcadia() ? (row == ELAPSED.getValue()) : false;
		}
		
		static boolean isStartedRow(final int row) {
			return Common.isAcadia() ? (row == STARTED.getValue()) : false;
		}
		
		static boolean isEndedRow(final int row) {
			return Common.isAcadia() ? (row == ENDED.getValue()) : false;
		}

		static boolean isRPSRow(final int row) {
			return Common.isAcadia() ? (row == RPS.getValue()) : false;
		}

		static boolean isOracleSCNRow(final int row) {
			return Common.isAcadia() ? (row == ORACLE_SCN.getValue()) : false;
		}
	}
	/**
	 * Column headers; their count fixes the column count of the status table.
	 */
	private static final String OVERALL_STATUS[] = { Messages.getString("LoadTablesFromOracle.attributeHeader"),
		        Messages.getString("LoadTablesFromOracle.valueHeader") };
	/**
	 * Labels in OSTRowIdx order for the Acadia layout, ten rows.
	 */
	private static final String ACADIA_ATTRIBUTES[] = { Messages.getString("LoadTablesFromOracle.statusTable"),
			 Messages.getString("LoadTablesFromOracle.globalStatus"),
			Messages.getString("LoadTablesFromOracle.totalLoadedRows"),
			Messages.getString("LoadTablesFromOracle.totalRowsWithErr"),
			Messages.getString("LoadTablesFromOracle.indexesCreated"),
			Messages.getString("LoadTablesFromOracle.started"), Messages.getString("LoadTablesFromOracle.ended"),
			Messages.getString("LoadTablesFromOracle.elapsed"), Messages.getString("LoadTablesFromOracle.RPS"),
			Messages.getString("LoadTablesFromOracle.oracleSCN") };
	/**
	 * Labels for the shorter layout, four rows, with the index count at row 3.
	 */
	private static final String ATTRIBUTES[] = { Messages.getString("LoadTablesFromOracle.statusTable"),
			 Messages.getString("LoadTablesFromOracle.globalStatus"),
			Messages.getString("LoadTablesFromOracle.totalLoadedRows"),
			Messages.getString("LoadTablesFromOracle.indexesCreated") };

	/**
	 * Builds both tables and the split pane; the error log starts hidden until changeLoadTableRow
	 * sees a result with errors.
	 */
	public StatusPanel(final LoadTableRow load, final LoadTablesTable loadTable) {
		super();
		this.load = load;
		this.loadTable = loadTable;
		setLayout(new GridBagLayout());
		_globalStatusPanel = new JPanel(new GridBagLayout());
		_oStatusTable = new JTable(new OSTableModel());
		_oStatusTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_oStatusTable.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent event) {
				// Reads the cell from the selection, which the click has just set; only the value
				// cell of the index row opens the dialog.
				final int row = _oStatusTable.getSelectedRow();
				final int col = _oStatusTable.getSelectedColumn();
				if (OSTRowIdx.isIndexesRow(row) && col == OSTColIdx.VALUE.getValue()) {
					final JEWTDialog dialog = UIUtils.createPanelDialog(
							new IndexPanel(StatusPanel.this.load.getIndexMsgs()),
							Messages.getString("LoadTablesFromOracle.indexesCreated"), null);
					dialog.setButtonMask(3);
					dialog.runDialog();
				}
			}
		});
		TableColumnSizer.setColumnsWidthToFit(_oStatusTable, true, true);
		((DefaultTableCellRenderer) _oStatusTable.getTableHeader().getDefaultRenderer())
				.setHorizontalAlignment(SwingConstants.CENTER);
		_globalStatusPanel.add(
				new JScrollPane(_oStatusTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		// Only the value column gets the icon renderer, so status icons never appear on the
		// labels.
		_oStatusTable.getColumnModel().getColumn(OSTColIdx.VALUE.getValue())
				.setCellRenderer(new IconTextCellRenderer());
		_errorLogPanel = new JPanel(new GridBagLayout());
		_errorLogPanel
				.setBorder(BorderFactory.createTitledBorder(Messages.getString("LoadTablesFromOracle.errorLog")));
		_errorTable = new JTable(new ErrorTableModel()) {
			private static final long serialVersionUID = 1L;

			// Shows the full cell text as a tooltip so long error messages stay readable; null
			// outside any cell means no tooltip.
			@Override
			public String getToolTipText(final MouseEvent e) {
				String tip = "";
				final Point p = e.getPoint();
				final int rowIndex = rowAtPoint(p);
				final int colIndex = columnAtPoint(p);
				if (rowIndex < 0 || colIndex < 0) {
					return null;
				}
				tip = _errorTable.getValueAt(rowIndex, colIndex).toString();
				return tip;
			}
		};
		// Without a header the log shows only the number and message columns, untitled.
		_errorTable.setTableHeader(null);
		_errorLogPanel.add(
				new JScrollPane(_errorTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
						new Insets(2, 2, 2, 2), 0, 0));
		_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _globalStatusPanel, _errorLogPanel);
		// A zero minimum size lets the divider move all the way down, hiding the error log
		// completely.
		_splitPane.getRightComponent().setMinimumSize(new Dimension());
		_splitPane.setDividerLocation(1.0);
		// All extra height goes to the status table on resize, so the log stays collapsed.
		_splitPane.setResizeWeight(1.0);
		_splitPane.setOneTouchExpandable(true);
		add(_splitPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
	}
	
	public JButton getCustomButton() {
		
		return _saveProfileButton;
	}
	private void collapseErrorLog() {
		_splitPane.setDividerLocation(1.0);
		_splitPane.setResizeWeight(1.0);
	}

	/**
	 * Puts the divider at 65 percent of the height, leaving the lower 35 percent to the log, and
	 * shares extra space on resize in the same ratio.
	 */
	private void expandErrorLog() {
		_splitPane.setDividerLocation(0.65d);
		_splitPane.setResizeWeight(0.65d);
	}

	/**
	 * Points the panel at another load. The log is opened when the load has a result with at least
	 * one error and closed when the result has none; without a result the split is left as it was.
	 * The status table has a fixed row count, so repaint is enough for it to read the new values,
	 * while the error table needs fireTableDataChanged because its row count changes.
	 */
	public void changeLoadTableRow(final LoadTableRow load) {
		this.load = load;
		final LoadTableRow.LoadDataResult loadDataResult = load.getLoadDataResult();
		if (loadDataResult != null) {
			if (loadDataResult.getErrors().size() == 0) {
				collapseErrorLog();
			} else {
				expandErrorLog();
			}
		}
		((AbstractTableModel) _errorTable.getModel()).fireTableDataChanged();
		TableColumnSizer.setColumnsWidthToFit(_errorTable, false, false);
		repaint();
	}

	/**
	 * The row count is read from the current load on every call, and changeLoadTableRow fires a
	 * data-changed event so the table picks up the new size.
	 */
	class ErrorTableModel extends AbstractTableModel {
		/**
		 * Column 0 shows a 1-based number, column 1 the message; e.g. the first error, row 0,
		 * shows 1.
		 */
		static final int INDEX_COL = 0;
		static final int MESSAGE_COL = 1;

		ErrorTableModel() {
			super();
		}

		@Override
		public int getRowCount() {
			final LoadTableRow.LoadDataResult loadDataResult = load.getLoadDataResult();
			if (loadDataResult == null) {
				return 0;
			} else {
				return (loadDataResult.getErrors().size() > 0) ? loadDataResult.getErrors().size() : 0;
			}
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public Object getValueAt(final int row, final int col) {

			switch (col) {
			case INDEX_COL:
				return Integer.valueOf(row + 1);

			case MESSAGE_COL:
				final LoadTableRow.LoadDataResult loadDataResult = load.getLoadDataResult();
				if (loadDataResult == null) {
					return "";
				} else {
					return (loadDataResult.getErrors().size() > 0) ? loadDataResult
							.getErrors().get(row).getErrorMessage() : "";
				}
			default:
				return null;
			}
		}
	}

	/**
	 * Computes each value cell from the current load on demand; rows whose data is not available
	 * fall through to the noDataFound text.
	 */
	class OSTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		OSTableModel() {
			super();
		}

		@Override
		public int getRowCount() {
			// The layout flag picks ten or four rows.
			return Common.isAcadia() ? ACADIA_ATTRIBUTES.length : ATTRIBUTES.length;
		}

		@Override
		public int getColumnCount() {
			return OVERALL_STATUS.length;
		}

		/**
		 * Parses both strings with the same pattern and returns whole seconds between them,
		 * truncated; e.g. 10:00:00 to 10:01:30 gives 90. A parse failure prints the stack trace
		 * and yields 0.
		 */
		private long elapsedTimeSeconds(final String s1, final String s2) {
			final SimpleDateFormat dfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss (z)");
			Date d1, d2;
			try {
				d1 = dfmt.parse(s1);
				d2 = dfmt.parse(s2);
			} catch (final ParseException e) {
				e.printStackTrace();
				return 0;
			}
			final long elapsed = d2.getTime() - d1.getTime();
			return elapsed / 1000;
		}

		/**
		 * Reparses a timestamp in the same pattern and renders it in the default locale and time
		 * zone, medium date and short time; an unparsable string becomes an empty string.
		 */
		private String localeString(final String s) {
			final SimpleDateFormat dfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss (z)");
			final DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
					Locale.getDefault());
			formatter.setTimeZone(TimeZone.getDefault());
			Date d;
			try {
				d = dfmt.parse(s);
			} catch (final ParseException e) {
				return "";
			}
			return formatter.format(d);
		}

		@Override
		public Object getValueAt(final int row, final int col) {
			if (col == OSTColIdx.ATTRIBUTE.getValue()) {
				return Common.isAcadia() ? ACADIA_ATTRIBUTES[row] : ATTRIBUTES[row];
			} else if (col == OSTColIdx.VALUE.getValue()) {
				if (OSTRowIdx.isTableRow(row)) {
					return load.getTimesTenTable();
				} else if (OSTRowIdx.isStatusRow(row)) {
					// After an SQL exception the raw status text is shown instead of the standard
					// status message.
					return load.getStatus() == Common.LoadStatus.SQL_EXCEPTION ? load.getStatusText()
							: load.getStatus().getStatusMessage(true);
				} else if (OSTRowIdx.isTotalLoadedRow(row)) {
					// Rows loaded: after an SQL exception on a table that already existed, the
					// count is the growth since the load began, e.g. 1500 current minus 1000
					// initial gives 500; without an exception the load result's own count is used
					// when there is one, otherwise the current TimesTen row count.
					if (load.getLoadDataResult() == null) {
						if (load.getStatus() == Common.LoadStatus.SQL_EXCEPTION && load.alreadyExist()) {
							return load.getTimestenRowCount() - load.getInitialTTRowCount();
						} else {
							return load.getTimestenRowCount();
						}
					} else {
						if (load.getStatus() == Common.LoadStatus.SQL_EXCEPTION) {
							if (load.alreadyExist()) {
								return load.getTimestenRowCount() - load.getInitialTTRowCount();
							} else {
								return load.getTimestenRowCount();
							}
						} else {
							return load.getLoadDataResult().getRowsLoaded();
						}
					}
				} else if (OSTRowIdx.isTotalErrorRow(row)) {
					if (load.getLoadDataResult() != null) {
						return load.getLoadDataResult().getRowsWithErrors();
					}
				} else if (OSTRowIdx.isIndexesRow(row)) {
					// The count is wrapped in an HTML link so it looks clickable; the
					// constructor's mouse listener handles the click. Null indexes show 0.
					return "<html><a href=\"\">" + (load.getIndexes() == null ? 0 : load.getCreatedIndexesCount())
							+ "</a></html>";
				} else if (OSTRowIdx.isStartedRow(row)) {
					if ((load.getLoadDataResult() != null) && (load.getLoadDataResult().getStarted() != null)) {
						return (localeString(load.getLoadDataResult().getStarted()));
					}
				} else if (OSTRowIdx.isEndedRow(row)) {
					if ((load.getLoadDataResult() != null) && (load.getLoadDataResult().getEnded() != null)) {
						return (localeString(load.getLoadDataResult().getEnded()));
					}
				} else if (OSTRowIdx.isOracleSCNRow(row)) {
					// No SCN is shown after an SQL exception.
					if ((load.getLoadDataResult() != null) && (load.getStatus() != Common.LoadStatus.SQL_EXCEPTION)) {
						return load.getLoadDataResult().getOracleSCN();
					}
				} else if (OSTRowIdx.isElapsedRow(row)) {
					if ((load.getLoadDataResult() != null) && (load.getLoadDataResult().getStarted() != null)
							&& (load.getLoadDataResult().getEnded() != null)) {
						final Long elapsed = elapsedTimeSeconds(load.getLoadDataResult().getStarted(), load
								.getLoadDataResult().getEnded());
						return (MessageFormat.format(Messages.getString("LoadTablesFromOracle.seconds"), elapsed));
					}
				} else if (OSTRowIdx.isRPSRow(row)) {
					// Rows per second uses integer division, e.g. 1000 rows over 8 s gives 125;
					// when elapsed is 0, from a sub-second load or a parse failure, the loaded row
					// count itself is returned.
					if ((load.getLoadDataResult() != null) && (load.getLoadDataResult().getStarted() != null)
							&& (load.getLoadDataResult().getEnded() != null)) {
						final long elapsed = elapsedTimeSeconds(load.getLoadDataResult().getStarted(), load
								.getLoadDataResult().getEnded());
						final long rps = load.getLoadDataResult().getRowsLoaded();
						return elapsed > 0 ? (rps / elapsed) : rps;
					}
				}
				// Reached by any row whose data is missing, such as a start or end time that is
				// still null.
				return Messages.getString("LoadTablesFromOracle.noDataFound");
			} else {
				// Columns beyond the two known ones have no value.
				return null;
			}
		}

		@Override
		public String getColumnName(final int c) {
			return OVERALL_STATUS[c];
		}

		@Override
		public boolean isCellEditable(final int row, final int col) {
			return false;
		}

		@Override
		public Class<?> getColumnClass(final int columnIndex) {
			// Every column is declared as String, so the label column uses the table's default
			// text renderer.
			return String.class;
		}
	}

	/**
	 * Renders the value column as text with a matching tooltip, adding a status icon only in the
	 * status row: the OK icon for LOADED, a 12x12 scaled error icon for FATAL_ERROR, ERROR,
	 * LOADED_ERROR or SQL_EXCEPTION, and no icon otherwise. The icon is cleared explicitly because
	 * the same label is reused for every cell.
	 */
	private class IconTextCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value,
				final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			// The error icon is rescaled on each call, even for cells that end up without it.
			final Image scaledInstance = Common.iconToImage(Common.ERROR_ICON).getScaledInstance(12, 12,
					Image.SCALE_SMOOTH);
			final ImageIcon icon = new ImageIcon(scaledInstance);

			final JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);
			c.setText(value.toString());
			c.setToolTipText(value.toString());
			if (OSTRowIdx.isStatusRow(row) && load.getStatus().getValue() == Common.LoadStatus.LOADED.getValue()) {
				c.setIcon(Common.OK_ICON);
			} else if (OSTRowIdx.isStatusRow(row)
					&& (load.getStatus().getValue() == Common.LoadStatus.FATAL_ERROR.getValue()
							|| load.getStatus().getValue() == Common.LoadStatus.ERROR.getValue()
							|| load.getStatus().getValue() == Common.LoadStatus.LOADED_ERROR.getValue() 
							|| load.getStatus().getValue() == Common.LoadStatus.SQL_EXCEPTION.getValue())) {
				c.setIcon(icon);
			} else {
				c.setIcon(null);
			}
			return c;
		}

	}

	/**
	 * Lets this panel be registered as a button listener; any action saves the profile.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {

		saveProfile();
		
	}
	/**
	 * Asks for a target file and hands it to loadTable. Index 0 of the choosable filters is the
	 * accept-all filter, so index 1 selects the JSON filter just added. A name without the .json
	 * ending gets it appended, e.g. report becomes report.json. Cancelling saves nothing.
	 */
	public void saveProfile() {
		final JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(Messages.getString("LoadTablesFromOracle.saveProfile"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.addChoosableFileFilter(new FileNameExtensionFilter("JSON files (.json)", new String[] { "json" }));
		chooser.setFileFilter(chooser.getChoosableFileFilters()[1]);
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			String selectedPath = chooser.getSelectedFile().getAbsolutePath();
			if (!selectedPath.endsWith(".json")) {
				selectedPath += ".json";
			}
			final File selectedFile = new File(selectedPath);
			loadTable.saveJsonProfile(selectedFile);
		}
	}
	/**
	 * Read-only, scrollable view of the index log text, shown in the dialog opened from the index
	 * row.
	 */
	private class IndexPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private JTextPane _textPane;

		public IndexPanel(final String logMessage) {
			super();
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createTitledBorder(Messages.getString("LoadTablesFromOracle.indexLog")));
			_textPane = new JTextPane();
			_textPane.setPreferredSize(new Dimension(450, 200));
			_textPane.setText(logMessage);
			_textPane.setEditable(false);
			add(new JScrollPane(_textPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
		}
	}

}
