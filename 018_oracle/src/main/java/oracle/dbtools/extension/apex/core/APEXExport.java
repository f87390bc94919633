/*
 * Runs APEX exports over a JDBC connection: a whole workspace, every workspace, feedback, static
 * workspace files, the whole instance, every application of a workspace, one application, or
 * chosen components of one application. doCapture picks one path from the command's flags and
 * options. Each path binds an export statement from the query catalog and hands it to
 * handleWriteOrSave, which either writes files under the context's directory or keeps each file in
 * memory for getResults. The APEX version is read once and turned into an API level, which decides
 * which binds are sent, whether results come back as one zipped BLOB or as an array of name/CLOB
 * records, and which formats are allowed. Several methods write values back into the shared
 * command options (export type, application, workspace and component types), so later steps read
 * what earlier steps stored.
 */
package oracle.dbtools.extension.apex.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.core.io.file.HomeFolder;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.extension.apex.command.MutableCommand;
import oracle.dbtools.extension.apex.exceptions.ApexQueryException;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.exceptions.InvalidApexExportException;
import oracle.dbtools.extension.apex.exceptions.OutputBufferNotInitialized;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.APEXLangUtils;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.extension.apex.utility.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;

import org.apache.commons.io.FileUtils;

/**
 * Binds the export options held by a MutableCommand to statements on one connection, and either
 * writes the returned export files to disk or collects them per file name.
 */
public class APEXExport {
    /**
     * Export files kept in memory in save mode, keyed by file name. Insertion order is kept, and a
     * later file with the same name replaces the earlier entry.
     */
    private final Map<String, RowDetails> _clobData = new LinkedHashMap<String, RowDetails>();
    /**
     * Passed to every ApexUtil.unzip call made by this instance, so it builds up across successive
     * BLOB exports.
     */
    private final Map<Path, Path> nonOverwriteBlobPaths = new HashMap<Path, Path>();
    private final MutableCommand _command;
    /**
     * When true, exports are kept in _clobData instead of being written as files.
     */
    private final boolean _noFileStoreClob;

    private ScriptRunnerContext _ctx;
    private OutputStream _out;
    private Connection _gConn;
    /**
     * API level from 1 to 5 derived from the APEX version; 0 means not yet read and is filled in
     * lazily by isBlobSupported and exportApplication.
     */
    private int apexApiVersion;
    /**
     * Set only as a side effect of getApiVersion, and left null when the version query returns
     * nothing.
     */
    private Version apexVersion;
    /**
     * When true, exportApplication turns off export consistency in the session before it exports.
     */
    private boolean disableConsistency;
    /**
     * Message keys chosen by isExportFormatTypeSupported and cleared at the start of each
     * exportApplication, so a key from a previous application in a loop is not reused.
     */
    private String exportTypeReadableJsonSupportWarningKey;
    private String exportTypeReadableJsonSupportErrorKey;

    /**
     * Appended to query names when the BLOB result form is in use, e.g. "apex.export_workspace"
     * becomes "apex.export_workspace_blob".
     */
    private static final String BLOB_QUERIES_SUFFIX = "_blob";
    /**
     * API level for APEX 26.1 and later, which allows the APEXLANG and SQL export types and the
     * runtime instances bind.
     */
    private static final int APEX_26_1_API_VERSION = 5;

    /**
     * Leaves context, connection and output stream null and the API level at 0; setConnection,
     * setCtx and setOutStream must be called before any export, and the version is then read
     * lazily from the connection.
     */
    @Deprecated(since = "25.3.0")
    public APEXExport(MutableCommand mutableCommand) {
        this(mutableCommand, false);
    }

    /**
     * Same as the one-argument form, but selects in-memory saving when noFileStoreClob is true.
     */
    @Deprecated(since = "25.3.0")
    public APEXExport(MutableCommand mutableCommand, boolean noFileStoreClob) {
        _command = mutableCommand;
        _noFileStoreClob = noFileStoreClob;
    }

    /**
     * Create an APEXExport bound to a script context and connection.
     * 
     * @param command
     * @param context
     * @param conn
     */
    public APEXExport(MutableCommand command, ScriptRunnerContext context, Connection conn) {
        this(command, context, conn, false);
    }

    /**
     * Queries the APEX version at once, so conn must already be open, and takes the output stream
     * from the context, which must not be null.
     */
    public APEXExport(MutableCommand command, ScriptRunnerContext context, Connection conn, boolean noFileStoreClob) {
        _noFileStoreClob = noFileStoreClob;
        _command = command;
        _ctx = context;
        _gConn = conn;
        apexApiVersion = getApiVersion(_gConn);
        _out = _ctx.getOutputStream();
    }

    /**
     * Each message is written as UTF-8 followed by a newline and flushed at once. With no output
     * stream set, this throws NullPointerException with the given message.
     */
    private void write(Object o) throws IOException {
        Objects.requireNonNull(_out, "OutputStream Buffer is not initialized");
        _out.write(o.toString().getBytes(StandardCharsets.UTF_8));
        _out.write("\n".getBytes(StandardCharsets.UTF_8));
        _out.flush();
    }

    /**
     * Flags are checked in a fixed order, and the first match wins: with both EXPFILES and
     * INSTANCE set, only static files are exported. A workspace id with no export flag means every
     * application of that workspace, and with neither, one application or its components.
     */
    public void doCapture() throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized,
            AppNotInstalledException, ApexQueryException {
        // A workspace export cannot be combined with an application id.
        if (getBool(ApexOptions.Symbol.EXPWORKSPACE) && null != getDec(ApexOptions.Symbol.APPLICATIONID)) {
            throw new InvalidApexExportException(ApexMessages.getString("INVALID_EXPWORKSPACE_APPLICATIONID"));
        }

        if (getBool(ApexOptions.Symbol.EXPWORKSPACE)) {
            if (null != getDec(ApexOptions.Symbol.WORKSPACEID)) {
                exportWorkspace();
            } else {
                exportAllWorkspaces();
            }
        } else if (getBool(ApexOptions.Symbol.EXPFEEDBACK)) {
            exportFeedback();
        } else if (getBool(ApexOptions.Symbol.EXPFILES)) {
            exportStaticFiles();
        } else if (getBool(ApexOptions.Symbol.INSTANCE)) {
            exportInstance();
        } else if (null != getDec(ApexOptions.Symbol.WORKSPACEID)) {
            exportAllApplications();
        } else { // either a single application or components for an application
            exportApplication(false);
        }
    }

