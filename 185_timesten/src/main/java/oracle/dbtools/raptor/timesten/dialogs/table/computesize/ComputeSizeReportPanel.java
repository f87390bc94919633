/*
 * Shows the size figures of one table by reading its row from all_tab_sizes and presenting it as a
 * two-column property/value grid. The constructor builds the JTable over the inner model and then
 * starts a SwingWorker that runs the query off the event thread. The worker fills a map of its
 * own, and done() installs that map as values and snapshots its keys into keys. The model reads
 * from these two fields, so they must be replaced together. textMap turns known column names into
 * localized labels.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.computesize;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;

public class ComputeSizeReportPanel extends JPanel {
	/**
	 * The logger is named after the package, which is the same logger ComputeTableSize uses.
	 */
	private static Logger _logger = Logger.getLogger(ComputeTableSize.class
			.getPackage().getName());
	/**
	 * Maps an all_tab_sizes column name to its localized label. Columns that are not listed here
	 * are shown under their raw name.
	 */
	private HashMap<String, String> textMap;
	/**
	 * Keeps the result-set column order, so rows appear in query order. It starts empty, so the
	 * model reports zero rows until done() replaces it.
	 */
	private LinkedHashMap<String, Object> values;
	private final String GET_SIZE_INFO = "select * from all_tab_sizes where owner = ? and table_name =?";
	/**
	 * Row index i of the model is keys[i]. This stays null until done() runs, and it must be
	 * rebuilt whenever values is replaced.
	 */
	private Object[] keys;
	private JTable tableSizeTable;
	private TableSizeTableModel tableModel;
	private DBObject dbObject;

	public ComputeSizeReportPanel(DBObject dbObject) {
		fillTextMap();
		this.dbObject = dbObject;
		values = new LinkedHashMap<String, Object>();
		tableModel = new TableSizeTableModel();
		tableSizeTable = new JTable(tableModel);
		setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(tableSizeTable);
		scrollPane.setPreferredSize(new Dimension(400, 150));
		add(scrollPane, BorderLayout.CENTER);
		// Called last, so tableModel exists before the worker can fire changes on it.
		getSizeInfo();
	}

	private void getSizeInfo() {
		SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
			private final LinkedHashMap<String, Object> loaded = new LinkedHashMap<String, Object>();

			@Override
			protected Void doInBackground() throws Exception {
				Connection cn = dbObject.getConnection();
				PreparedStatement pstmt = null;
				try {
					pstmt = cn.prepareStatement(GET_SIZE_INFO);
					// The two placeholders bind the schema name and the object name of the
					// DBObject the panel was built for.
					pstmt.setString(1, dbObject.getSchemaName());
					pstmt.setString(2, dbObject.getObjectName());
					ResultSet resultSet = pstmt.executeQuery();
					ResultSetMetaData metaData = resultSet.getMetaData();
					// Every column except TABLE_NAME and OWNER becomes a property row, seeded with
					// a null value. The grid therefore has its rows even before any data row is
					// read.
					int numCols = resultSet.getMetaData().getColumnCount();
					for (int i = 1; i <= numCols; i++) {
						String columnName = metaData.getColumnName(i);
						if (!columnName.equals("TABLE_NAME")
								&& !columnName.equals("OWNER"))
							loaded.put(metaData.getColumnName(i), null);
					}
					// The rows are read into a worker-local map; done() publishes it and takes
					// keys for the model's row lookup on the event thread.
					// If more than one row matches, the last row's values are kept. If no row
					// matches, every property shows null.
					while (resultSet.next()) {
						Iterator<String> it = loaded.keySet().iterator();
						while (it.hasNext()) {
							String nextKey = it.next();
							// The value is fetched by column name, using the same names collected
							// from the metadata above.
							Object value = resultSet.getObject(nextKey);
							loaded.put(nextKey, value);
						}
					}
				} catch (SQLException e) {
					_logger.log(Level.SEVERE, "Couldn't get table info", e);
					MessageDialog
							.error(null,
									TTSQLExceptionScrubber
											.getInstance()
											.getMessage(cn, pstmt != null ? pstmt.toString() : GET_SIZE_INFO, e),
									Messages.getString("TimesTen.common.error"),
									null);
				} finally {
					// Closing the statement also closes the result set it produced.
					if (pstmt != null) {
						try {
							pstmt.close();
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
				// Runs on the event thread. The map is swapped first, then keys is taken from it,
				// and only then are listeners told to reload, so the table never sees a key array
				// that is out of step with the map.
				values = loaded;
				keys = values.keySet().toArray();
				tableModel.fireTableDataChanged();
			}
		};
		sw.execute();
	}

	private void fillTextMap() {
		textMap = new HashMap<String, String>();
		textMap.put("INLINE_ALLOC_BYTES",
				Messages.getString("ComputeTableSize.inlineAllocBytes"));
		textMap.put("NUM_USED_ROWS",
				Messages.getString("ComputeTableSize.numberOfUsedRows"));
		textMap.put("NUM_FREE_ROWS",
				Messages.getString("ComputeTableSize.numberOfFreeRows"));
		textMap.put("AVG_ROW_LEN",
				Messages.getString("ComputeTableSize.averageOfRowLenght"));
		textMap.put("OUT_OF_LINE_BYTES",
				Messages.getString("ComputeTableSize.outOfLineBytes"));
		textMap.put("METADATA_BYTES",
				Messages.getString("ComputeTableSize.metadataBytes"));
		textMap.put("TOTAL_BYTES",
				Messages.getString("ComputeTableSize.totalOfBytes"));
		textMap.put("LAST_UPDATED",
				Messages.getString("ComputeTableSize.lastUpdated"));
	}

	public class TableSizeTableModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return values.size();
		}

		@Override
		public int getColumnCount() {
			// Column 0 holds the property label and column 1 holds its value.
			return 2;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				// Falls back to the raw column name when no localized label exists for it.
				if (textMap.containsKey(keys[rowIndex])) {
					return textMap.get(keys[rowIndex]);
				} else {
					return keys[rowIndex];
				}
			} else {
				return values.get(keys[rowIndex]);
			}
		}

		@Override
		public String getColumnName(int columnIndex) {
			if (columnIndex == 0) {
				return Messages.getString("IndexAdvisor.property");
			} else {
				return Messages.getString("IndexAdvisor.value");
			}

		}

	}
}
