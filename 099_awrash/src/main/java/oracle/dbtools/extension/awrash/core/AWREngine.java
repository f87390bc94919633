/*
 * Carries out the AWR work against one database connection, using named SQL loaded through
 * QueryUtils and run by DBUtil with named binds. Each public operation first runs a privilege
 * query and throws NoPrivilegesAvailableException if it fails, then runs its main query.
 * createSnapshot returns the new id. createReport fills in missing snapshot ids, validates given
 * ones and writes the report rows into a file in the session's working directory. listSnapshots
 * prints the snapshot table through the SQL*Plus formatter, and all output and messages go to the
 * script context.
 */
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

public class AWREngine {
    private final ScriptRunnerContext ctx;
    private final Connection conn;
    /**
     * Obtained for the connection once, in the constructor; every query goes through it.
     */
    private final DBUtil dbUtil;

    public AWREngine(final ScriptRunnerContext ctx, final Connection conn) {
        this.ctx = ctx;
        this.conn = conn;
        this.dbUtil = DBUtil.getInstance(conn);
    }

    // handlers
    public void createReport(String beginSnapId, String endSnapId, Mode mode)
            throws NoPrivilegesAvailableException, SQLException, IllegalArgumentException {

        // Checked before anything else; a null from the privilege query means no rights.
        if (hasNotAWRPrivileges(dbUtil)) {
            throw new NoPrivilegesAvailableException(AWRMessages.getString("AWR_NO_EXEC_PRIVILEGES"));
        }

        // Generate report using default mode
        if (null == mode) {
            mode = Mode.HTML;
        }

        // No snapshot id provided, generate report using default snapshot ids
        if (null == beginSnapId) {
            // Without a begin id the second newest snapshot is used, so with a missing end id as
            // well the report covers the latest interval.
            beginSnapId = getSecondLastSnapshotId();
        } else if (snapshotDoesNotExist(beginSnapId) || isNotValidInteger(beginSnapId)) {
            throw new IllegalArgumentException(MessageFormat.format(AWRMessages.getString("AWR_NO_SNAPSHOT_ID"), beginSnapId)); // $NON-NLS-1$
        }

        // No snapshot id provided, generate report using default snapshot ids
        if (null == endSnapId) {
            endSnapId = getLastSnapshotId();
        } else if (snapshotDoesNotExist(endSnapId) || isNotValidInteger(endSnapId)) {
            throw new IllegalArgumentException(MessageFormat.format(AWRMessages.getString("AWR_NO_SNAPSHOT_ID"), endSnapId)); // $NON-NLS-1$
        }

        // Picks the SQL by mode name: HTML gives getHTMLReport and TEXT gives getTEXTReport.
        final String queryType = "get" + mode.toString() + "Report";
        final String sqlQuery = QueryUtils.getXmlQueries().getQuery(queryType, conn).getSql(); // $NON-NLS-1$
        // Both ids are bound as strings under these names.
        final Map<String, String> binds = Map.of("beginSnapId", beginSnapId, "endSnapId", endSnapId);

        try (ResultSet rs = dbUtil.executeOracleQuery(sqlQuery, binds)) {
            // A null result set means the query failed, and the cause is taken from DBUtil's last
            // exception.
            if (null == rs) {
                throw new SQLException(MessageFormat.format(AWRMessages.getString("AWR_ERROR_GENERATE_REPORT"),
                        mode.toString(), dbUtil.getLastException().getMessage())); // $NON-NLS-1$
            }

            // The try block closes the result set once the file has been written.
            generateReportFile(rs, beginSnapId, endSnapId, mode);
        }

    }

    /**
     * True unless the query returns exactly the text valid_id, including when it returns null.
     */
    private boolean snapshotDoesNotExist(final String snapshotId) {
        final String sqlQuery = QueryUtils.getXmlQueries().getQuery("snapShotExists", conn).getSql(); // $NON-NLS-1$
        return !"valid_id".equals(dbUtil.executeReturnOneCol(sqlQuery, Map.of("snapId", snapshotId))); // $NON-NLS-1$
    }

