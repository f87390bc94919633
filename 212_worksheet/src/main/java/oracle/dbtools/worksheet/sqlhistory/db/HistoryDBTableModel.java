package oracle.dbtools.worksheet.sqlhistory.db;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.worksheet.Messages;
import oracle.dbtools.worksheet.sqlhistory.db.HistoryDB.HistoryItem;

/**
 * The SQL history as a table, one row per entry of the store: the text, the connection, when it
 * last ran, SQL or script, and the seconds it took.
 */
@SuppressWarnings("serial")
public final class HistoryDBTableModel extends AbstractTableModel {
	private static HistoryDBTableModel s_instance;
	private static final String[] COLUMNS = { "SqlEditorHistory.1", "SqlEditorHistory.3", "SqlEditorHistory.2",
			"SqlEditorHistory.4", "SqlEditorHistory.5" };

	/** What shows a filtered view of the history; told when the filter is set here. */
	public interface Filtered {
		void setFilter(String text);
	}

	private final List<Filtered> m_filtered = new CopyOnWriteArrayList<Filtered>();
	private List<HistoryItem> m_rows;

	private HistoryDBTableModel() {
	}

	public static synchronized HistoryDBTableModel getInstance() {
		if (s_instance == null) {
			s_instance = new HistoryDBTableModel();
		}
		return s_instance;
	}

	private List<HistoryItem> rows() {
		if (m_rows == null) {
			m_rows = HistoryDB.getInstance().getItems();
		}
		return m_rows;
	}

	@Override
	public void fireTableDataChanged() {
		m_rows = null;
		super.fireTableDataChanged();
	}

	/** Sets the filter text of the views over the history. */
	public void setFilter(String text) {
		for (Filtered f : m_filtered) {
			f.setFilter(text);
		}
	}

	public void addFiltered(Filtered f) {
		m_filtered.add(f);
	}

	public int getRowCount() {
		return rows().size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return Messages.getString(COLUMNS[column]);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 2 ? Long.class : column == 4 ? Float.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		HistoryItem item = rows().get(row);
		switch (column) {
		case 0:
			return item.getSql();
		case 1:
			return item.getConnection();
		case 2:
			return item.getTimestamp();
		case 3:
			return item.getType();
		default:
			return item.getElapsed();
		}
	}
}
