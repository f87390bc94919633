/*
 * Shows data-move progress in two Swing tables: one row per worker drone for the tables currently
 * being moved, and a growing list of tables that have finished. The two panels are built lazily by
 * their getters. raiseEvent, the DataMoveListener callback, fills the table models from the
 * DroneState data carried by each event. raiseEvent may be called from any thread and hands its
 * work to the Swing event thread. Both panel getters should have run before events arrive, since
 * raiseEvent uses the tables and models they create.
 */
package oracle.dbtools.migration.datamove.online;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;

public class DataMoveGui implements DataMoveListener {
	/**
	 * Column order must match the indexes raiseEvent writes: 0 thread id, 1 table, 2 state, 3 rows
	 * done, 4 total rows, 5 and 6 error counts.
	 */
	private static final String[] S_CURRENT_ACTIVITY_HEADINGS = {
		MigrationAddinArb.getString("DATAMOVE_PROG_THREAD"),
		MigrationAddinArb.getString("DATAMOVE_PROG_TABLE"),
		MigrationAddinArb.getString("DATAMOVE_PROG_STATE"),
		MigrationAddinArb.getString("DATAMOVE_PROG_ROWSDONE"),
		MigrationAddinArb.getString("DATAMOVE_PROG_TOTALROWS"),
		MigrationAddinArb.getString("DATAMOVE_PROG_CURRENT_ERRORS"),
		MigrationAddinArb.getString("DATAMOVE_PROG_TOTAL_ERRORS")};
	/**
	 * Same order as the row vector raiseEvent builds for a finished table.
	 */
	private static final String[] S_FINISHED_ACTIVITY_HEADINGS = {
		MigrationAddinArb.getString("DATAMOVE_PROG_TABLE"),
		MigrationAddinArb.getString("DATAMOVE_PROG_ROWSDONE"),
		MigrationAddinArb.getString("DATAMOVE_PROG_TOTALROWS"),
		MigrationAddinArb.getString("DATAMOVE_PROG_CURRENT_ERRORS"),
		MigrationAddinArb.getString("DATAMOVE_PROG_TOTAL_ERRORS")};

	private JPanel m_currentActivityPanel;
	private JTable m_currentActiviyTable;
	private DefaultTableModel m_currentActivityTableModel;
	private JPanel m_finishedActivityPanel;
	private JTable m_finishedActivityTable;
	/**
	 * Replaced by a read-only model when getCompletedActivityPanel first builds the panel.
	 */
	private DefaultTableModel m_finishedActivityTableModel = new DefaultTableModel();

	public String[] getColumnNames() {
		return S_CURRENT_ACTIVITY_HEADINGS;
	}

	public String[] getBelowColumnNames() {
		return S_FINISHED_ACTIVITY_HEADINGS;
	}

	/**
	 * Empty hook called after the current-activity table is set up; a subclass can override it to
	 * install more renderers.
	 */
	public void setTableCellRenderer() {
	}

	/**
	 * Preferred width in pixels of both panels; their height is fixed at 125.
	 */
	public int getPanelWidth() {
		return 500;
	}

	/**
	 * Built on the first call; later calls return the same instance.
	 */
	public JPanel getCurrentActivityPanel() {
		if (m_currentActivityPanel == null) {
			m_currentActivityPanel = new JPanel();
			BorderLayout brd = new BorderLayout();
			brd.setVgap(5);
			m_currentActivityPanel.setLayout(brd);
			m_currentActivityPanel.setPreferredSize(new Dimension(getPanelWidth(), 125));
			JScrollPane currentActivityScrollPane = new JScrollPane();

			m_currentActivityPanel.add(currentActivityScrollPane, BorderLayout.CENTER);
			currentActivityScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			currentActivityScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

			m_currentActivityTableModel = new DefaultTableModel(null, S_CURRENT_ACTIVITY_HEADINGS) {
				@Override
				public boolean isCellEditable(int row, int column) {
					return false;//Disallow the editing of any cell
				}
			};

			// The tooltip for a cell is the table name in column 1 of the hovered row, when that
			// value is not null.
			m_currentActiviyTable = new JTable() {
				@Override
				public String getToolTipText(MouseEvent e) {
					String tip = null;
					java.awt.Point p = e.getPoint();
					int rowIndex = rowAtPoint(p);
					int columnIndex = convertColumnIndexToModel(columnAtPoint(p));

					if ((columnIndex > 0) || (columnIndex < 7)) {
						Object obj = getValueAt(rowIndex, 1); // Tool Tip the table name
						if (obj != null) {
							tip = obj.toString();
						}
					}

					return tip;
				}
			};

			m_currentActiviyTable.setModel(m_currentActivityTableModel);
			ProgressCellRenderer pcr = new ProgressCellRenderer();
			// The rows-done column is drawn by ProgressCellRenderer.
			m_currentActiviyTable.getColumnModel().getColumn(3).setCellRenderer(pcr);

			currentActivityScrollPane.setViewportView(m_currentActiviyTable);
			setTableCellRenderer();
			JLabel  htl = new JLabel();
			htl.setText(MigrationAddinArb.getString("DATAMOVE_CURRENT_TABLES_LABEL"));

			m_currentActivityPanel.add(htl, BorderLayout.NORTH);
		}

		return m_currentActivityPanel;
	}