    /**
     * Accepts anything Integer.valueOf parses, such as -5 or +12; 3.0, or a value above
     * 2147483647, counts as invalid.
     */
    private boolean isNotValidInteger(final String integer) {
        try {
            Integer.valueOf(integer);
            return false;
        } catch (final NumberFormatException e) {
            return true;
        }
    }

    private void generateReportFile(final ResultSet rs, final String beginSnapId, final String endSnapId,
            final Mode mode) {
        // The name joins the container name and the two interval times, as in
        // awr_<container>_<begin>_<end>.html; the times are used exactly as the queries return
        // them.
        final String fileName = String.format("awr_%s_%s_%s.%s", //$NON-NLS-1$
                getDbContainerName(),
                getSnapBeginIntervalTime(beginSnapId),
                getSnapEndIntervalTime(endSnapId),
                getFileExtension(mode));
        final String fileFullPath = getReportFileFullPah(fileName);

        // FileWriter creates the file or overwrites an existing one.
        try (BufferedWriter awr_file = new BufferedWriter(new FileWriter(fileFullPath))) {

            // Each row's first column becomes one line ending in the platform separator, and a
            // null column gives an empty line.
            while (rs.next()) {
                String line = rs.getString(1);
                if (null == line) {
                    line = ""; // $NON-NLS-1$
                }
                awr_file.write(line);
                awr_file.write(System.lineSeparator());
            }
            rs.close();
            ctx.writeln(MessageFormat.format(AWRMessages.getString("AWR_REPORT_GENERATED"), fileName)); // $NON-NLS-1$
        } catch (IOException | SQLException e) {
            ctx.writeln(String.format("Cannot write output file: %s", e.getMessage()));
        }
    }

    private String getDbContainerName() {
        final String sqlQuery = QueryUtils.getXmlQueries().getQuery("getDbContainerName", conn).getSql();
        return dbUtil.executeReturnOneCol(sqlQuery);
    }

    private String getSnapBeginIntervalTime(final String beginSnapId) {
        final String sqlQuery = QueryUtils.getXmlQueries().getQuery("getSnapBeginIntervalTime", conn).getSql();
        return dbUtil.executeReturnOneCol(sqlQuery, Map.of("begin_snap_id", beginSnapId));
    }

    private String getSnapEndIntervalTime(final String endSnapId) {
        final String sqlQuery = QueryUtils.getXmlQueries().getQuery("getSnapEndIntervalTime", conn).getSql();
        return dbUtil.executeReturnOneCol(sqlQuery, Map.of("end_snap_id", endSnapId));
    }

    private String getLastSnapshotId() {
        final String sqlQuery = QueryUtils.getXmlQueries().getQuery("getLastSnapShotId", conn).getSql();
        return dbUtil.executeReturnOneCol(sqlQuery);
    }

    private String getSecondLastSnapshotId() {
        final String sqlQuery = QueryUtils.getXmlQueries().getQuery("getSecondLastSnapShotId", conn).getSql();
        return dbUtil.executeReturnOneCol(sqlQuery);
    }

    private String getFileExtension(final Mode mode) {
        String extension;
        if (mode == Mode.TEXT) {
            // TEXT lower-cases to text, and dropping every e leaves txt; HTML simply becomes html.
            extension = mode.toString().toLowerCase().replace("e", ""); // $NON-NLS-1$
        } else {
            extension = mode.toString().toLowerCase();
        }
        return extension;
    }

