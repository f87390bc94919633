/*
 * Keeps the SQL history in memory, oldest first by last-run time, and mirrors each entry to its
 * own XML properties file in one folder. The single instance, made on the first getInstance call,
 * loads every readable .xml file there. After that, addItem, deleteItems and migrateOldHistory
 * change the list and the files together under the instance's lock. An entry is matched by its
 * text plus its connection, so running it again moves it to the end and rewrites its file in
 * place.
 */
package oracle.dbtools.worksheet.sqlhistory.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.worksheet.sqlhistory.SqlEditorHistory;

/**
 * The SQL history store: one entry per statement or script run from a worksheet (its text, the
 * connection, when it last ran, SQL or script, how long it took), newest last. Each entry is a
 * file in the history folder (SqlEditorHistory.NEW_HISTORY_DIR_PATH); running the same text on the
 * same connection again updates its entry.
 */
public final class HistoryDB {
	private static final Logger LOGGER = Logger.getLogger(HistoryDB.class.getName());
	/**
	 * Created lazily by getInstance, under the class lock.
	 */
	private static HistoryDB s_instance;

	/** One entry of the history. */
	public static final class HistoryItem {
		private final String m_sql;
		private final String m_connection;
		private final String m_type;
		private long m_timestamp;
		private float m_elapsed;
		/**
		 * The file the entry lives in; null until the entry is read from or first written to disk,
		 * after which write keeps reusing it.
		 */
		private File m_file;

		HistoryItem(String sql, String connection, String type, long timestamp, float elapsed) {
			m_sql = sql;
			m_connection = connection;
			m_type = type;
			m_timestamp = timestamp;
			m_elapsed = elapsed;
		}

		public String getSql() {
			return m_sql;
		}

		public String getConnection() {
			return m_connection;
		}

		public String getType() {
			return m_type;
		}

		public long getTimestamp() {
			return m_timestamp;
		}

		public float getElapsed() {
			return m_elapsed;
		}
	}

	private final File m_dir;
	private final List<HistoryItem> m_items = new ArrayList<HistoryItem>();

	private HistoryDB(File dir) {
		m_dir = dir;
		// A file that cannot be parsed or has no sql property is skipped because read returns
		// null; listFiles returns null when the folder cannot be listed.
		File[] files = dir.listFiles((d, n) -> n.endsWith(".xml"));
		if (files != null) {
			for (File f : files) {
				HistoryItem item = read(f);
				if (item != null) {
					item.m_file = f;
					m_items.add(item);
				}
			}
		}
		// Listing order is not defined, so entries are sorted by timestamp; an entry stored
		// without a timestamp reads as 0 and comes first.
		Collections.sort(m_items, (a, b) -> Long.compare(a.m_timestamp, b.m_timestamp));
	}

	public static synchronized HistoryDB getInstance() {
		if (s_instance == null) {
			File dir = new File(SqlEditorHistory.NEW_HISTORY_DIR_PATH);
			// Makes sure the folder exists before any write; this does nothing when it is already
			// there.
			dir.mkdirs();
			s_instance = new HistoryDB(dir);
		}
		return s_instance;
	}

	public synchronized int historySize() {
		return m_items.size();
	}

	public synchronized List<HistoryItem> getItems() {
		// Returns a copy, so a caller such as the table model can keep it outside the lock while
		// the store goes on changing.
		return new ArrayList<HistoryItem>(m_items);
	}

	/** Records that sql ran on connection just now, taking elapsed seconds. */
	public synchronized void addItem(String sql, String connection, String type, float elapsed) {
		long now = System.currentTimeMillis();
		for (HistoryItem item : m_items) {
			// String.valueOf lets two null connections compare equal instead of throwing.
			if (item.m_sql.equals(sql) && String.valueOf(item.m_connection).equals(String.valueOf(connection))) {
				// Removing and re-adding moves the entry to the end, which keeps the list ordered
				// by timestamp; the loop returns right after, so no iteration follows the change.
				// The entry keeps its first type.
				m_items.remove(item);
				item.m_timestamp = now;
				item.m_elapsed = elapsed;
				m_items.add(item);
				write(item);
				return;
			}
		}
		HistoryItem item = new HistoryItem(sql, connection, type, now, elapsed);
		m_items.add(item);
		write(item);
	}

