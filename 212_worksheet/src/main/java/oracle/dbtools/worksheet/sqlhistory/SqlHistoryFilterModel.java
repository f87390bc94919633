/*
 * Shows a filtered view of another table model, mapping view rows to underlying rows through a
 * lazily built index list. The list is dropped and rebuilt on the next access whenever the filter
 * changes or the underlying model fires any change; columns pass through unchanged. The view
 * registers itself with a history database model so that model can reach it.
 */
package oracle.dbtools.worksheet.sqlhistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import oracle.dbtools.worksheet.sqlhistory.db.HistoryDBTableModel;

/**
 * The rows of the SQL history whose text or connection holds the filter text (any case); an
 * empty filter shows all.
 */
@SuppressWarnings("serial")
public class SqlHistoryFilterModel extends AbstractTableModel implements HistoryDBTableModel.Filtered {
	private final TableModel m_model;
	private String m_filter = "";
	private List<Integer> m_rows;

	public SqlHistoryFilterModel(TableModel model) {
		m_model = model;
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Drops the index so view rows never point at stale underlying rows.
				m_rows = null;
				fireTableDataChanged();
			}
		});
		if (model instanceof HistoryDBTableModel) {
			((HistoryDBTableModel) model).addFiltered(this);
		}
	}

	public void setFilter(String text) {
		// Stored lowercased, so matches only has to lowercase the cell text. Null becomes empty,
		// which shows every row.
		m_filter = text == null ? "" : text.toLowerCase(Locale.ROOT);
		m_rows = null;
		fireTableDataChanged();
	}

	private List<Integer> rows() {
		if (m_rows == null) {
			List<Integer> l = new ArrayList<Integer>();
			for (int r = 0; r < m_model.getRowCount(); r++) {
				if (m_filter.isEmpty() || matches(r)) {
					l.add(r);
				}
			}
			m_rows = l;
		}
		return m_rows;
	}

	private boolean matches(int row) {
		// Only columns 0 and 1 are searched: the filter "emp" matches a cell holding "SELECT *
		// FROM EMP".
		for (int c : new int[] { 0, 1 }) {
			Object v = m_model.getValueAt(row, c);
			if (v != null && v.toString().toLowerCase(Locale.ROOT).contains(m_filter)) {
				return true;
			}
		}
		return false;
	}

	/** The row of the history that the row of this view shows. */
	public int getRealRowIndex(int row) {
		// A view row past the end makes the list throw IndexOutOfBoundsException.
		return rows().get(row);
	}

	public int getRowCount() {
		return rows().size();
	}

	public int getColumnCount() {
		return m_model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return m_model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return m_model.getColumnClass(column);
	}

	public Object getValueAt(int row, int column) {
		return m_model.getValueAt(rows().get(row), column);
	}
}
