/*
 * Implements the MDB service over a ucanaccess connection to an Access file: it lists tables,
 * saved queries or all metadata, copies tables into the target connection through BridgeTableDef,
 * and stores each saved query's name, SQL text and absolute file path as a row in a views table.
 * Each public method first fetches the connection from UcanAccessUtils for the given path and
 * keeps it in a field. The copy methods read MODE from the parsed command given by
 * setParsedCommand, and processMode turns it into one of four flags that are handed to
 * BridgeTableDef or steer how the views table is prepared.
 */
package oracle.dbtools.extension.mdb.service;

import io.github.spannm.jackcess.query.Query;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.ucanaccess.jdbc.UcanaccessConnection;
import net.ucanaccess.jdbc.UcanaccessStatement;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.mdb.command.MDBMessages;
import oracle.dbtools.extension.mdb.command.MDBSymbols;
import oracle.dbtools.extension.mdb.exceptions.NoDataAvailableException;
import oracle.dbtools.extension.mdb.utils.MDBUtils;
import oracle.dbtools.extension.mdb.utils.MdbFileUtils;
import oracle.dbtools.extension.mdb.utils.QueryUtils;
import oracle.dbtools.extension.mdb.utils.UcanAccessUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.bridge.BridgeException;
import oracle.dbtools.raptor.newscriptrunner.commands.bridge.BridgeTableDef;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/*
 * MDB loading service
 */
public class MDBProvider implements MDBService {

    /**
     * Default name of the table holding saved queries; it is also the token swapped for the
     * prefixed name in the SQL loaded from XML.
     */
    private static final String VIEWS_TABLE_NAME = "VIEWS_TABLE";
    private UcanaccessConnection ucanaccess;
    private ParsedCommand parsedCommand;

    /**
     * Mode flags are instance state rewritten by every processMode call; exactly one is true
     * afterwards.
     */
    private boolean isAppend = false;
    private boolean isReplace = false;
    private boolean isTruncate = false;
    private boolean isSkip = false;

    @Override
    public void copyTable(ScriptRunnerContext ctx, Connection conn, String mdbPath, String tableName, String prefix)
            throws BridgeException, SQLException {
        ucanaccess = UcanAccessUtils.getInstance(mdbPath, ctx);
        try (UcanaccessStatement stmt = ucanaccess.createStatement()) {
            String tableNameWithPrefixCheck = addPrefixOrDefault(tableName, prefix);

            processMode();

            // The source query brackets the Access name so names with spaces or reserved words
            // still work, e.g. [Order Details], while the target name gets the prefix.
            BridgeTableDef tableDef = new BridgeTableDef(
                    tableNameWithPrefixCheck,
                    conn,
                    MessageFormat.format("SELECT * FROM [{0}]", tableName),
                    stmt.getConnection(),
                    isAppend,
                    isReplace,
                    isTruncate,
                    isSkip);
            // createTable does the transfer with the mode flags above; the success message appears
            // only if it returns without an exception.
            tableDef.createTable();
            ctx.writeln(MessageFormat.format(MDBMessages.getString(MDBMessages.MDB_SUCCESS_TABLE_COPY),
                    tableName));
        }
    }

    @Override
    public void copyTables(ScriptRunnerContext ctx, Connection conn, String mdbPath, String prefix)
            throws SQLException, NoDataAvailableException, BridgeException {
        ucanaccess = UcanAccessUtils.getInstance(mdbPath, ctx);

        try (UcanaccessStatement stmt = ucanaccess.createStatement();
             ResultSet res = stmt.getConnection().getMetaData()
                    .getTables(null, null, "%", new String[]{"TABLE"})) {

            // isBeforeFirst is false for an empty result, so a file without tables raises
            // NoDataAvailableException before anything is copied.
            if (!res.isBeforeFirst()) {
                throw new NoDataAvailableException(MDBMessages.getString(MDBMessages.MDB_NO_TABLES_AVAILABLE));
            }

            while (res.next()) {
                // Column 3 of DatabaseMetaData.getTables is TABLE_NAME.
                String tableName = res.getString(3);
                String tableNameWithPrefixCheck = addPrefixOrDefault(tableName, prefix);

                // Mode is recomputed for each table but yields the same flags every time, since
                // MODE comes from the same parsed command.
                processMode();

                BridgeTableDef tableDef = new BridgeTableDef(
                        tableNameWithPrefixCheck,
                        conn,
                        MessageFormat.format("SELECT * FROM [{0}]", res.getString(3)),
                        stmt.getConnection(),
                        isAppend,
                        isReplace,
                        isTruncate,
                        isSkip);
                // A failing table throws out of the loop, so later tables are not copied and the
                // overall success message is not written.
                tableDef.createTable();
            }
            ctx.writeln(MDBMessages.getString(MDBMessages.MDB_SUCCESS_COPY));
        }
    }

