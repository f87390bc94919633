/*
 * Records a finished run in the history store off the Swing thread, then posts a refresh of the
 * history table back to the Swing thread. The table model drops its cached copy of the entries
 * when fired, so its next read picks up the new entry.
 */
package oracle.dbtools.worksheet.sqlhistory;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.worksheet.sqlhistory.db.HistoryDB;
import oracle.dbtools.worksheet.sqlhistory.db.HistoryDBTableModel;

/**
 * Records one run in the SQL history, in the background, and refreshes the history's table.
 */
class SqlHistoryTask extends RaptorTask<Void> {
	private final String m_sql;
	private final String m_type;
	private final String m_connection;
	private final float m_elapsed;

	SqlHistoryTask(String sql, String type, String connection, float elapsed) {
		super("SQL History", true, IRaptorTaskRunMode.NO_GUI);
		m_sql = sql;
		m_type = type;
		m_connection = connection;
		m_elapsed = elapsed;
	}

	@Override
	protected Void doWork() {
		HistoryDB.getInstance().addItem(m_sql, m_connection, m_type, m_elapsed);
		// The table's listeners must be told on the Swing thread, so the refresh is posted there
		// instead of fired from the background task.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				HistoryDBTableModel.getInstance().fireTableDataChanged();
			}
		});
		return null;
	}
}
