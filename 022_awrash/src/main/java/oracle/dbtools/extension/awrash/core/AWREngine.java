package oracle.dbtools.extension.awrash.core;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.SQLPLUSCmdFormatter;
import oracle.dbtools.extension.awrash.command.AWRMessages;
import oracle.dbtools.extension.awrash.command.Mode;
import oracle.dbtools.extension.awrash.exception.CanNotListSnapShotException;
import oracle.dbtools.extension.awrash.exception.NoPrivilegesAvailableException;
import oracle.dbtools.extension.awrash.utility.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Engine to run all AWR queries that need to be executed from an SQLCL command.
 */
public class AWREngine {

	private final ScriptRunnerContext ctx;
	private final Connection conn;
	private final DBUtil dbUtil;

	public AWREngine(ScriptRunnerContext ctx, Connection conn) {
		this.ctx = ctx;
		this.conn = conn;
		// All queries go through this one DBUtil. When a query returns null, several methods below
		// read its last exception to explain the failure.
		this.dbUtil = DBUtil.getInstance(this.conn);
	}

	/**
	 * Creates an AWR report to show performance metrics between specified snap
	 * ids.
	 *
	 * @param beginSnapId The first snapshot ID in the sequence.
	 * @param endSnapId The last snapshot ID in the sequence.
	 * @param mode The format of the report; defaults to HTML.
	 * @throws NoPrivilegesAvailableException If the user has no proper application privileges.
	 * @throws SQLException Any SQL Exception is thrown when querying the database.
	 * @throws IllegalArgumentException If any of the provided snapshot id's is invalid or there are not enough snapshots.
	 */
	public void createReport(String beginSnapId, String endSnapId, Mode mode)
			throws NoPrivilegesAvailableException, SQLException, IllegalArgumentException {
		// The privilege check runs before any other query.
		if (!hasAWRPrivileges(this.dbUtil)) {
			throw new NoPrivilegesAvailableException(AWRMessages.getString(AWRMessages.AWR_NO_EXEC_PRIVILEGES));
		}
		if(null == mode) {
			mode = Mode.HTML;
		}
		// With no begin id, the second-last snapshot is used. Together with the end default,
		// omitting both ids reports on the latest interval.
		if(null == beginSnapId) {
			beginSnapId = getSecondLastSnapshotId();
			if(null == beginSnapId) {
				throw new IllegalArgumentException(AWRMessages.getString(AWRMessages.AWR_NOT_ENOUGH_SNAPSHOTS));
			}
		} else if (snapshotDoesNotExist(beginSnapId) || isNotValidInteger(beginSnapId)){
			throw new IllegalArgumentException(MessageFormat.format(AWRMessages.getString(AWRMessages.AWR_INVALID_SNAPSHOT_ID),
					beginSnapId));
		}

		// With no end id, the most recent snapshot is used.
		if(null == endSnapId) {
			endSnapId = getLastSnapshotId();
			if(null == endSnapId) {
				throw new IllegalArgumentException(AWRMessages.getString(AWRMessages.AWR_NOT_ENOUGH_SNAPSHOTS));
			}
		} else if (snapshotDoesNotExist(endSnapId) || isNotValidInteger(endSnapId)){
			throw new IllegalArgumentException(MessageFormat.format(AWRMessages.getString(AWRMessages.AWR_INVALID_SNAPSHOT_ID),
					endSnapId));
		}

		// e.g. getHTMLReport or getTEXTReport.
		String queryType = "get" + mode.toString() + "Report";

		String sqlQuery = QueryUtils.getXmlQueries().getQuery(queryType, this.conn).getSql();
		// Map.of rejects null values. Both ids are non-null by this point.
		Map<String, String> binds = Map.of("beginSnapId", beginSnapId, "endSnapId", endSnapId);

		try (ResultSet rs = this.dbUtil.executeOracleQuery(sqlQuery, binds)) {
			// A null ResultSet means the query failed; the cause comes from DBUtil's last
			// exception.
			if (null == rs) {
				throw new SQLException(
						MessageFormat.format(AWRMessages.getString(AWRMessages.AWR_ERROR_GENERATE_REPORT), mode.toString(),
								this.dbUtil.getLastException().getMessage()));
			}
			// Write failures are printed inside generateReportFile, so createReport returns
			// normally even when no file was written.
			generateReportFile(rs, beginSnapId, endSnapId, mode);
		}
	}