    @Override
    public void listTables(ScriptRunnerContext ctx, Connection conn, String mdbPath) throws Exception {
        ucanaccess = UcanAccessUtils.getInstance(mdbPath, ctx);

        try (UcanaccessStatement stmt = ucanaccess.createStatement();
             ResultSet res = stmt.getConnection().getMetaData()
                    .getTables(null, "", "%", new String[]{"TABLE"})) {

            if (!res.isBeforeFirst()) {
                throw new NoDataAvailableException(MDBMessages.getString(MDBMessages.MDB_NO_TABLES_AVAILABLE));
            }

            // Only column 3, TABLE_NAME, is printed.
            MDBUtils.printAsTable(ctx, res, new int[]{3});
        }
    }

    @Override
    public void copyViews(ScriptRunnerContext ctx, Connection conn, String mdbPath, String prefix)
            throws SQLException, IOException, NoDataAvailableException {
        ucanaccess = UcanAccessUtils.getInstance(mdbPath, ctx);

        // Flags are set before the views table is examined because the branches below depend on
        // them.
        processMode();

        try (UcanaccessStatement stmt = ucanaccess.createStatement()) {
            // getQueries returns the saved queries of the Access file, which are copied as rows
            // rather than as database views.
            List<Query> savedQueries = stmt.getConnection().getDbIO().getQueries();

            if (savedQueries.isEmpty()) {
                throw new NoDataAvailableException(MDBMessages.getString(MDBMessages.MDB_NO_VIEWS_AVAILABLE));
            }

            String tableName = addPrefixOrDefault(VIEWS_TABLE_NAME, prefix);

            // A missing views table is created. Otherwise SKIP leaves a table that has rows
            // untouched and returns; REPLACE drops and recreates it; TRUNCATE empties it; APPEND
            // keeps its rows. SKIP on an existing empty table falls through to drop and recreate,
            // since isAppend and isTruncate are both false.
            if (!viewsTableExists(conn, tableName)) {
                createViewsTable(conn, tableName);
            } else {
                if(isSkip && tableContainsRows(conn, tableName)) {
                    ctx.writeln(MDBMessages.getString(MDBMessages.MDB_COPY_SKIPPED));
                    return;
                }

                if (!isAppend && !isTruncate) {
                    drop(conn, tableName);
                    createViewsTable(conn, tableName);
                } else if (isTruncate) {
                    truncate(conn, tableName);
                }
            }

            // Rows are inserted in the order getQueries returns them, and a message is written per
            // query.
            insertSavedQueries(ctx, conn, savedQueries, mdbPath, tableName);
        }
    }

    @Override
    public void listViews(ScriptRunnerContext ctx, Connection conn, String mdbPath) throws SQLException, IOException {
        ucanaccess = UcanAccessUtils.getInstance(mdbPath, ctx);

        try (UcanaccessStatement stmt = ucanaccess.createStatement()) {
            List<Query> savedQueries = stmt.getConnection().getDbIO().getQueries();

            if (savedQueries.isEmpty()) {
                throw new NoDataAvailableException(MDBMessages.getString(MDBMessages.MDB_NO_VIEWS_AVAILABLE));
            }

            // The separator is as long as the longest query name, e.g. names Q1 and Totals give
            // six dashes.
            int headerSeparatorLength = savedQueries.stream()
                    .max(Comparator.comparing(q -> q.getName().length()))
                    .orElseThrow(() -> new NoDataAvailableException(MDBMessages.getString(MDBMessages.MDB_NO_VIEWS_AVAILABLE)))
                    .getName().length();

            ctx.writeln("\nVIEWS");
            ctx.writeln("-".repeat(headerSeparatorLength));
            for (Query query : savedQueries) {
                ctx.writeln(query.getName());
            }
            ctx.write("\n");
        }
    }

    @Override
    public void listAll(ScriptRunnerContext ctx, Connection conn, String mdbPath) throws Exception {
        ucanaccess = UcanAccessUtils.getInstance(mdbPath, ctx);

        try (UcanaccessStatement stmt = ucanaccess.createStatement();
             ResultSet res = stmt.getConnection().getMetaData()
                    .getTables(null, null, "%",null)) {

            if (!res.isBeforeFirst()) {
                throw new NoDataAvailableException(MDBMessages.getString(MDBMessages.MDB_NO_DATA_AVAILABLE));
            }

            MDBUtils.printAsTable(ctx, res, new int[]{3, 4});
        }
    }

