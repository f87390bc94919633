/*
 * Checks whether table statistics on one connection were refreshed within a given number of hours
 * and, if not, shows an alert that lets the user go on or cancel. displayWarning first runs five
 * queries: the recent-update count, the newest and oldest statistics rows, and the counts of
 * tables with and without statistics, all excluding the listed system owners. It then passes the
 * results to the dialog. Each query method holds the Connections lock on the shared connection and
 * releases it in a finally block. Errors are logged and turned into fallback values (false, -1,
 * null) rather than thrown.
 */
package oracle.dbtools.raptor.timesten.dialogs.connection;

import java.awt.Dialog;
import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.timesten.dialogs.OutdatedTableStatsAlertDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.i18n.text.OraSimpleDateFormat;

public class TableStatistics {

	private static Logger LOGGER = Logger.getLogger(TableStatistics.class.getPackage().getName());
	private final Connection theConnection;
	/**
	 * Owner window for the alert; each constructor sets at most one of frame and dialog, and with
	 * neither set displayWarning never shows the alert.
	 */
	private Frame frame;
	private Dialog dialog;

	/**
	 * The stored timestamp is text, so it is converted with TO_DATE before comparing; :hours is
	 * bound to a negative number so the cutoff lies in the past.
	 */
	private static final String ROW_COUNT_UPDATED_STATISTICS =
			"SELECT count(*) FROM sys.tbl_stats s1, sys.tables s2 WHERE s1.tblid = s2.tblid AND s2.tblowner " +
					"NOT IN ('PUBLIC', 'SYS', 'TTREP', 'GRID', 'SYSTEM') AND TO_DATE(rtrim(s1.LASTSTATSUPDATE),'Dy Mon  DD HH24:MI:SS " +
					"YYYY') > TIMESTAMPADD (SQL_TSI_HOUR, :hours, SYSDATE)";

	/**
	 * Preset to true by displayWarning, set by the runnable on the event thread and read back only
	 * after that runnable has finished.
	 */
	private boolean theConfirmOrCancel;

	/**
	 * Matches by trimmed owner and name, so tables whose padded sys.tables names equal an
	 * all_tables entry count as having statistics.
	 */
	private static final String COUNT_NO_STATS_TABLES = "SELECT count(*) FROM all_tables where owner NOT IN " +
			"('PUBLIC', 'SYS', 'TTREP', 'GRID', 'SYSTEM') and(owner,table_name) not in (SELECT trim(tblowner) " +
			"as owner, trim(tblname) as table_name  FROM sys.tbl_stats s1, sys.tables s2 WHERE s1.tblid = s2.tblid)";
	private static final String COUNT_STATS_TABLES = "SELECT count(*) FROM sys.tbl_stats s1, sys.tables s2 WHERE s1.tblid = s2.tblid " +
			"AND s2.tblowner NOT IN ('PUBLIC', 'SYS', 'TTREP', 'GRID', 'SYSTEM')";
	/**
	 * Several tables can share the maximum timestamp; getTableStatsHelper reads only the first
	 * returned row.
	 */
	private static final String LAST_UPDATED_TABLE = "SELECT LASTSTATSUPDATE,TBLNAME,TBLOWNER FROM sys.tbl_stats " +
			"s1, sys.tables s2 WHERE s1.tblid = s2.tblid and LASTSTATSUPDATE = (select max(LASTSTATSUPDATE) FROM " +
			"sys.tbl_stats s1, sys.tables s2 WHERE s1.tblid = s2.tblid AND s2.tblowner" +
			" NOT IN ('PUBLIC', 'SYS', 'TTREP', 'GRID', 'SYSTEM'))";
	private static final String LEAST_UPDATED_TABLE = "SELECT LASTSTATSUPDATE,TBLNAME,TBLOWNER FROM sys" +
			".tbl_stats s1, sys.tables s2 WHERE s1.tblid = s2.tblid and LASTSTATSUPDATE = " +
			"(select min(LASTSTATSUPDATE) FROM sys.tbl_stats s1, sys.tables s2 WHERE s1.tblid = s2.tblid " +
			"AND s2.tblowner NOT IN ('PUBLIC', 'SYS', 'TTREP', 'GRID', 'SYSTEM'))";



	public class StatsTableInfo {

		public String name;
		public String owner;
		public String updatedOn;

		/**
		 * Parses with English day and month names regardless of the default locale.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.US);

		/**
		 * Reformats the raw timestamp into the session's NLS_DATE_FORM pattern; if there is no
		 * config, the pattern fails to compile, or the text doesn't parse, the raw string is kept
		 * as is.
		 */
		public void setUpdatedOn(String updatedOn) {

			DBConfig dbConfig = DBConfig.getInstance();
			if (dbConfig != null) {
				String format = "";
				try {
					format = dbConfig.getString("NLS_DATE_FORM");
					OraSimpleDateFormat newFormat = new OraSimpleDateFormat(format, Locale.getDefault());
					LOGGER.log(Level.INFO, "Trying to convert date to : " + format);
					try {
						this.updatedOn = newFormat.format(dateFormat.parse(updatedOn));
					} catch (ParseException pe) {
						LOGGER.log(Level.INFO, "Can't parse date : " + updatedOn);
						this.updatedOn = updatedOn;
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Can't compile pattern : " + format, e);
					this.updatedOn = updatedOn;
				}
			} else {
				this.updatedOn = updatedOn;
			}
		}

		@Override
		public String toString() {
			return "Table name: " + name + " Owner: " + owner + " Stats updated on: " + updatedOn;
		}
	}

	public TableStatistics(Connection theConnection) {
		this.theConnection = theConnection;
	}

	public TableStatistics(Connection theConnection, Frame frame) {
		this.theConnection = theConnection;
		this.frame = frame;
	}