	/** Deletes the entries at these indexes of the history. */
	public synchronized void deleteItems(int[] indexes) {
		// Entries are gathered first and removed afterwards, because removing by index in the
		// first loop would shift the later indexes. Out-of-range indexes are ignored, and a
		// repeated index removes only once. Example: indexes {0, 2} on [a, b, c] remove a and c.
		List<HistoryItem> gone = new ArrayList<HistoryItem>();
		for (int i : indexes) {
			if (i >= 0 && i < m_items.size()) {
				gone.add(m_items.get(i));
			}
		}
		for (HistoryItem item : gone) {
			m_items.remove(item);
			if (item.m_file != null) {
				item.m_file.delete();
			}
		}
	}

	/**
	 * Takes the entries of the history file of older versions (SqlEditorHistory.OLD_HISTORY_FILE_PATH,
	 * entries in the same form as the store's) into the store.
	 */
	public static void migrateOldHistory(RaptorTask<?> task) {
		// A missing or unreadable file gives null, and nothing happens. The read entry has no file
		// yet, so write below names a new one in the history folder.
		HistoryItem item = read(new File(SqlEditorHistory.OLD_HISTORY_FILE_PATH));
		if (item != null) {
			HistoryDB db = getInstance();
			synchronized (db) {
				for (HistoryItem existing : db.m_items) {
					if (existing.m_sql.equals(item.m_sql) && String.valueOf(existing.m_connection).equals(String.valueOf(item.m_connection))) {
						return;
					}
				}
				db.m_items.add(item);
				// The migrated entry may be older than those already held, so the list is sorted
				// again to keep timestamp order.
				Collections.sort(db.m_items, (a, b) -> Long.compare(a.m_timestamp, b.m_timestamp));
				db.write(item);
			}
		}
	}

	private static HistoryItem read(File f) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.loadFromXML(in);
			String sql = p.getProperty("sql");
			if (sql == null) {
				return null;
			}
			// Missing properties fall back to TYPE_SQL_HISTORY, timestamp 0 and elapsed -1; a
			// number that fails to parse is caught as a RuntimeException and the file is skipped.
			return new HistoryItem(sql, p.getProperty("connection"), p.getProperty("type", SqlEditorHistory.TYPE_SQL_HISTORY),
					Long.parseLong(p.getProperty("timestamp", "0")), Float.parseFloat(p.getProperty("elapsed", "-1")));
		} catch (IOException | RuntimeException e) {
			LOGGER.log(Level.FINE, f + ": " + e.getMessage());
			return null;
		}
	}

	private void write(HistoryItem item) {
		if (item.m_file == null) {
			// The name is made once from the first timestamp and the hex hash of the text, e.g.
			// timestamp 1000 with hash 255 gives 1000-ff.xml; later updates overwrite that same
			// file.
			item.m_file = new File(m_dir, item.m_timestamp + "-" + Integer.toHexString(item.m_sql.hashCode()) + ".xml");
		}
		Properties p = new Properties();
		p.setProperty("sql", item.m_sql);
		// Properties cannot hold a null value, so a null connection is left out and reads back as
		// null.
		if (item.m_connection != null) {
			p.setProperty("connection", item.m_connection);
		}
		p.setProperty("type", item.m_type);
		p.setProperty("timestamp", Long.toString(item.m_timestamp));
		p.setProperty("elapsed", Float.toString(item.m_elapsed));
		try (OutputStream out = new FileOutputStream(item.m_file)) {
			p.storeToXML(out, null);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, item.m_file + ": " + e.getMessage());
		}
	}
}