    private boolean viewsTableExists(Connection conn, String tableName) {
        // The XML query counts tables with the given name through the views_table_name bind; any
        // non-zero count means the table exists.
        String viewsTableCountSql = QueryUtils.getXMLQueries()
                .getQuery("viewsTableExists", conn)
                .getSql();

        DBUtil db = DBUtil.getInstance(conn);
        String count = db.executeReturnOneCol(viewsTableCountSql, Map.of("views_table_name", tableName));
        // The count arrives as a string, so a non-numeric result throws NumberFormatException.
        return 0 != Integer.parseInt(count);
    }

    private void insertSavedQueries(ScriptRunnerContext ctx, Connection conn, List<Query> savedQueries, String mdbPath, String tableName)
            throws SQLException {
        // The absolute path is resolved once and stored with every row, so rows record which file
        // they came from.
        String fullMdbPath = MdbFileUtils.getAbsolutePath(mdbPath, ctx);

        for (Query query : savedQueries) {
            insertSavedQuery(conn, query.getName(), query.toSQLString(), fullMdbPath, tableName);
            ctx.writeln(MessageFormat.format(MDBMessages.getString(MDBMessages.MDB_VIEW_INSERTED), query.getName()));
        }
    }

    private void insertSavedQuery(Connection conn, String queryName, String query, String mdbFilePath, String tableName)
            throws SQLException {
        String insertQuery = QueryUtils.getXMLQueries()
                .getQuery("insertSavedQuery", conn).getSql();

        // The stored SQL names the table VIEWS_TABLE; for any other name every case-insensitive
        // occurrence is replaced, e.g. prefix ACC turns VIEWS_TABLE into ACC_VIEWS_TABLE.
        if (!VIEWS_TABLE_NAME.equalsIgnoreCase(tableName)) {
            insertQuery = insertQuery.replaceAll("(?i)" + VIEWS_TABLE_NAME, tableName);
        }

        try (PreparedStatement stmt = conn.prepareStatement(insertQuery)) {
            // Bind order is name, SQL text, absolute file path, so the XML insert must take its
            // three parameters in that order.
            stmt.setString(1, queryName);
            stmt.setString(2, query);
            stmt.setString(3, mdbFilePath);
            stmt.executeUpdate();
        }
    }

    private void createViewsTable(Connection conn, String tableName) throws SQLException {
        String createQuery = QueryUtils.getXMLQueries()
                .getQuery("createViewsTable", conn).getSql();

        // Same token replacement as the insert, so the created table and the inserted rows use one
        // name.
        if (!VIEWS_TABLE_NAME.equalsIgnoreCase(tableName)) {
            createQuery = createQuery.replaceAll("(?i)" + VIEWS_TABLE_NAME, tableName);
        }

        try (Statement stmt = conn.createStatement()) {
            stmt.executeQuery(createQuery);
        }
    }

    private String addPrefixOrDefault(String tableName, String prefix) {
        // A prefix is joined with an underscore; a null prefix returns the name unchanged.
        return prefix != null ? prefix + "_" + tableName : tableName;
    }

    private void processMode() {
        // Flags are cleared first so a mode from an earlier call does not remain set.
        resetModeValues();
        String mode = (String) parsedCommand.getOptionValue(MDBSymbols.MODE);
        // Only the exact upper-case strings match; any other value, such as REPLACE or append,
        // reaches the default and sets isReplace. A null MODE makes the switch throw
        // NullPointerException.
        switch (mode) {
            case "APPEND" -> isAppend = true;
            case "TRUNCATE" ->  isTruncate = true;
            case "SKIP" -> isSkip = true;
            default -> isReplace = true;
        }
    }

    private void resetModeValues() {

        isSkip = false;
        isTruncate = false;
        isReplace = false;
        isAppend = false;
    }

    private boolean tableContainsRows(Connection conn, String tableName) {
        DBUtil db = DBUtil.getInstance(conn);
        int count = 0;

        // Rows are counted only if the table exists, so a missing table counts as empty.
        if (viewsTableExists(conn, tableName)) {
            count = Integer.parseInt(db.executeReturnOneCol("select count(*) from "+ tableName));
        }
        return count != 0;
    }

    private void truncate(Connection conn, String tableName){
        DBUtil db = DBUtil.getInstance(conn);
        // The statement is run through executeReturnOneCol and its return value is ignored.
        db.executeReturnOneCol("TRUNCATE TABLE " + tableName);
    }
    private void drop(Connection conn, String tableName){
        DBUtil db = DBUtil.getInstance(conn);
        db.executeReturnOneCol("DROP TABLE " + tableName);
    }

    /**
     * Has to be called before copyTable, copyTables or copyViews, which read MODE from this
     * command through processMode.
     */
    public void setParsedCommand(ParsedCommand parsedCommand) {
        this.parsedCommand = parsedCommand;
    }
}