	/**
	 * Checks if a given snapshot id exists.
	 *
	 * @param snapshotId The snapshot to be checked.
	 * @return true if the snapshot does not exist, otherwise false.
	 */
	private boolean snapshotDoesNotExist(String snapshotId) {
		String sqlQuery = QueryUtils.getXmlQueries().getQuery("snapShotExists", this.conn).getSql();
		var result = this.dbUtil.executeReturnOneCol(sqlQuery, Map.of("snapId", snapshotId));
		// Only the exact marker "valid_id" counts as existing. A null or any other result is
		// treated as missing.
		return !("valid_id".equals(result));
	}

	/**
	 * Checks if a given String can be converted to an Integer.
	 *
	 * @param integer The string to be examined.
	 * @return true if it cannot be converted to an Integer, otherwise false.
	 */
	private boolean isNotValidInteger(String integer) {
		try {
			// Only values in int range pass. For example, 2147483648 is rejected, while "-5" and
			// "+5" are accepted.
			Integer.valueOf(integer);
		} catch (NumberFormatException e) {
			return true;
		}
		return false;
	}

	/**
	 * Writes the complete AWR report to a file within the working directory.
	 *
	 * @param rs The results that need to be written to disk.
	 * @param beginSnapId The starting snapshot ID.
	 * @param endSnapId The ending snapshot ID.
	 * @param mode The mode the report format to be used.
	 */
	private void generateReportFile(ResultSet rs, String beginSnapId, String endSnapId, Mode mode) {

		// Builds a name like awr_<container>_<begin time>_<end time>.html. A null from any of
		// these queries appears as "null" in the name.
		String fileName = String.format("awr_%s_%s_%s.%s",
				getDbContainerName(),
				getSnapBeginIntervalTime(beginSnapId),
				getSnapEndIntervalTime(endSnapId),
				getFileExtension(mode));

		String fileFullPath = getReportFileFullPah(fileName);

		// FileWriter uses the platform default charset and overwrites an existing file of the same
		// name.
		try (BufferedWriter awr_file = new BufferedWriter(new FileWriter(fileFullPath))) {
			while (rs.next()) {
				String line = rs.getString(1);
				// Null rows become empty lines, so the report keeps one line per row.
				if (null == line ) {
					line = "";
				}
				awr_file.write(line);
				awr_file.write(System.lineSeparator());
			}
			// The caller's try-with-resources closes the ResultSet again. A second close is a
			// no-op under JDBC.
			rs.close();
			this.ctx.writeln(MessageFormat.format(AWRMessages.getString(AWRMessages.AWR_REPORT_GENERATED), fileName));
		} catch (IOException | SQLException e) {
			// Errors are reported to the console, not thrown, and the success message is skipped.
			this.ctx.writeln(String.format("Cannot write output file: %s", e.getMessage()));
		}
	}

	/**
	 * Returns the name of the database container that is currently connected to.
	 *
	 * @return the name of the database container that is currently connected to.
	 */
	private String getDbContainerName() {
		String sqlQuery = QueryUtils.getXmlQueries().getQuery("getDbContainerName", this.conn).getSql();
		return this.dbUtil.executeReturnOneCol(sqlQuery);
	}