    /**
     * Exports each application returned by gStmt2 for the workspace. Each id is stored in
     * APPLICATIONID before exportApplication(true) runs, so the option holds the last id once the
     * loop ends.
     */
    public void exportAllApplications()
            throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized,
            AppNotInstalledException, ApexQueryException {
        // The export type is set only when unset or empty, so a caller's choice wins. Setting it
        // before exportApplication keeps that method from replacing it with the single-application
        // type, and that type later decides file overwriting.
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE,
                    ApexOptions.Symbol.EXPORT_ALL_APPLICATIONS.toString());
        }
        if (null == getDec(ApexOptions.Symbol.WORKSPACEID)) {
            throw new InvalidApexExportException(ApexMessages.getString("NO_WORKSPACE"));
        }

        try (PreparedStatement stmt = _gConn
                .prepareStatement(QueryUtils.getXMLQueries().getQuery("gStmt2", _gConn).getSql())) {
            stmt.setBigDecimal(1, getDec(ApexOptions.Symbol.WORKSPACEID));

            // The result set is closed explicitly after the loop; closing the statement at the end
            // of the try block also closes it under JDBC rules.
            ResultSet result = stmt.executeQuery();
            while (result.next()) {
                _command.setOptionValue(ApexOptions.Symbol.APPLICATIONID, result.getBigDecimal(1));
                exportApplication(true);
            }
            result.close();
        }
    }

    /**
     * Exports each workspace returned by gStmtWorkspaces, storing its id and name in the command
     * options before each exportWorkspace call. Those options keep the last workspace once the
     * loop ends.
     */
    public void exportAllWorkspaces() throws SQLException, IOException {
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_ALL_WORKSPACES.toString());
        }

        try (PreparedStatement stmt = _gConn
                .prepareStatement(QueryUtils.getXMLQueries().getQuery("gStmtWorkspaces", _gConn).getSql());
                ResultSet result = stmt.executeQuery();) {
            while (result.next()) {
                BigDecimal wkspID = result.getBigDecimal(1);
                String wkspName = result.getString(2);

                _command.setOptionValue(ApexOptions.Symbol.WORKSPACEID, wkspID);
                _command.setOptionValue(ApexOptions.Symbol.WORKSPACENAME, wkspName);
                exportWorkspace();
            }
        }
    }

    /**
     * Marks the run as a component export and then uses the normal application path, whose binds
     * carry the component list.
     */
    public void exportComponents()
            throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized,
            AppNotInstalledException, ApexQueryException {
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_COMPONENTS.toString());
        }

        // component export is done at the application level
        exportApplication(false);
    }

    /**
     * Casts the raw option value, so an option that holds a non-String value throws
     * ClassCastException here.
     */
    private String getString(Id id) {
        return (String) _command.getOptionValue(id);
    }

    /**
     * Runs apex_export.disable_export_consistency in an anonymous PL/SQL block on the same
     * connection, so it affects the session that then runs the export.
     */
    private void disableExportConsistency() throws SQLException {
        try (OracleCallableStatement statement = (OracleCallableStatement) _gConn
                .prepareCall("begin apex_export.disable_export_consistency; end;")) {
            statement.execute();
        }
    }

    /**
     * Checks the format, fills default options, loads application details, switches the session's
     * security group to the target workspace, builds the versioned export statement and runs it.
     * expPkgAppMapping is sent as the Y/N bind at position 9.
     */
    public void exportApplication(boolean expPkgAppMapping)
            throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized,
            AppNotInstalledException, ApexQueryException {

        // Reset so that isExportFormatTypeSupported alone decides the keys for this application.
        exportTypeReadableJsonSupportWarningKey = null;
        exportTypeReadableJsonSupportErrorKey = null;

        // When no specific error key was set, the generic message names 26.1 as the needed
        // release.
        if (!isExportFormatTypeSupported()) {
            String message = exportTypeReadableJsonSupportErrorKey != null
                    ? ApexMessages.getString(exportTypeReadableJsonSupportErrorKey)
                    : ApexMessages.format("EXP_TYPE_FORMAT_NOT_SUPPORTED", "26.1");
            throw new InvalidApexExportException(message);
        }

        // A warning does not stop the export; it is printed first and the export goes on.
        if (exportTypeReadableJsonSupportWarningKey != null) {
            write(ApexMessages.getString(exportTypeReadableJsonSupportWarningKey));
        }

        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_APPLICATION.toString());
        }

        // Application id is checked only after the format check and the export type default.
        if (null == getDec(ApexOptions.Symbol.APPLICATIONID)) {
            throw new InvalidApexExportException(ApexMessages.getString("NO_APPLICATION_ID"));
        }

        // Runs before the security group switch and before the message below, which reads
        // workspace and application names from the command.
        QueryUtils.loadAppDetail(_gConn, _command, getDec(ApexOptions.Symbol.APPLICATIONID));

        BigDecimal targetWorkspaceId = getDec(ApexOptions.Symbol.WORKSPACEID);
        // Holds the session's previous security group so the finally block can put it back, even
        // when the export fails.
        BigDecimal originalSecurityGroupId = switchSecurityGroupIfNeeded(targetWorkspaceId);

        try {

            write(ApexMessages.format("EXPORT_APPLICTION", getString(ApexOptions.Symbol.WORKSPACENAME),
                    getDec(ApexOptions.Symbol.APPLICATIONID).toString(),
                    getString(ApexOptions.Symbol.APPLICATIONNAME)));

            // Still 0 only when the instance was built without a connection and no earlier step
            // read the version.
            if (apexApiVersion == 0) {
                apexApiVersion = getApiVersion(_gConn);
            }
            // The query name follows the API level; for example, level 3 selects "apex.export.v3",
            // whose binds match those set in getApplicationExportStmt.
            String p_stmt = QueryUtils.getXMLQueries().getQuery("apex.export.v" + apexApiVersion, _gConn).getSql();
            // Consistency is turned off either through setDisableConsistency or when a file named
            // .disableConsistency is present in the system home folder.
            if (disableConsistency
                    || (Path.of(HomeFolder.ofSystem().path().toString(), ".disableConsistency").toFile().exists())) {
                disableExportConsistency();
            }

            // A component export with several format types becomes one export run per type; all
            // other exports run once.
            if (isMultiTypeComponentExport()) {
                exportComponentTypes(p_stmt, expPkgAppMapping);
            } else {
                handleWriteOrSave(getApplicationExportStmt(p_stmt, expPkgAppMapping));
            }

        } finally {
            restoreSecurityGroupIfNeeded(originalSecurityGroupId, targetWorkspaceId);
        }

    }

    /**
     * Position 1 is the output parameter registered by getExportStmt. Positions 2 to 14 are bound
     * at every API level, and each higher level adds one more: 15 at level 2, 16 at 3, 17 at 4 and
     * 18 at 5. For example, level 3 binds positions 2 to 16.
     */
    private OracleCallableStatement getApplicationExportStmt(String statement, boolean expPkgAppMapping)
            throws SQLException, IOException {
        OracleCallableStatement l_stmt = getExportStmt(statement);
        l_stmt.setBigDecimal(2, getDec(ApexOptions.Symbol.APPLICATIONID));
        bind_yn(l_stmt, 3, getBool(ApexOptions.Symbol.SPLIT));
        // Inverted flag: the export date is included unless SKIPEXPORTDATE is set.
        bind_yn(l_stmt, 4, !getBool(ApexOptions.Symbol.SKIPEXPORTDATE));
        bind_yn(l_stmt, 5, getBool(ApexOptions.Symbol.EXPPUBREPORTS));
        bind_yn(l_stmt, 6, getBool(ApexOptions.Symbol.EXPSAVEDREPORTS));
        bind_yn(l_stmt, 7, getBool(ApexOptions.Symbol.EXPIRNOTIF));
        bind_yn(l_stmt, 8, getBool(ApexOptions.Symbol.EXPTRANSLATIONS));
        bind_yn(l_stmt, 9, expPkgAppMapping);
        bind_yn(l_stmt, 10, getBool(ApexOptions.Symbol.EXPORIGINALIDS));
        bind_yn(l_stmt, 11, getBool(ApexOptions.Symbol.EXPNOSUBSCRIPTIONS));
        // The comments bind depends on the API level and on two opposing flags; see
        // resolveWithComments.
        bind_yn(l_stmt, 12, resolveWithComments());
        l_stmt.setString(13, getString(ApexOptions.Symbol.EXPSUPPORTINGOBJECTS));
        bind_yn(l_stmt, 14, getBool(ApexOptions.Symbol.EXPACLASSIGNMENTS));
        if (1 < apexApiVersion) {
            if (null != getString(ApexOptions.Symbol.EXPCOMPONENTS)) {
                // Removes one leading and one trailing double quote only, e.g. "\"p:1,p:2\""
                // becomes "p:1,p:2"; quotes inside the list are kept.
                String cleaned = getString(ApexOptions.Symbol.EXPCOMPONENTS).replaceAll("^\"|\"$", "");
                l_stmt.setString(15, cleaned);
            } else {
                // An unset component list is sent as an empty string rather than as SQL NULL.
                l_stmt.setString(15, "");
            }
        }
        if (2 < apexApiVersion) {
            l_stmt.setString(16, getListAsString(ApexOptions.Symbol.EXPTYPE));
        }
        if (3 < apexApiVersion) {
            String auditTypeVal = getString(ApexOptions.Symbol.AUDITTYPE);
            // The literal text NULL, in any case, sends SQL NULL; any other value, including a
            // Java null, goes through setString.
            if (auditTypeVal != null && auditTypeVal.equalsIgnoreCase("NULL")) {
                l_stmt.setNull(17, Types.NULL);
            } else {
                l_stmt.setString(17, auditTypeVal);
            }
        }
        if (4 < apexApiVersion) {
            // Returns null for an unset, empty or "NULL" list, and then a typed null of
            // WWV_FLOW_T_VARCHAR2 is bound instead.
            Array options = getOptionsListAsArray(ApexOptions.Symbol.EXPRUNTIMEINSTANCES);
            if (null != options) {
                l_stmt.setArray(18, options);
            } else {
                l_stmt.setNull(18, Types.ARRAY, "WWV_FLOW_T_VARCHAR2");
            }
        }
        return l_stmt;
    }

    /**
     * True only for a component export at API level 3 or higher, where EXPTYPE is a list with more
     * than one entry and no EMBEDDED_CODE entry. For example, ["APEXLANG","SQL"] gives true, while
     * ["EMBEDDED_CODE","SQL"] gives false and runs as a single export.
     */
    private boolean isMultiTypeComponentExport() {
        Object expTypes = _command.getOptionValue(ApexOptions.Symbol.EXPTYPE);
        if (isComponentExport() && apexApiVersion > 2 && expTypes instanceof List) {
            List<String> expTypeList = ((List<String>) expTypes);
            return expTypeList.size() > 1 && !expTypeList.contains("EMBEDDED_CODE");
        }
        return false;
    }

    /**
     * For each type, EXPTYPE is replaced with a one-element list so that the binds and the format
     * checks see only that type. The finally block puts back the original list even if one pass
     * throws.
     */
    private void exportComponentTypes(String statement, boolean expPkgAppMapping) throws SQLException, IOException {
        List<String> expTypes = ((List<String>) _command.getOptionValue(ApexOptions.Symbol.EXPTYPE));
        Object originalExpTypes = expTypes;
        try {
            for (String expType : expTypes) {
                _command.setOptionValue(ApexOptions.Symbol.EXPTYPE, List.of(expType));
                handleWriteOrSave(getApplicationExportStmt(statement, expPkgAppMapping));
            }
        } finally {
            _command.setOptionValue(ApexOptions.Symbol.EXPTYPE, originalExpTypes);
        }
    }

    private BigDecimal getDec(Id id) {
        return (BigDecimal) _command.getOptionValue(id);
    }

    /**
     * Maps the APEX version to an API level by thresholds: 26.1 or later is 5, 24.1 is 4, 20.2 is
     * 3, 19.2 is 2, and anything older is 1. For example, 23.2 is at least 20.2 but below 24.1, so
     * it gives 3.
     */
    private int getApiVersion(Connection conn) {
        String version = DBUtil.getInstance(conn)
                .executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("apex.version", conn).getSql());
        // No version row means level 1, and apexVersion keeps its previous value.
        if (null == version)
            return 1;
        // Hyphens are removed before parsing, so Version never sees them.
        String cleanVersion = version.replace("-", "");

        Version source = new Version(cleanVersion);
        apexVersion = source;

        if (source.compareTo(new Version("26.1")) >= 0) {
            return APEX_26_1_API_VERSION;
        }

        if (source.compareTo(new Version("24.1")) >= 0) {
            return 4;
        }
        if (source.compareTo(new Version("20.2")) >= 0) {
            return 3;
        }
        if (source.compareTo(new Version("19.2")) >= 0) {
            return 2;
        }
        return 1;

    }

    /**
     * From API level 5 on, comments are on unless DISABLE_EXP_COMMENTS is set, and EXPCOMMENTS
     * only prints a deprecation warning. Below level 5, comments follow EXPCOMMENTS, and
     * DISABLE_EXP_COMMENTS only prints a not-supported warning.
     */
    private boolean resolveWithComments() throws IOException {
        boolean expCommentsFlag = getBool(ApexOptions.Symbol.EXPCOMMENTS);
        boolean disableCommentsFlag = getBool(ApexOptions.Symbol.DISABLE_EXP_COMMENTS);

        if (apexApiVersion >= APEX_26_1_API_VERSION) {
            if (expCommentsFlag) {
                write(ApexMessages.getString("EXPCOMMENTS_DEPRECATED_WARNING"));
            }
            return !disableCommentsFlag;
        } else {
            if (disableCommentsFlag) {
                write(ApexMessages.getString("DISABLE_EXP_COMMENTS_NOT_SUPPORTED_WARNING"));
            }
            return expCommentsFlag;
        }
    }

    /**
     * Prepares the call and registers position 1 as a BLOB at API level 4 or higher, or otherwise
     * as the export-files array type in the APEX schema. Every later result reader depends on this
     * choice matching isBlobSupported.
     */
    private OracleCallableStatement getExportStmt(String statement) throws SQLException {
        if (getBool(ApexOptions.Symbol.DEBUG)) {
            try {
                // Debug output indents every line of the statement by two spaces; a failure while
                // printing is ignored so it cannot stop the export.
                write("  " + statement.replace("\n", "\n  "));
            } catch (Exception e) {
            }
        }

        OracleCallableStatement callableStatement = (OracleCallableStatement) _gConn.prepareCall(statement);
        if (isBlobSupported()) {
            callableStatement.registerOutParameter(1, Types.BLOB);
        } else {
            callableStatement.registerOutParameter(1, Types.ARRAY, ApexUtil.getApexSchema(_gConn) + ".WWV_FLOW_T_EXPORT_FILES");
        }

        return callableStatement;
    }

    /**
     * Boolean options are sent as the strings Y and N.
     */
    private void bind_yn(OracleCallableStatement p_stmt, int p_pos, boolean p_val) throws SQLException {
        p_stmt.setString(p_pos, p_val ? "Y" : "N");
    }

    /**
     * Flags are read through isFlagSet, not through the option value.
     */
    private boolean getBool(Id id) {
        return _command.isFlagSet(id);
    }

    public void setDisableConsistency(boolean disableConsistency) {
        this.disableConsistency = disableConsistency;
    }

    /**
     * A list with one entry gives that entry, a longer list gives its entries joined by commas
     * (e.g. ["A","B"] gives "A,B"), and an empty list gives null. A value that is not a list is
     * matched only against the text "[APPLICATION_SOURCE]".
     */
    private String getListAsString(Id id) {
        Object val = _command.getOptionValue(id);

        if (val instanceof List) {
            int s = ((Collection<?>) val).size();
            if (1 == s) {
                return (String) ((List<?>) val).get(0);
            } else if (1 < s) {
                return String.join(",", (Iterable) val);
            } else {
                return null;
            }
        } else {
            // a single-element list may arrive as its string form
            if ("[APPLICATION_SOURCE]".equals(val.toString())) {
                return "APPLICATION_SOURCE";
            } else {
                return null;
            }
        }
    }

    /*
     * Convert RUNTIME instances into java.sql.Array to pass into DB.
     */
    private Array getOptionsListAsArray(Id id) throws SQLException {
        Object val = _command.getOptionValue(id);

        if (null == val) {
            return null;
        }
        if (val instanceof List) {
            ARRAY array = null;
            List<String> itemsList = ((List<String>) val);
            if (!itemsList.isEmpty()) {
                if (1 == itemsList.size() && itemsList.get(0).equals("NULL")) {
                    return null;
                }
                // createARRAY is an Oracle JDBC extension, so the connection is unwrapped to
                // OracleConnection first; the elements go in list order.
                array = _gConn.unwrap(OracleConnection.class).createARRAY("WWV_FLOW_T_VARCHAR2",
                        itemsList.toArray(new String[0]));
            }
            return array;
        } else {
            return null;
        }

    }

    /**
     * Save mode closes the statement after reading it; the write path closes it through
     * try-with-resources. Either way a statement passed here cannot be run again.
     */
    private void handleWriteOrSave(OracleCallableStatement p_stmt) throws SQLException, IOException {
        // skip processing and fileWriting etc in outstore mode
        if (_noFileStoreClob) {
            executeAndSaveResult(p_stmt);
        } else {
            executeAndWriteFiles(p_stmt);
        }
    }

    /**
     * Substring test on the joined type list, so any entry that contains APEXLANG counts.
     */
    private boolean isAPEXlangExport() {
        Object expType = _command.getOptionValue(ApexOptions.Symbol.EXPTYPE);
        if (null != expType) {
            return getListAsString(ApexOptions.Symbol.EXPTYPE).contains("APEXLANG");
        }
        return false;
    }

    /**
     * Also refreshes apexApiVersion when a format needs checking. APEXLANG or SQL, matched as
     * substrings, need API level 5. READABLE_JSON is rejected from level 4 on, and from 23.2 below
     * level 4 it only sets a warning. For example, 23.2 gives level 3, so the export goes ahead
     * with the warning, while 24.1 gives level 4 and is rejected.
     */
    private boolean isExportFormatTypeSupported() {
        String expTypes = getListAsString(ApexOptions.Symbol.EXPTYPE);

        if (expTypes == null) {
            return true;
        }

        if ((expTypes.contains("APEXLANG") || expTypes.contains("SQL"))) {
            apexApiVersion = getApiVersion(_gConn);
            return getApiVersion(_gConn) >= APEX_26_1_API_VERSION;
        }

        if (expTypes.contains("READABLE_JSON")) {
            apexApiVersion = getApiVersion(_gConn);

            if (apexApiVersion >= 4) {
                exportTypeReadableJsonSupportErrorKey = "READABLE_JSON_NOT_SUPPORTED";
                return false;
            }

            if (apexVersion != null && apexVersion.compareTo(new Version("23.2")) >= 0) {
                exportTypeReadableJsonSupportWarningKey = "READABLE_JSON_DEPRECATED_WARNING";
            }
        }

        return true;
    }

    /**
     * Export types that produce application files: single application, all applications, instance
     * and components.
     */
    private boolean isAppExport() {
        String exportType = getString(ApexOptions.Symbol.EXPORT_TYPE);

        if (null != exportType && !"".equals(exportType)) {
            return ApexOptions.Symbol.EXPORT_APPLICATION.toString().equals(exportType)
                    || ApexOptions.Symbol.EXPORT_ALL_APPLICATIONS.toString().equals(exportType)
                    || ApexOptions.Symbol.EXPORT_INSTANCE.toString().equals(exportType)
                    || ApexOptions.Symbol.EXPORT_COMPONENTS.toString().equals(exportType);
        }
        return false;
    }

    /**
     * Any EXPCOMPONENTS value, even an empty string, makes this a component export, whatever the
     * export type.
     */
    private boolean isComponentExport() {
        if (null != getString(ApexOptions.Symbol.EXPCOMPONENTS)) {
            return true;
        }

        String exportType = getString(ApexOptions.Symbol.EXPORT_TYPE);

        if (null != exportType && !"".equals(exportType)) {
            return ApexOptions.Symbol.EXPORT_COMPONENTS.toString().equals(exportType);
        }
        return false;
    }

    /**
     * Returns the parent directory for application exports, the lower-cased
     * application alias.
     *
     * @return Returns parent directories for application alias
     */
    private String getExportFileParentDirectories() {
        return getString(ApexOptions.Symbol.ALIAS).toLowerCase();
    }

    /**
     * This method will return valid export file path(relative path) Ex:
     * /my_project/apex/application/...
     *
     * @return Returns file path relative to directory
     */
    private String getExportFileLocation(String filePath) {
        String newFilePath = filePath;
        // export file structure currently uses leading application/ to structure export
        if (ApexOptions.isAPEXLangEnabled() && isAPEXlangExport() && isAppExport()) {
            if (newFilePath.startsWith("application/")) {
                newFilePath = newFilePath.replaceFirst("application/", "");
            }

            newFilePath = getExportFileParentDirectories() + "/" + newFilePath;
        }

        if (null != getString(ApexOptions.Symbol.DIR) && !"".equals(getString(ApexOptions.Symbol.DIR))) {
            // In case when user running "-dir /tmp/" suffixed / will be ignored.
            newFilePath = getString(ApexOptions.Symbol.DIR).replaceAll("/$", "") + "/" + newFilePath;
        }
        return newFilePath;
    }

    /**
     * The statement is closed in finally even if execution or reading fails; the debug timestamps
     * bracket only the database work.
     */
    private void executeAndSaveResult(OracleCallableStatement p_stmt) throws IOException, SQLException {
        if (getBool(ApexOptions.Symbol.DEBUG)) {
            Date now = new Date();
            write("  Start " + now);
        }
        try {
            p_stmt.execute();

            if (isBlobSupported()) {
                saveBlobResult(p_stmt);
            } else {
                saveClobResult(p_stmt);
            }
        } finally {
            p_stmt.close();
        }

        if (getBool(ApexOptions.Symbol.DEBUG)) {
            Date now = new Date();
            write("  Completed at " + now);
        }
    }

    /**
     * Reads the zipped BLOB in memory and stores each non-directory entry under its name inside
     * the zip, with no directory mapping, as bytes. Null application or workspace ids become empty
     * strings.
     */
    private void saveBlobResult(OracleCallableStatement stmt) throws IOException, SQLException {
        try (InputStream export = stmt.getBLOB(1).getBinaryStream();
                ZipInputStream zipInputStream = new ZipInputStream(export);
                ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // The shared buffer is reset after every entry, directories included, so one file's
            // bytes never run into the next.
            for (ZipEntry entry = zipInputStream.getNextEntry(); entry != null; entry = zipInputStream.getNextEntry()) {
                if (!entry.isDirectory()) {
                    String name = entry.getName();
                    final byte[] buffer = new byte[1024];
                    int count;
                    while ((count = zipInputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, count);
                    }
                    // Casting to Serializable gives the BigDecimal and the empty-string fallback a
                    // common type for toString.
                    _clobData.put(name, new RowDetails(name, baos.toByteArray(),
                            ((Serializable) Objects.requireNonNullElse(getDec(ApexOptions.Symbol.APPLICATIONID), "")).toString(),
                            ((Serializable) Objects.requireNonNullElse(getDec(ApexOptions.Symbol.WORKSPACEID), "")).toString(),
                            getString(ApexOptions.Symbol.APPLICATIONNAME), getString(ApexOptions.Symbol.WORKSPACENAME),
                            getString(ApexOptions.Symbol.ALIAS), getString(ApexOptions.Symbol.OVERRIDE_APP_SCHEMA),
                            getString(ApexOptions.Symbol.OVERRIDE_APP_ALIAS),
                            getString(ApexOptions.Symbol.OVERRIDE_APP_ID),
                            getString(ApexOptions.Symbol.OVERRIDE_APP_WORKSPACE)));
                }
                baos.reset();
                zipInputStream.closeEntry();
            }
        }
    }

    // used by handleWriteOrSave
    private void saveClobResult(OracleCallableStatement stmt) throws IOException, SQLException {
        Object[] l_result = (Object[]) ((Array) stmt.getObject(1)).getArray();
        for (Object l_tmp : l_result) {
            Struct l_rec = (Struct) l_tmp;
            if (getBool(ApexOptions.Symbol.DEBUG)) {
                write("  SQLTypeName: " + l_rec.getSQLTypeName());
                write("  Attr0: " + l_rec.getAttributes()[0].toString());
            }
            String l_name = (String) l_rec.getAttributes()[0];
            l_name = getExportFileLocation(l_name);
            Clob l_contents = (Clob) l_rec.getAttributes()[1];
            _clobData.put(l_name, new RowDetails(l_name, l_contents.getSubString(1, (int) l_contents.length()),
                    ((Serializable) Objects.requireNonNullElse(getDec(ApexOptions.Symbol.APPLICATIONID), "")).toString(),
                    ((Serializable) Objects.requireNonNullElse(getDec(ApexOptions.Symbol.WORKSPACEID), "")).toString(),
                    getString(ApexOptions.Symbol.APPLICATIONNAME), getString(ApexOptions.Symbol.WORKSPACENAME),
                    getString(ApexOptions.Symbol.ALIAS), getString(ApexOptions.Symbol.OVERRIDE_APP_SCHEMA),
                    getString(ApexOptions.Symbol.OVERRIDE_APP_ALIAS), getString(ApexOptions.Symbol.OVERRIDE_APP_ID),
                    getString(ApexOptions.Symbol.OVERRIDE_APP_WORKSPACE)));
        }
    }

    /**
     * Picks the result reader by the same API check that chose the output parameter type in
     * getExportStmt.
     */
    private void executeAndWriteFiles(OracleCallableStatement stmt) throws SQLException, IOException {
        if (getBool(ApexOptions.Symbol.DEBUG)) {
            Date now = new Date();
            write("  Start " + now);
        }

        if (isBlobSupported()) {
            executeAndWriteBlobResult(stmt);
        } else {
            executeAndWriteClobResult(stmt);
        }

        if (getBool(ApexOptions.Symbol.DEBUG)) {
            Date now = new Date();
            write("  Completed at " + now);
        }
    }

    /**
     * Only for a full APEXLang application export with FORCE. It deletes the whole target folder,
     * e.g. "/tmp/hr" for directory /tmp and alias hr, since the location of an empty path is the
     * directory plus the alias folder.
     */
    private void deleteDirectoryIfNeeded() throws IOException {
        if (ApexOptions.isAPEXLangEnabled() && isAppExport() && isAPEXlangExport() && getBool(ApexOptions.Symbol.FORCE) && !isComponentExport()) {
            Path dirPath = ApexUtil.getPath(_ctx, Paths.get(getExportFileLocation("")).toString(), false, true);
            FileUtils.deleteDirectory(new File(dirPath.toString()));
        }
    }

    /**
     * The try block closes the statement passed in. The old folder is removed before execution, so
     * a failed deletion stops the export before the database runs it.
     */
    private void executeAndWriteBlobResult(OracleCallableStatement stmt) throws SQLException, IOException {
        try (OracleCallableStatement statement = stmt) {
            deleteDirectoryIfNeeded();
            stmt.execute();

            Blob result = stmt.getBlob(1);
            // Files go under the context's _PWD value; a relative DIR is resolved inside it, while
            // an absolute DIR replaces it under Path.resolve rules.
            Path outputDir = Paths.get(_ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString()));

            if (null != getString(ApexOptions.Symbol.DIR) && !getString(ApexOptions.Symbol.DIR).isBlank()) {
                outputDir = outputDir.resolve(Paths.get(getString(ApexOptions.Symbol.DIR)));
            }

            Optional<Path> outputFilePath;
            // For APEXLang application exports, the same "application/" prefix and alias folder
            // used by getExportFileLocation are passed to the unzip step.
            if (ApexOptions.isAPEXLangEnabled() && isAPEXlangExport() && isAppExport()) {
                outputFilePath = ApexUtil.unzip(outputDir, "application/", getExportFileParentDirectories(),
                        result.getBinaryStream(), isExportFileOverwriteEnabled(), this.nonOverwriteBlobPaths);
            } else {
                outputFilePath = ApexUtil.unzip(outputDir, result.getBinaryStream(), isExportFileOverwriteEnabled(), this.nonOverwriteBlobPaths);
            }

            if (outputFilePath.isPresent()) {
                // The reported path is made relative to the context's current working directory.
                write(ApexMessages.format("FILE_CREATED", Path.of(oracle.dbtools.common.utils.FileUtils.getCWD(_ctx)).relativize(outputDir.resolve(outputFilePath.get())).toString()));
            } else {
                write(ApexMessages.getString("EXPORT_FILE_EMPTY"));
            }
        }
    }

    /**
     * APEXLang exports always overwrite. Other exports overwrite when OVERWRITE_FILES is set or
     * when the export type is anything but a single application, so exportAllApplications, which
     * sets its own type, always overwrites.
     */
    private boolean isExportFileOverwriteEnabled() {
        if (isAPEXlangExport()) {
            return true;
        }
        return getBool(ApexOptions.Symbol.OVERWRITE_FILES) || !isSingleApplicationExport();
    }

    private boolean isSingleApplicationExport() {
        return ApexOptions.Symbol.EXPORT_APPLICATION.toString().equals(getString(ApexOptions.Symbol.EXPORT_TYPE));
    }


    /**
     * Writes each returned name/CLOB record to its mapped file and reports one created path.
     * IOExceptions pass through and SQLExceptions are wrapped; any other exception, for example
     * from a null result array, is reported as a no-data message instead of being thrown.
     */
    private void executeAndWriteClobResult(OracleCallableStatement stmt) throws IOException {

        String name = null;
        File exportFile = null;
        File applicationDotApexFile = null;
        try (OracleCallableStatement statement = stmt) {
            deleteDirectoryIfNeeded();
            stmt.execute();

            Object[] result = (Object[]) ((Array) stmt.getObject(1)).getArray();
            // Computed once before the loop, so every file of this export gets the same overwrite
            // choice.
            boolean overWrite = isExportFileOverwriteEnabled();
            for (Object tmp : result) {
                Struct rec = (Struct) tmp;
                if (getBool(ApexOptions.Symbol.DEBUG)) {
                    write("  SQLTypeName: " + rec.getSQLTypeName());
                    write("  Attr0: " + rec.getAttributes()[0].toString());
                }

                name = (String) rec.getAttributes()[0];

                name = getExportFileLocation(name); // resolves the name against the export directory

                Clob contents = (Clob) rec.getAttributes()[1];
                exportFile = ApexUtil.getFile(_ctx, name, true, overWrite);

                // APEXLang component exports with FORCE delete each target file before rewriting
                // it, instead of deleting the whole folder.
                if(ApexOptions.isAPEXLangEnabled() &&  getBool(ApexOptions.Symbol.FORCE) && isAPEXlangExport() && isComponentExport()) {
                    FileUtils.delete(exportFile);
                }
                ApexUtil.writeToFile(exportFile, contents.getCharacterStream(1, (int) contents.length()));

                // The application file is remembered so the final message can name it instead of
                // the last file written.
                if (isAPEXlangExport() && isAppExport() && APEXLangUtils.isApplicationFile(exportFile.getName())) {
                    applicationDotApexFile = exportFile;
                }
            }

            // Only reached with a name when at least one record was written.
            if (name != null) {
                name = name.replace("/.*\\.*$", "/" + (applicationDotApexFile != null ? applicationDotApexFile.getName() : exportFile.getName()));
            }

            write(ApexMessages.format("FILE_CREATED", name));

        } catch (IOException e) {
            throw e;
        } catch (SQLException e) {
            throw new IOException(e);
        } catch (Exception e) {
            write(ApexMessages.getString("NO_DATA_PLEASE_VERIFY"));
        }
    }

    /**
     * With a non-zero workspace id, exports feedback only for that workspace; with no id or id 0,
     * exports it for every workspace returned by gStmtWorkspacesFeedbacks.
     */
    public void exportFeedback() throws SQLException, IOException, OutputBufferNotInitialized {
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_FEEDBACK.toString());
        }
        String sqlStmt = QueryUtils.getXMLQueries()
                .getQuery("apex.export_feedback" + (isBlobSupported() ? BLOB_QUERIES_SUFFIX : ""), _gConn).getSql();

        // One statement is reused while it stays open, and its binds are reset on each pass. When
        // handleWriteOrSave has closed it after a workspace, a new one is prepared for the next.
        OracleCallableStatement l_stmt = getExportStmt(sqlStmt);
        boolean hasRows = false;
        if (null != getDec(ApexOptions.Symbol.WORKSPACEID) && 0L != getDec(ApexOptions.Symbol.WORKSPACEID).longValue()) {
            String sql = QueryUtils.getXMLQueries().getQuery("gStmtWorkspaceFeedback", _gConn).getSql();
            try (PreparedStatement stmt = _gConn.prepareStatement(sql)) {
                stmt.setBigDecimal(1, getDec(ApexOptions.Symbol.WORKSPACEID));
                ResultSet result = stmt.executeQuery();
                // The export statement is bound with this workspace's id, the export-date flag,
                // the since-date and the deployment system before each run.
                while (result.next()) {
                    hasRows = true;
                    String wkspName = result.getString(1);
                    write(ApexMessages.format("EXPORT_FEEDBACK_FOR_WS", getDec(ApexOptions.Symbol.WORKSPACEID).toPlainString(), wkspName));
                    l_stmt.setBigDecimal(2, getDec(ApexOptions.Symbol.WORKSPACEID));
                    bind_yn(l_stmt, 3, !getBool(ApexOptions.Symbol.SKIPEXPORTDATE));
                    l_stmt.setDate(4, getDate(ApexOptions.Symbol.EXPFEEDBACKSINCE));
                    l_stmt.setString(5, getString(ApexOptions.Symbol.DEPLOYMENTSYSTEM));
                    handleWriteOrSave(l_stmt);
                }

                // With no rows, the statement prepared up front was never run, so it is closed
                // here.
                if (!hasRows) {
                    l_stmt.close();
                    write(ApexMessages.getString("NO_ENTRIES"));
                }

                result.close();
            }
        } else {
            String sql = QueryUtils.getXMLQueries().getQuery("gStmtWorkspacesFeedbacks", _gConn).getSql();
            try (PreparedStatement stmt = _gConn.prepareStatement(sql);
                    ResultSet result = stmt.executeQuery()) {
                while (result.next()) {
                    hasRows = true;
                    BigDecimal wkspID = result.getBigDecimal(1);
                    String wkspName = result.getString(2);
                    write(ApexMessages.format("EXPORT_FEEDBACK_FOR_WS", wkspID.toPlainString(), wkspName));
                    if (l_stmt.isClosed()) {
                        l_stmt = getExportStmt(sqlStmt);
                    }
                    l_stmt.setBigDecimal(2, wkspID);
                    bind_yn(l_stmt, 3, !getBool(ApexOptions.Symbol.SKIPEXPORTDATE));
                    l_stmt.setDate(4, getDate(ApexOptions.Symbol.EXPFEEDBACKSINCE));
                    l_stmt.setString(5, getString(ApexOptions.Symbol.DEPLOYMENTSYSTEM));
                    handleWriteOrSave(l_stmt);
                }

                if (!hasRows) {
                    l_stmt.close();
                    write(ApexMessages.getString("NO_ENTRIES"));
                }
            }
        }
    }

    /**
     * Stores the workspace id, application id and both names from each gStmtInstance row in the
     * command, then exports that application with package mapping on.
     */
    public void exportInstance() throws SQLException, IOException, InvalidApexExportException,
            OutputBufferNotInitialized, AppNotInstalledException, ApexQueryException {
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_INSTANCE.toString());
        }
        String sql = QueryUtils.getXMLQueries().getQuery("gStmtInstance", _gConn).getSql();
        try (PreparedStatement stmt = _gConn.prepareStatement(sql);
                ResultSet result = stmt.executeQuery()) {
            while (result.next()) {
                _command.setOptionValue(ApexOptions.Symbol.WORKSPACEID, result.getBigDecimal(1));
                _command.setOptionValue(ApexOptions.Symbol.APPLICATIONID, result.getBigDecimal(2));
                _command.setOptionValue(ApexOptions.Symbol.WORKSPACENAME, result.getString(3));
                _command.setOptionValue(ApexOptions.Symbol.APPLICATIONNAME, result.getString(4));
                exportApplication(true);
            }
        }
    }

    /**
     * Needs a workspace id. The statement is bound before the session's security group is
     * switched, and the original group is restored afterwards even if the export fails.
     */
    public void exportStaticFiles() throws SQLException, IOException, InvalidApexExportException {
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE,
                    ApexOptions.Symbol.EXPORT_STATIC_FILES.toString());
        }

        if (null == getDec(ApexOptions.Symbol.WORKSPACEID)) {
            throw new InvalidApexExportException(ApexMessages.getString("NO_WORKSPACE"));
        }

        String sqlStmt = QueryUtils.getXMLQueries().getQuery(
                "apex.export_workspace_files" + (isBlobSupported() ? BLOB_QUERIES_SUFFIX : ""), _gConn).getSql();

        OracleCallableStatement l_stmt = getExportStmt(sqlStmt);

        l_stmt.setBigDecimal(2, getDec(ApexOptions.Symbol.WORKSPACEID));
        bind_yn(l_stmt, 3, !getBool(ApexOptions.Symbol.SKIPEXPORTDATE));

        BigDecimal targetWorkspaceId = getDec(ApexOptions.Symbol.WORKSPACEID);
        BigDecimal originalSecurityGroupId = switchSecurityGroupIfNeeded(targetWorkspaceId);

        try {
            handleWriteOrSave(l_stmt);
        } finally {
            restoreSecurityGroupIfNeeded(originalSecurityGroupId, targetWorkspaceId);
        }

    }

    /**
     * WORKSPACEID must be set, since its string form is used as the ID bind of the name lookup.
     */
    public void exportWorkspace() throws SQLException, IOException {
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_WORKSPACE.toString());
        }

        Map<String, Object> binds = new HashMap<String, Object>();
        DBUtil dbUtil = DBUtil.getInstance(_gConn);

        binds.put("ID", getDec(ApexOptions.Symbol.WORKSPACEID).toString());
        String sql = QueryUtils.getXMLQueries().getQuery("gStmtWorkspace", _gConn).getSql();

        String wName = dbUtil.executeOracleReturnOneCol(sql, binds);
        write(ApexMessages.format("EXPORT_WORKSPACE", getDec(ApexOptions.Symbol.WORKSPACEID).toPlainString(), wName));

        String sqlStmt = QueryUtils
                .getXMLQueries().getQuery("apex.export_workspace" + (isBlobSupported() ? BLOB_QUERIES_SUFFIX : ""),
                        _gConn)
                .getSql();

        OracleCallableStatement l_stmt = getExportStmt(sqlStmt);

        BigDecimal targetWorkspaceId = getDec(ApexOptions.Symbol.WORKSPACEID);
        BigDecimal originalSecurityGroupId = switchSecurityGroupIfNeeded(targetWorkspaceId);

        try {
            l_stmt.setBigDecimal(2, targetWorkspaceId);
            bind_yn(l_stmt, 3, getBool(ApexOptions.Symbol.EXPTEAMDEVDATA));
            // Inverted flag: a full export is requested unless EXPMINIMAL is set.
            bind_yn(l_stmt, 4, !getBool(ApexOptions.Symbol.EXPMINIMAL));
            bind_yn(l_stmt, 5, !getBool(ApexOptions.Symbol.SKIPEXPORTDATE));
            handleWriteOrSave(l_stmt);
        } finally {
            restoreSecurityGroupIfNeeded(originalSecurityGroupId, targetWorkspaceId);
        }
    }

    /**
     * Switches the session's security group id to the target workspace when it
     * differs, and returns the original value so it can be restored afterwards.
     */
    private BigDecimal switchSecurityGroupIfNeeded(BigDecimal targetWorkspaceId) throws SQLException {
        if (targetWorkspaceId == null) {
            return null;
        }

        BigDecimal originalSecurityGroupId = getCurrentSecurityGroupId();
        if (sameWorkspaceId(originalSecurityGroupId, targetWorkspaceId)) {
            return originalSecurityGroupId;
        }

        QueryUtils.setApexSessionProperty(_gConn, "gStmtSetSGID", targetWorkspaceId);
        return originalSecurityGroupId;
    }

    /**
     * Skips the reset when either value is null, so a session that had no security group keeps the
     * target group.
     */
    private void restoreSecurityGroupIfNeeded(BigDecimal originalSecurityGroupId,
            BigDecimal targetWorkspaceId) throws SQLException {
        if (originalSecurityGroupId == null || targetWorkspaceId == null) {
            return;
        }

        if (sameWorkspaceId(originalSecurityGroupId, targetWorkspaceId)) {
            return;
        }

        QueryUtils.setApexSessionProperty(_gConn, "gStmtSetSGID", originalSecurityGroupId);
    }

    /**
     * Workspace IDs may arrive as different BigDecimal scales, so numeric equality
     * must be compared semantically instead of using BigDecimal.equals().
     */
    private boolean sameWorkspaceId(BigDecimal left, BigDecimal right) {
        if (left == null || right == null) {
            return left == right;
        }
        return left.compareTo(right) == 0;
    }

    /**
     * Reads the current security group id of the session, or null if none is set.
     */
    private BigDecimal getCurrentSecurityGroupId() {
        String sql = QueryUtils.getXMLQueries().getQuery("gStmtGetSGID", _gConn).getSql();
        String currentSecurityGroupId = DBUtil.getInstance(_gConn).executeReturnOneCol(sql);

        if (currentSecurityGroupId == null || currentSecurityGroupId.isBlank()) {
            return null;
        }
        return new BigDecimal(currentSecurityGroupId);
    }

    /**
     * Reads the version on first use; BLOB results start at API level 4.
     */
    private boolean isBlobSupported() {
        if (apexApiVersion == 0) {
            apexApiVersion = getApiVersion(_gConn);
        }

        return apexApiVersion >= 4;
    }

    /**
     * Returns the live map, not a copy. It grows with every export made by this instance in save
     * mode and is never cleared here.
     */
    public Map<String, RowDetails> getResults() {
        return _clobData;
    }

    /**
     * With no ids, uses the general list report. With only a workspace id, lists application
     * changes, and with an application id, lists component changes whatever the workspace. The
     * since-date and changed-by binds are always added, even when null.
     */
    public void list() throws SQLException, IOException {
        Map<String, Object> binds = new HashMap<String, Object>();
        String report;

        if (null == getDec(ApexOptions.Symbol.WORKSPACEID) && null == getDec(ApexOptions.Symbol.APPLICATIONID)) {
            report = "apex.list";
        } else if (null != getDec(ApexOptions.Symbol.WORKSPACEID) && null == getDec(ApexOptions.Symbol.APPLICATIONID)) {
            report = "gStmtListAppChanges";
            binds.put("b_workspace_id", getDec(ApexOptions.Symbol.WORKSPACEID));
        } else {
            report = "gStmtListCompChanges";
            binds.put("b_application_id", getDec(ApexOptions.Symbol.APPLICATIONID));
        }

        binds.put("b_updated_on", getDate(ApexOptions.Symbol.CHANGESSINCE));
        binds.put("b_updated_by", getString(ApexOptions.Symbol.CHANGESBY));
        ApexUtil.printList(_gConn, _ctx, report, binds);
    }

    public void setConnection(Connection conn) {
        _gConn = conn;
    }

    public void setCtx(ScriptRunnerContext ctx) {
        _ctx = ctx;
    }

    public void setCWD(String cwd) {
    }

    public void setOutStream(OutputStream out) {
        _out = out;
    }

    /**
     * Gives null when the option is unset or is not a java.util.Date, because the failed cast or
     * null access is caught.
     */
    private java.sql.Date getDate(Id id) {
        try {
            java.util.Date date = (java.util.Date) _command.getOptionValue(id);
            java.sql.Date d = new java.sql.Date(date.getTime());
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One exported file with its application and workspace details. Contents are held as text or
     * as UTF-8 bytes, and the other form is derived on demand.
     */
    public static class RowDetails {
        String fileName;
        String contents;
        byte[] contentsBytes;

        String appId;
        String workId;
        String appName;
        String workName;
        String alias;
        String override_schema;
        String override_alias;
        String override_appid;
        String override_workspace;

        /**
         * Leaves the alias null.
         */
        public RowDetails(String fName, String contents, String appId, String workId, String appName, String workName,
                          String override_schema, String override_alias, String override_appid, String override_workspace) {
            this(fName, contents, appId, workId, appName, workName, null, override_schema, override_alias, override_appid, override_workspace);
        }

        public RowDetails(String fName, String contents, String appId, String workId, String appName, String workName,
                          String alias, String override_schema, String override_alias, String override_appid, String override_workspace) {
            // Text contents are encoded to UTF-8 bytes at once, so both forms are filled.
            this(fName, contents, contents == null ? null : contents.getBytes(StandardCharsets.UTF_8), appId, workId, appName,
                    workName, alias, override_schema, override_alias, override_appid, override_workspace);
        }

        public RowDetails(String fName, byte[] contentsBytes, String appId, String workId, String appName, String workName, String alias,
                          String override_schema, String override_alias, String override_appid, String override_workspace) {
            this(fName, null, contentsBytes, appId, workId, appName, workName, alias, override_schema, override_alias, override_appid, override_workspace);
        }

        private RowDetails(String fName, String contents, byte[] contentsBytes, String appId, String workId,
                           String appName, String workName, String alias, String override_schema, String override_alias,
                           String override_appid, String override_workspace) {
            this.fileName = fName;
            this.contents = contents;
            // The byte array is copied, so later changes to the caller's array do not reach this
            // object.
            this.contentsBytes = contentsBytes == null ? null : Arrays.copyOf(contentsBytes, contentsBytes.length);
            this.appId = appId;
            this.workId = workId;
            this.appName = appName;
            this.workName = workName;
            this.alias = alias;
            this.override_schema = override_schema;
            this.override_alias = override_alias;
            this.override_appid = override_appid;
            this.override_workspace = override_workspace;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppName() {
            return appName;
        }

        /**
         * Decodes the bytes as UTF-8 on first call and keeps the result.
         */
        public String getContents() {
            if (contents == null && contentsBytes != null) {
                contents = new String(contentsBytes, StandardCharsets.UTF_8);
            }
            return contents;
        }

        /**
         * Encodes the text on first call if needed, then returns a fresh copy each time, so
         * callers cannot change the stored bytes.
         */
        public byte[] getContentsBytes() {
            if (contentsBytes == null && contents != null) {
                contentsBytes = contents.getBytes(StandardCharsets.UTF_8);
            }
            return contentsBytes == null ? null : Arrays.copyOf(contentsBytes, contentsBytes.length);
        }

        public String getFileName() {
            return this.fileName;
        }

        public void setFileName(String name) {
            this.fileName = name;
        }

        public String getWorkId() {
            return workId;
        }

        public String getWorkName() {
            return workName;
        }

        public String getAlias() {
            return alias;
        }

        public String getOverrideSchema() {
            return override_schema;
        }

        public String getOverrideAlias() {
            return override_alias;
        }

        public String getOverrideAppId() {
            return override_appid;
        }

        public String getOverrideWorkspace() { return override_workspace; }

        /**
         * Sets both forms together so the text and the bytes always agree.
         */
        public void setContent(String content) {
            this.contents = content;
            this.contentsBytes = content == null ? null : content.getBytes(StandardCharsets.UTF_8);
        }
    }
}