	public TableStatistics(Connection theConnection, Dialog dialog) {
		this.theConnection = theConnection;
		this.dialog = dialog;
	}

	public int displayWarning() {
		return displayWarning(24);
	}

	/**
	 * Returns 1 when statistics are recent, when no owner window exists, when the dialog is
	 * confirmed, or when showing it fails; returns 0 only if the dialog is cancelled.
	 */
	public int displayWarning(int hours) {

		// All queries run before any UI work, so the event thread never waits on the database
		// here.
		boolean lastUpdate = anyUpdatesInTheLastDay(hours);
		final StatsTableInfo lastUpdated = getLastStatTable();
		final StatsTableInfo leastUpdated = getLeastStatTable();
		final int notStat = getTableCountWithNoStatistics();
		final int statTables = getTableCountWithStatistics();
		theConfirmOrCancel = true;

		if (!lastUpdate) {
			if ((frame != null) || (dialog != null)) {
				Runnable r = new Runnable() {

					@Override
					public void run() {
						OutdatedTableStatsAlertDialog dialog = null;

						// Frame takes precedence when both owners are set.
						if (frame != null) {
							dialog =
									new OutdatedTableStatsAlertDialog(frame, statTables, notStat, lastUpdated,
											leastUpdated);
						} else {
							dialog =
									new OutdatedTableStatsAlertDialog(TableStatistics.this.dialog, statTables,
											notStat, lastUpdated, leastUpdated);
						}
						if (dialog.runDialog()) {
							theConfirmOrCancel = true;
						} else {
							theConfirmOrCancel = false;
						}
					}
				};

				// invokeAndWait must not be called on the event thread itself, so the runnable
				// runs directly there.
				if (SwingUtilities.isEventDispatchThread()) {
					r.run();
				} else {
					try {
						SwingUtilities.invokeAndWait(r);
					} catch (InvocationTargetException e) {
						LOGGER.log(Level.SEVERE, "Can't excecute warning ", e);
					} catch (InterruptedException e) {
						LOGGER.log(Level.SEVERE, "Can't excecute warning ", e);
					}

				}
			}
		}

		return theConfirmOrCancel ? 1 : 0;

	}

	public boolean anyUpdatesInTheLastDay() {
		return anyUpdatesInTheLastDay(24);
	}

	/**
	 * Any negative or zero count, or a SQL error, yields false.
	 */
	public boolean anyUpdatesInTheLastDay(int hours) {

		// negative offset: look back from SYSDATE
		Map<String, Object> errorHash = new HashMap<String, Object>();
		// The sign flip turns a look-back of, say, 24 hours into TIMESTAMPADD(SQL_TSI_HOUR, -24,
		// SYSDATE).
		errorHash.put("hours", -hours);

		Connections.getInstance().lock(theConnection);
		ResultSet rset =
				DBUtil.getInstance(theConnection).executeQuery(ROW_COUNT_UPDATED_STATISTICS, errorHash);

		boolean any = false;
		try {
			if (rset.next()) {

				LOGGER.log(Level.INFO, rset.getInt(1) + " table statistics have been updated in the last "
						+ hours);
				any = rset.getInt(1) > 0;
			}
			if (!any) {
				LOGGER.log(Level.WARNING, "Table statistics have not been update in the last " + hours);
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "Cannot assess when table statistics was updated", e);

		} finally {
			DBUtil.closeResultSet(rset);
			Connections.getInstance().unlock(theConnection);
		}

		return any;

	}

	public int getTableCountWithNoStatistics() {
		return countNumberTablesHelper(COUNT_NO_STATS_TABLES);
	}

	public int getTableCountWithStatistics() {
		return countNumberTablesHelper(COUNT_STATS_TABLES);
	}


	/**
	 * Returns the first column of the first row, or -1 when the query fails or returns no row, so
	 * callers can't tell an error from a missing row.
	 */
	private int countNumberTablesHelper(String sql) {

		Statement stmt = null;
		try {
			stmt = theConnection.createStatement();
			Connections.getInstance().lock(theConnection);
			ResultSet rset = stmt.executeQuery(sql);

			if (rset.next()) {
				return rset.getInt(1);
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "Cannot count tables with stats", e);

		} finally {
			try {
				if (stmt != null) {
					// Closing the statement also closes its result set, which is never closed on
					// its own.
					stmt.close();
				}
			} catch (SQLException e) {
				LOGGER.log(Level.SEVERE, "Cannot close statement", e);
			}
			Connections.getInstance().unlock(theConnection);
		}
		return -1;

	}

	public StatsTableInfo getLastStatTable() {

		return getTableStatsHelper(LAST_UPDATED_TABLE);
	}

	public StatsTableInfo getLeastStatTable() {

		return getTableStatsHelper(LEAST_UPDATED_TABLE);
	}



	/**
	 * Returns an object whose fields stay null when no row exists, and null only when a
	 * SQLException occurs.
	 */
	private StatsTableInfo getTableStatsHelper(String sql) {

		StatsTableInfo stats = new StatsTableInfo();
		Statement stmt = null;
		try {

			stmt = theConnection.createStatement();
			Connections.getInstance().lock(theConnection);
			ResultSet rset = stmt.executeQuery(sql);
			if (rset.next()) {

				// Columns are trimmed because the stored names and timestamp can carry padding
				// that would otherwise show up in the dialog.
				stats.name = rset.getString(2).trim();
				stats.owner = rset.getString(3).trim();
				stats.setUpdatedOn(rset.getString(1).trim());

			}
			return stats;
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "Cannot get updated table info", e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				LOGGER.log(Level.SEVERE, "Cannot close statement", e);
			}
			Connections.getInstance().unlock(theConnection);
		}
		return null;
	}

}