	/**
	 * Returns the date and time at which the starting snapshot was taken.
	 *
	 * @param beginSnapId the starting snapshot ID.
	 * @return the begin interval time of the starting snapshot.
	 */
	private String getSnapBeginIntervalTime(String beginSnapId) {
		String sqlQuery = QueryUtils.getXmlQueries().getQuery("getSnapBeginIntervalTime",this.conn).getSql();
		return this.dbUtil.executeReturnOneCol(sqlQuery, Map.of("begin_snap_id", beginSnapId));
	}

	/**
	 * Returns the date and time at which the ending snapshot was taken.
	 *
	 * @param endSnapId the ending snapshot ID.
	 * @return the end interval time of the ending snapshot.
	 */
	private String getSnapEndIntervalTime(String endSnapId) {
		String sqlQuery = QueryUtils.getXmlQueries().getQuery("getSnapEndIntervalTime",this.conn).getSql();
		return this.dbUtil.executeReturnOneCol(sqlQuery, Map.of("end_snap_id", endSnapId));
	}

	/**
	 * Returns the most recent snapshot ID.
	 *
	 * @return the most recent snapshot ID.
	 */
	private String getLastSnapshotId() {
		String sqlQuery = QueryUtils.getXmlQueries().getQuery("getLastSnapShotId", conn).getSql();
		return this.dbUtil.executeReturnOneCol(sqlQuery);
	}

	/**
	 * Returns the second-last snapshot ID.
	 *
	 * @return the second-last snapshot ID.
	 */
	private String getSecondLastSnapshotId() {
		String sqlQuery = QueryUtils.getXmlQueries().getQuery("getSecondLastSnapShotId", conn).getSql();
		return this.dbUtil.executeReturnOneCol(sqlQuery);
	}

	/**
	 * Returns the extension of a report to be generated.
	 *
	 * @param mode The report format.
	 * @return The file extension for the given mode.
	 */
	private String getFileExtension(Mode mode) {
		String extension;
		if (mode == Mode.TEXT) {
			// TEXT gives "txt" by dropping every e from "text". Other modes use the lowercase
			// name, e.g. HTML gives "html".
			extension = mode.toString().toLowerCase().replace("e", "");

		} else {
			extension = mode.toString().toLowerCase();
		}
		return extension;
	}