    private String getReportFileFullPah(final String fileName) {
        // The directory comes from the session's _PWD variable, so the file lands where the script
        // runner considers current.
        final String currentDir = (String) (ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString()));
        final String filePathSep = FileSystems.getDefault().getSeparator();
        return currentDir + filePathSep + fileName;
    }

    public Optional<String> createSnapshot(String flushLevel) throws NoPrivilegesAvailableException {
        if (hasNotAWRPrivileges(dbUtil)) {
            throw new NoPrivilegesAvailableException(AWRMessages.getString("AWR_NO_SELECT_PRIVILEGES"));
        }

        String snapId;
        final String sqlQuery = QueryUtils.getXmlQueries().getQuery("createSnapShot", conn).getSql(); // $NON-NLS-1$
        // A blank level, including the empty string CreateSnapshotAction stores when none was
        // given, uses the default snapshot query; otherwise the level is bound as FLUSH_LEVEL.
        if (flushLevel.isBlank()) {
            snapId = createDefaultSnapshot();
        } else {
            snapId = dbUtil.executeReturnOneCol(sqlQuery, Map.of("FLUSH_LEVEL", flushLevel));
        }

        // A null id, whether from a failure or from no row, becomes an empty Optional.
        if (null == snapId) {
            return Optional.empty();
        } else {
            return Optional.of(snapId);
        }
    }

    private String createDefaultSnapshot() {
        final String sqlQuery = QueryUtils.getXmlQueries().getQuery("createDefaultSnapShot", conn).getSql();
        return dbUtil.executeReturnOneCol(sqlQuery);
    }

    private boolean hasNotAWRPrivileges(final DBUtil dbUtil) {
        final String sqlQuery = QueryUtils.getXmlQueries().getQuery("hasAwrPrivileges", conn).getSql();
        // Any non-null single value means the privilege exists.
        return null == dbUtil.executeReturnOneCol(sqlQuery);
    }

    public void listSnapshots() throws CanNotListSnapShotException, NoPrivilegesAvailableException {
        // Listing uses its own privilege query, which must return the text exists.
        if (!hasSnapshotPrivileges(dbUtil)) {
            throw new NoPrivilegesAvailableException(AWRMessages.getString("AWR_NO_SELECT_PRIVILEGES"));
        }
        final String sql = QueryUtils.getXmlQueries().getQuery("listSnapshots", conn).getSql(); // $NON-NLS-1$
        // The listing query needs no binds, so null is passed.
        final ResultSet rs = dbUtil.executeOracleQuery(sql, null);

        if (null == rs) {
            throw new CanNotListSnapShotException(
                    MessageFormat.format(AWRMessages.getString("AWR_CANT_LIST_SNAPSHOT"), dbUtil.getLastException().getMessage())); //$NON-NLS-1$
        }
        // try (rs) closes the result set after printing, and is reached only once the result set
        // is known to be non-null.
        try (rs) {
            writeResultSet(rs, sql);
        } catch (final SQLException e) {
            ctx.writeln(MessageFormat.format(AWRMessages.getString("AWR_ERROR_PRINTING_RESULTS"), e.getMessage())); //$NON-NLS-1$
        }
    }

    private boolean hasSnapshotPrivileges(final DBUtil dbUtil) {
        final String sql = QueryUtils.getXmlQueries().getQuery("hasSnapShotPrivileges", conn).getSql(); // $NON-NLS-1$
        final String result = dbUtil.executeReturnOneCol(sql);

        return "exists".equals(result); // $NON-NLS-1$
    }

    private void writeResultSet(final ResultSet rs, final String sql) {

        // An optional header text stored on the context is written before the table.
        String optionalHeader = (String) ctx.getProperty("script.runner.optional_show_header");
        if (optionalHeader != null && !optionalHeader.isEmpty())
            ctx.write(optionalHeader);

        SQLPLUSCmdFormatter rFormat = new SQLPLUSCmdFormatter(ctx);
        try {
            // Rows go straight to the context's output stream, and formatting errors are printed
            // rather than thrown.
            rFormat.formatResults(ctx.getOutputStream(), rs, sql);
        } catch (SQLException | IOException e) {
            ctx.writeln(MessageFormat.format(AWRMessages.getString("AWR_ERROR_PRINTING_RESULTS"), e.getMessage())); //$NON-NLS-1$
        }

    }
}
