/*
 * Runs the given row-count query once, in a background SwingWorker started from the constructor,
 * and shows the result. Without the grid flag the panel shows only a total label, filled from the
 * sum of the first column of every result row. With the grid flag the query yields (element id,
 * count) rows, which are collected into an ordered map. When done() runs, that map drives a chart
 * above and a three-column table below, and a combo box switches the chart style. The total and
 * the map are written on the worker thread and shown from done().
 */
package oracle.dbtools.raptor.timesten.dialogs.table.countrows;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.dialogs.table.computesize.ComputeTableSize;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;

public class CountTableRowsReportPanel extends JPanel implements ActionListener {
	private static Logger _logger = Logger.getLogger(ComputeTableSize.class.getPackage()
	.getName());
	/**
	 * Created only in the grid layout; insertion order follows the result set, so table rows and
	 * chart rows keep the query's order. Each value is {row count, whole-number percent of the
	 * total}.
	 */
	private LinkedHashMap<String,Long[]> linkedMap;
	/**
	 * Snapshot of the map's keys taken in done(); until then the table model returns null cells.
	 */
	private String[] keys;
	private JTable table;
	private TableRowCountModel model;
	private DBObject dbObject;
	private JLabel totalLabel;
	private JLabel totalNumber;
	private String query;
	/**
	 * Filled by the worker thread and read by done() to set the total label.
	 */
	private long count;
	private final String HISTOGRAM = Messages.getString("CountTableRows.histogram");//$NON-NLS-1$
	private final String PIE = Messages.getString("CountTableRows.pie");//$NON-NLS-1$
    private final String RING = Messages.getString("CountTableRows.ring");//$NON-NLS-1$
    private CountTableRowsGraph graph;
	private JScrollPane tableScrollPane;
	private JSplitPane splitPane;
	private JComboBox<String> graphFormat;
	private boolean isGrid;

	public CountTableRowsReportPanel(DBObject dbObject, String query, boolean isGrid) {
		super();
		this.query = query;
		this.dbObject = dbObject;
		this.isGrid = isGrid;
		// Each builder ends by starting the query, so creating this panel already opens database
		// work.
		if(isGrid) {
			buildGridCountPanel();
		}
		else {
			buildRegularCountPanel();
		}
		
	}
	
	private void buildRegularCountPanel() {
		setLayout(new BorderLayout());
		this.totalLabel = new JLabel(Messages.getString("CountTableRows.totalRows"));//$NON-NLS-1$
		// count is still 0 here, so the label reads "0" until the worker's done() replaces it.
		this.totalNumber = new JLabel(Long.toString(this.count));
		JPanel totalPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		totalPanel.add(this.totalLabel);
		totalPanel.add(this.totalNumber);
		add(totalPanel, BorderLayout.CENTER);
		performRegularRowCount();
	}
	