	public JPanel getCompletedActivityPanel() {

		if (m_finishedActivityPanel == null) {
			BorderLayout brd = new BorderLayout();
			brd.setVgap(5);
			m_finishedActivityPanel = new JPanel(brd);
			m_finishedActivityPanel.setPreferredSize(new Dimension(getPanelWidth(), 125));

			JLabel  htl = new JLabel();
			htl.setText(MigrationAddinArb.getString("DATAMOVE_COMPLETED_TABLES_LABEL"));

			m_finishedActivityPanel.add(htl, BorderLayout.NORTH);
			JScrollPane finishedActivityScrollPane = new JScrollPane();
			m_finishedActivityPanel.add(finishedActivityScrollPane, BorderLayout.CENTER);
			finishedActivityScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			finishedActivityScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

			// set the headings
			String[] headings = getBelowColumnNames();
			m_finishedActivityTableModel = new DefaultTableModel(null, headings) {
				@Override
				public boolean isCellEditable(int row, int column) {
					return false;//Disallow the editing of any cell
				}
			};

			// Tooltip shows the table name from column 0 of the hovered row.
			m_finishedActivityTable = new JTable() {
				@Override
				public String getToolTipText(MouseEvent e) {
					String tip = null;
					java.awt.Point p = e.getPoint();
					int rowIndex = rowAtPoint(p);
					int columnIndex = convertColumnIndexToModel(columnAtPoint(p));

					if ((columnIndex > 0) || (columnIndex < 4)) {
						tip = getValueAt(rowIndex, 0).toString();
					}

					return tip;
				}
			};

			finishedActivityScrollPane.setViewportView(m_finishedActivityTable);
			m_finishedActivityTable.setModel(m_finishedActivityTableModel);
		}

		return m_finishedActivityPanel;
	}

	/**
	 * Event id 3 carries the DataMoveDrone of a finished table and appends one row to the
	 * completed table; any other id carries a DroneState array, one element per drone, which
	 * overwrites the current table row by row.
	 */
	public void raiseEvent(final DataMoveEvent event) {
		Runnable r = new Runnable() {
			public void run() {
				try {
					int completed = 0;
					// a table has finished: add it to the completed list
					if (event.getEventId() == 3) {
						DataMoveDrone dmd = (DataMoveDrone) event.getSupplementaryData();
						if (dmd != null) {
							DroneState droneState = dmd.getState();
							// A drone whose current table name is empty adds no row.
							if (droneState.getCurrentTable().length() != 0) {
								Vector<String> x = new Vector<String>();
								x.add(droneState.getCurrentTable());
								x.add(new Long(droneState.getRowsMoved()).toString());
								// A row count of -1 is shown as a message string instead of a
								// number; other counts are shown as given.
								x.add(((droneState.getTableRowCount() == -1) ? Messages.getString("DataMoveGui.0")
										: Long.valueOf(droneState.getTableRowCount())).toString());
								x.add(new Long(droneState.getThisErrorCount()).toString());
								x.add(new Long(droneState.getTotalErrorCount()).toString());
								synchronized (m_finishedActivityTableModel) {
									m_finishedActivityTableModel.addRow(x);
								}
								// Scrolls to the new last row so the latest finished table stays
								// in view.
								Rectangle cr = m_finishedActivityTable.getCellRect((m_finishedActivityTableModel
										.getRowCount() - 1), 0, true);
								m_finishedActivityTable.scrollRectToVisible(cr);
								m_finishedActivityTableModel.fireTableDataChanged();
							}
						}
					} else {
						DroneState[] ds = (DroneState[]) event.getSupplementaryData();
						if (ds != null) {
							// Rows are only added, never removed: with 3 drones and 1 existing
							// row, two empty rows of getColumnNames().length cells are added; if
							// later arrays are shorter, the extra rows keep their old values.
							while (m_currentActivityTableModel.getRowCount() < ds.length) {
								Object[] arow = new Object[getColumnNames().length];
								m_currentActivityTableModel.addRow(arow);
							}
							m_currentActivityTableModel.fireTableDataChanged();

							// Row i reflects ds[i], written by model column index.
							for (int i = 0; i < ds.length; i++) {
								completed += ds[i].getTotalTablesMoved();
								m_currentActivityTableModel.setValueAt(ds[i].getId(), i, 0);
								m_currentActivityTableModel.setValueAt(ds[i].getCurrentTable(), i, 1);
								m_currentActivityTableModel.setValueAt(ds[i].getProcessState(), i, 2);
								m_currentActivityTableModel.setValueAt(ds[i].getRowsMoved(), i, 3);
								m_currentActivityTableModel.setValueAt((ds[i].getTableRowCount() == -1) ? Messages.getString("DataMoveGui.1") //$NON-NLS-1$
										: Long.valueOf(ds[i].getTableRowCount()), i, 4);
								m_currentActivityTableModel.setValueAt(ds[i].getThisErrorCount(), i, 5);
								m_currentActivityTableModel.setValueAt(ds[i].getTotalErrorCount(), i, 6);
							}
							m_currentActivityTableModel.fireTableDataChanged();
						}
					}
				} catch (Exception ex) {
					// Any failure, including a null table or model when a panel was not yet built,
					// is logged as a warning and the event is dropped.
					Logger.getLogger(DataMoveGui.class.getName()).log(Level.WARNING, ex.getMessage(), ex);
				}
			}
		};

		// Swing components must be touched on the event dispatch thread, so work from other
		// threads is queued with invokeLater rather than run directly.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
}