	/**
	 * Returns the full path to where the report file will be written.
	 *
	 * @param fileName The name of the file for which full path is required.
	 * @return the full path of the report file.
	 */
	private String getReportFileFullPah(String fileName) {
		// Reports go to the working directory held in the _PWD variable. If that is unset, the
		// path starts with "null".
		String currentDir = this.ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString());
		String filePathSep = FileSystems.getDefault().getSeparator();
		return currentDir + filePathSep + fileName;
	}

	/**
	 * Creates a customized manual snapshot.
	 *
	 * @param flushLevel The level of flushing of the statistics; blank for the default snapshot.
	 * @return The snapshot ID.
	 * @throws NoPrivilegesAvailableException If the user has no proper application privileges.
	 */
	public Optional<String> createSnapshot(String flushLevel) throws NoPrivilegesAvailableException {
		if (!hasAWRPrivileges(this.dbUtil)) {
			throw new NoPrivilegesAvailableException(AWRMessages.getString(AWRMessages.AWR_NO_SELECT_PRIVILEGES));
		}
		String sqlQuery = QueryUtils.getXmlQueries().getQuery("createSnapShot",conn).getSql();
		String snapId;
		// flushLevel must be non-null, because isBlank throws on null. An empty or whitespace-only
		// value selects the default snapshot.
		if(flushLevel.isBlank()) {
			snapId = createDefaultSnapshot();
		} else {
			snapId = this.dbUtil.executeReturnOneCol(sqlQuery, Map.of("FLUSH_LEVEL", flushLevel));
		}
		// A null id from either query yields an empty Optional rather than an exception.
		if(null == snapId) {
			return Optional.empty();
		}
		return Optional.of(snapId);
	}

	/**
	 * Creates a default snapshot.
	 *
	 * @return The ID of the created snapshot.
	 */
	private String createDefaultSnapshot() {
		String sqlQuery = QueryUtils.getXmlQueries().getQuery("createDefaultSnapShot", conn).getSql();
		return this.dbUtil.executeReturnOneCol(sqlQuery);
	}

	/**
	 * Checks the privileges that are required to execute the basic AWR facilities
	 * above.
	 *
	 * @param dbUtil The database utility to be used to gather the privileges
	 * @return True if the privilege check query returns a value.
	 */
	private boolean hasAWRPrivileges(DBUtil dbUtil) {
		String sqlQuery = QueryUtils.getXmlQueries().getQuery("hasAwrPrivileges",this.conn).getSql();
		// Any non-null value counts as having the privileges.
		return (null != dbUtil.executeReturnOneCol(sqlQuery));
	}

	/**
	 * Lists all of the snapshots that have been recorded for a specific instance.
	 *
	 * @throws CanNotListSnapShotException If the snapshot query fails.
	 * @throws NoPrivilegesAvailableException If the user has no proper application privileges.
	 */
	public void listSnapshots() throws CanNotListSnapShotException, NoPrivilegesAvailableException {
		if (!hasSnapshotPrivileges(this.dbUtil)) {
			throw new NoPrivilegesAvailableException(AWRMessages.getString(AWRMessages.AWR_NO_SELECT_PRIVILEGES));
		}

		String sql = QueryUtils.getXmlQueries().getQuery("listSnapshots", conn).getSql();
		ResultSet rs = this.dbUtil.executeOracleQuery(sql, null);
		// A null ResultSet means the query failed; the cause comes from DBUtil's last exception.
		if (null == rs) {
			throw new CanNotListSnapShotException(MessageFormat.format(AWRMessages.getString(AWRMessages.AWR_CANT_LIST_SNAPSHOT),
					this.dbUtil.getLastException().getMessage()));
		}
		try (rs) {
			writeResultSet(rs, sql);
		} catch (SQLException e) {
			ctx.writeln(MessageFormat.format(AWRMessages.getString(AWRMessages.AWR_ERROR_PRINTING_RESULTS), e.getMessage()));
		}
	}

	/**
	 * Checks if a user has enough privileges to select the snapshot data.
	 *
	 * @param dbUtil The dbutil object to be used to execute the check.
	 * @return true unless the check failed with error code 942 ('ORA-00942').
	 */
	private boolean hasSnapshotPrivileges(DBUtil dbUtil) {
		String sql = QueryUtils.getXmlQueries().getQuery("hasSnapShotPrivileges", conn).getSql();
		// The result is discarded; only the error left in DBUtil matters.
		dbUtil.executeReturnOneCol(sql);
		SQLException ex = dbUtil.getLastException();
		// Only error 942 (ORA-00942) denies access. No error, or any other error, passes this
		// check.
		return (null == ex || ((null != ex) && (942 != ex.getErrorCode())));
	}

	/**
	 * Writes the resultSet to the script output.
	 *
	 * @param rs  The resultSet to be formatted.
	 * @param sql The query which returned the resultSet.
	 */
	private void writeResultSet(ResultSet rs, String sql) {

		// A header set by the script runner is printed before the table when present.
		String optionalHeader = (String) ctx.getProperty("script.runner.optional_show_header");
		if (optionalHeader != null && !optionalHeader.isEmpty()) {
			ctx.write(optionalHeader);
		}

		SQLPLUSCmdFormatter rFormat = new SQLPLUSCmdFormatter(this.ctx);
		try {
			rFormat.formatResults(this.ctx.getOutputStream(), rs, sql);
		} catch (SQLException | IOException e) {
			// Formatting errors are printed rather than thrown.
			ctx.writeln(MessageFormat.format(AWRMessages.getString(AWRMessages.AWR_ERROR_PRINTING_RESULTS), e.getMessage()));
		}
	}
}