	private void buildGridCountPanel() {
	    setLayout(new BorderLayout());
	    // Created before the table model because the model reads it for its row count.
	    this.linkedMap = new LinkedHashMap<String,Long[]>();
	    this.model = new TableRowCountModel();
		this.table = new JTable(model);
		this.totalLabel = new JLabel(Messages.getString("CountTableRows.totalRows"));//$NON-NLS-1$
		this.totalNumber = new JLabel(Long.toString(this.count));
		this.graphFormat = new JComboBox<String>(new String[]{HISTOGRAM, PIE, RING});
		this.graph = new CountTableRowsGraph();
		this.graphFormat.addActionListener(this);
		JPanel comboPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		comboPanel.add(graphFormat);
		JPanel totalPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		totalPanel.add(this.totalLabel);
		totalPanel.add(this.totalNumber);
		this.tableScrollPane = new JScrollPane(table);
		add(comboPanel, BorderLayout.NORTH);
		this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.graph, this.tableScrollPane);
		this.splitPane.setDividerLocation(200);
		this.splitPane.setOneTouchExpandable(true);
		add(this.splitPane, BorderLayout.CENTER);
		add(totalPanel, BorderLayout.SOUTH);
		performGridRowCount();
	}
	
	private void performRegularRowCount() {
		final SwingWorker<Void,Void> worker = new SwingWorker<Void,Void>() {
        	@Override
        	protected Void doInBackground() throws Exception {
                Connection conn = dbObject.getConnection();
                // Reset so the total starts from zero for this query.
                CountTableRowsReportPanel.this.count = 0;
                PreparedStatement statement = null;
                try {
                    statement = conn.prepareStatement(CountTableRowsReportPanel.this.query);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {
                        // Sums the first column over all rows; a single row holding 42 gives 42,
                        // and rows 10 and 5 give 15.
                        long value = rs.getLong(1);
                        CountTableRowsReportPanel.this.count +=value;
                    }
                    // Only buildGridCountPanel creates linkedMap, so in this layout the loop does
                    // not run.
                    if(CountTableRowsReportPanel.this.linkedMap != null)
                    for(Long[] array: CountTableRowsReportPanel.this.linkedMap.values()) {
                    	array[1] = array[0] * 100 / CountTableRowsReportPanel.this.count;
                    }
                } catch (SQLException e) {
                    _logger.log(Level.SEVERE, "Couldn't get table info", e); //$NON-NLS-1$
                    MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(
                            conn, statement != null ? statement.toString() : CountTableRowsReportPanel.this.query, e),
                            Messages.getString("TimesTen.common.error"), null); //$NON-NLS-1$
                } finally {
                    // A failure while closing is logged only, so it does not hide the query's own
                    // result or error.
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (SQLException e) {
                            _logger.log(Level.SEVERE, "Couldn't close statement", e); //$NON-NLS-1$
                        }
                    }
                }
                return null;
            }

            @Override
            protected void done() {
                // Runs on the event thread after doInBackground returns, also after a caught SQL
                // error.
                CountTableRowsReportPanel.this.totalNumber.setText(Long.toString(count));
            }
        };
        worker.execute();
	}
	
	private void performGridRowCount() {
		final SwingWorker<Void,Void> worker = new SwingWorker<Void,Void>() {
        	@Override
        	protected Void doInBackground() throws Exception {
                Connection conn = dbObject.getConnection();
                CountTableRowsReportPanel.this.count = 0;
                PreparedStatement statement = null;
                try {
                    statement = conn.prepareStatement(CountTableRowsReportPanel.this.query);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {
                       // Column 1 is the element id and column 2 its row count; the id is stored
                       // as a string key. A repeated id replaces the earlier map entry, while both
                       // counts still add to the total.
                       long column = rs.getLong(1);
                       long value = rs.getLong(2);
                       CountTableRowsReportPanel.this.count +=value;
                       CountTableRowsReportPanel.this.linkedMap.put(Long.toString(column), new Long[]{value, null});
                    }
                    for(Long[] array: CountTableRowsReportPanel.this.linkedMap.values()) {
                    	// Multiplies before dividing, so integer division drops only the fraction:
                    	// counts 1 and 2 give 33 and 66 out of 3, and a zero total gives 0 instead
                    	// of dividing by zero.
                    	array[1] = CountTableRowsReportPanel.this.count == 0 ? 0L : array[0] * 100 / CountTableRowsReportPanel.this.count;
                    }
                } catch (SQLException e) {
                    _logger.log(Level.SEVERE, "Couldn't get table info", e); //$NON-NLS-1$
                    MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(
                            conn, statement != null ? statement.toString() : CountTableRowsReportPanel.this.query, e),
                            Messages.getString("TimesTen.common.error"), null); //$NON-NLS-1$
                } finally {
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (SQLException e) {
                            _logger.log(Level.SEVERE, "Couldn't close statement", e); //$NON-NLS-1$
                        }
                    }
                }
                return null;
            }

            @Override
            protected void done() {
           	 	// Built on the event thread once the map is full, so the keys follow the map's
           	 	// insertion order.
           	 	CountTableRowsReportPanel.this.keys = CountTableRowsReportPanel.this.linkedMap.keySet().toArray(new String[0]);
           	 	graph.setData(CountTableRowsReportPanel.this.linkedMap, CountTableRowsReportPanel.this.keys);
                CountTableRowsReportPanel.this.totalNumber.setText(Long.toString(count));
                // Makes the table ask for its row count and cells again, now that keys is set.
                model.fireTableDataChanged();
            }
        };
        worker.execute();
	}
	
	/**
	 * Three columns read from the outer panel's fields: element id, row count and percent.
	 */
	private class TableRowCountModel extends AbstractTableModel {
		String PARTITION = Messages.getString("CountTableRows.elemenId"); //$NON-NLS-1$
		String ROW_COUNT = Messages.getString("CountTableRows.rowCount"); //$NON-NLS-1$
		String DISTRIBUTION = Messages.getString("CountTableRows.distribution");//$NON-NLS-1$
		
		@Override
		public String getColumnName(int column) {
			switch(column) {
				case 0: return PARTITION;
				case 1: return ROW_COUNT;
				case 2: return DISTRIBUTION;
			}
			// Any column outside 0 to 2 gets an empty name.
			return ""; //$NON-NLS-1$
		}

		@Override
		public int getRowCount() {
			if(CountTableRowsReportPanel.this.linkedMap != null)
				return CountTableRowsReportPanel.this.linkedMap.size();
			return 0;
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public Object getValueAt(int row, int col) {
			if(CountTableRowsReportPanel.this.linkedMap != null) {
				// keys stays null until done(), while the map can already hold rows; this check
				// keeps cells null rather than indexing a missing array.
				if(CountTableRowsReportPanel.this.keys != null) {
				switch(col) {
					case 0: return CountTableRowsReportPanel.this.keys[row];
					case 1: return CountTableRowsReportPanel.this.linkedMap.get(CountTableRowsReportPanel.this.keys[row])[0];
					case 2: return CountTableRowsReportPanel.this.linkedMap.get(CountTableRowsReportPanel.this.keys[row])[1];
				}
				}
			}
			return null;
		}
		
	}

	/**
	 * Fires only in the grid layout, the only one with the combo box, and maps the chosen label to
	 * a chart style.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String selectedItem = (String)this.graphFormat.getSelectedItem();
        if (selectedItem.equals(HISTOGRAM))
            this.graph.changeGraphFormatBars();
        else if (selectedItem.equals(PIE))
        	this.graph.changeGraphFormatPie();
        else if (selectedItem.equals(RING))
        	this.graph.changeGraphFormatRing();
	}
}
