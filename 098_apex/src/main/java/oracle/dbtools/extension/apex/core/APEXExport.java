/*
 * Runs Oracle APEX exports and listings from the option values held in a MutableCommand. doCapture
 * picks one mode from the flags. Each mode fills EXPORT_TYPE if it is unset, binds options into an
 * anonymous PL/SQL block and passes it to handle_write_or_save. That block returns an array of
 * (file name, CLOB) records, which are either written as files through ApexUtil or kept in an
 * ordered map that getResults returns. setConnection and setOutStream must be called before
 * doCapture, and setCtx before any file-writing mode. Modes that loop over workspaces or
 * applications overwrite those IDs and names in the shared command before each nested export.
 */
package oracle.dbtools.extension.apex.core;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.extension.apex.command.MutableCommand;
import oracle.dbtools.extension.apex.exceptions.InvalidApexExportException;
import oracle.dbtools.extension.apex.exceptions.OutputBufferNotInitialized;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.extension.apex.utility.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

@SuppressWarnings("all")
public class APEXExport {

    /**
     * Static, so setOutStream on any instance replaces the stream for every instance; write throws
     * OutputBufferNotInitialized while it is null.
     */
    private static OutputStream _out;
    /**
     * Filled only in save mode, keyed by file name after any DIR prefix, in insertion order; a
     * repeated name replaces the earlier value but keeps its position, and entries build up across
     * every export run by this instance.
     */
    private final LinkedHashMap<String, RowDetails> _clobData = new LinkedHashMap<String, RowDetails>();
    private final MutableCommand _command;
    /**
     * True sends results to _clobData through exec_and_save_files; false writes them to disk
     * through exec_and_write_files.
     */
    private final boolean _noFileStoreClob;
    private final boolean _tsOutput = false;
    /**
     * Passed to ApexUtil.writeFile when files are written; set through setCtx.
     */
    ScriptRunnerContext _ctx;
    /**
     * Every query and export statement is prepared on this connection, so setConnection must be
     * called first.
     */
    private Connection _gConn;

    /**
     * Defaults to writing the exported files rather than keeping them in memory.
     */
    public APEXExport(MutableCommand command) {
        this._noFileStoreClob = false;
        this._command = command;
    }

    public APEXExport(MutableCommand command, boolean noFileStoreClob) {
        this._noFileStoreClob = noFileStoreClob;
        this._command = command;
    }

    /**
     * Main entry point for APEX export
     *
     * @throws SQLException
     * @throws IOException
     */
    public void doCapture() throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized {
        // The order of the checks sets precedence: with both EXPWORKSPACE and EXPFILES set, only
        // the workspace is exported. With no mode flag, a workspace ID exports all its
        // applications, and otherwise one application is exported, which throws if APPLICATIONID
        // is absent.
        if (getBool(ApexOptions.Symbol.EXPWORKSPACE)){
            if(null!=getDec(ApexOptions.Symbol.WORKSPACEID))
                ExportWorkspace();
            else
                ExportAllWorkspaces();
        }
        else if (getBool(ApexOptions.Symbol.EXPFEEDBACK))
            ExportFeedback();
        else if (getBool(ApexOptions.Symbol.EXPFILES))
            ExportStaticFiles();
        else if (getBool(ApexOptions.Symbol.LIST))
            List();
        else if (getBool(ApexOptions.Symbol.INSTANCE))
            ExportInstance();
        else if (null != getDec(ApexOptions.Symbol.WORKSPACEID))
            ExportAllApplications();
        else
            ExportApplication(false);

    }
    
    /*
     * Export all applications
     */
    public void ExportAllApplications() throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized {
        // EXPORT_TYPE is only filled when empty, so a type set by the user or by an outer export
        // is kept.
        if(null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_ALL_APPLICATIONS.toString());
        }
        if (null == getDec(ApexOptions.Symbol.WORKSPACEID)){
            throw new InvalidApexExportException(ApexMessages.getString("NO_WORKSPACE"));
        }
        // gStmt2 takes the workspace ID as its one bind and returns application IDs in its first
        // column.
        PreparedStatement stmt = this._gConn.prepareStatement(QueryUtils.getXMLQueries().getQuery("gStmt2", this._gConn).getSql());
        ResultSet result = null;
        try {
            stmt.setBigDecimal(1, getDec(ApexOptions.Symbol.WORKSPACEID));
            result = stmt.executeQuery();
            while (result.next()) {
                // Overwrites APPLICATIONID on the shared command for each row, because
                // ExportApplication reads the ID from there; after the loop the command holds the
                // last ID.
                _command.setOptionValue(ApexOptions.Symbol.APPLICATIONID, result.getBigDecimal(1));
                // true binds the package-application-mapping parameter as 'Y' for every
                // application in a workspace-wide export.
                ExportApplication(true);
            }
        } finally {
            if (result != null) result.close();
            stmt.close();
        }
    }
    
    public void ExportAllWorkspaces() throws SQLException, IOException, OutputBufferNotInitialized{
        if(null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_ALL_WORKSPACES.toString());
        }
        // The workspace query returns the ID in column 1 and the name in column 2.
        PreparedStatement stmt = this._gConn.prepareStatement(QueryUtils.getXMLQueries().getQuery("gStmtWorkspaces", this._gConn).getSql());
        ResultSet result = stmt.executeQuery();
        while (result.next()) {
            BigDecimal wkspID = result.getBigDecimal(1);
            String wkspName = result.getString(2);
            // ExportWorkspace reads both values from the command, so they are stored there before
            // each call.
            _command.setOptionValue(ApexOptions.Symbol.WORKSPACEID, wkspID);
            _command.setOptionValue(ApexOptions.Symbol.WORKSPACENAME, wkspName);
            ExportWorkspace();
        }
        result.close();
        stmt.close();
    }
    
    /**
     * Sets EXPORT_TYPE to the components value when unset, then runs a single-application export
     * without package mapping.
     */
    public void ExportComponents() throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized{
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_COMPONENTS.toString());
        }
        ExportApplication(false);
    }
    
    // Helper method for gets.
    private String getString(Id id) {
        // The option value is cast to String, so an option that holds another type throws
        // ClassCastException here.
        return (String)_command.getOptionValue(id);
    }

    /**
     * EXPORT APPLICATION
     * 
     * @throws SQLException
     * @throws IOException
     * @throws InvalidApexExportException
     * @throws OutputBufferNotInitialized 
     */
    public void ExportApplication(boolean expPkgAppMapping) throws SQLException, IOException, 
            InvalidApexExportException, OutputBufferNotInitialized {
        
        // Get the application ID
        if (null == getDec(ApexOptions.Symbol.APPLICATIONID)) {
            // An application export cannot start without an ID; the exception message comes from
            // ApexMessages.
            throw new InvalidApexExportException(ApexMessages.getString("NO_APPLICATION_ID"));
        }

        // Get the workspace/application names (which is needed for the SQL files
        QueryUtils.loadAppDetail(this._gConn, _command,  getDec(ApexOptions.Symbol.APPLICATIONID));
        write("Exporting Workspace " + getString(ApexOptions.Symbol.WORKSPACENAME) + 
            " - application " + getDec(ApexOptions.Symbol.APPLICATIONID) + ":" + getString(ApexOptions.Symbol.APPLICATIONNAME));

        // The statement name follows the installed version: for example, APEX 20.2 maps to API
        // version 3 and loads "apex.export.v3". Each getApiVersion call runs the version query
        // again.
        String p_stmt = QueryUtils.getXMLQueries().getQuery("apex.export.v" + getApiVersion(this._gConn), this._gConn).getSql();
        
        // Parameter 1 is the registered OUT array; inputs start at position 2.
        OracleCallableStatement l_stmt = getExportStmt(p_stmt);
        l_stmt.setBigDecimal(2, getDec(ApexOptions.Symbol.APPLICATIONID));
        bind_yn(l_stmt, 3, getBool(ApexOptions.Symbol.SPLIT));
        bind_yn(l_stmt, 4, getBool(ApexOptions.Symbol.SKIPEXPORTDATE));
        bind_yn(l_stmt, 5, getBool(ApexOptions.Symbol.EXPPUBREPORTS));
        bind_yn(l_stmt, 6, getBool(ApexOptions.Symbol.EXPSAVEDREPORTS));
        bind_yn(l_stmt, 7, getBool(ApexOptions.Symbol.EXPIRNOTIF));
        bind_yn(l_stmt, 8, getBool(ApexOptions.Symbol.EXPTRANSLATIONS));
        
        // This value comes from the caller rather than from an option: true for workspace-wide and
        // instance exports, false for single ones.
        bind_yn(l_stmt, 9, expPkgAppMapping);
        bind_yn(l_stmt, 10, getBool(ApexOptions.Symbol.EXPORIGINALIDS));
        bind_yn(l_stmt, 11, getBool(ApexOptions.Symbol.EXPNOSUBSCRIPTIONS));
        
        bind_yn(l_stmt, 12, getBool(ApexOptions.Symbol.EXPCOMMENTS));
        // Bound as raw text and may be null.
        l_stmt.setString(13, getString(ApexOptions.Symbol.EXPSUPPORTINGOBJECTS));
        
        bind_yn(l_stmt, 14, getBool(ApexOptions.Symbol.EXPACLASSIGNMENTS));
        // 19.2 and up
        if (1 < getApiVersion(this._gConn)) {
            if(null != getString(ApexOptions.Symbol.EXPCOMPONENTS)) {
                // Clear quotes
                String cleaned = getString(ApexOptions.Symbol.EXPCOMPONENTS).replaceAll("^\"|\"$", "");
                l_stmt.setString(15, cleaned);
            } else {
                // An empty string is bound when no components are given.
                l_stmt.setString(15, "");
            }
        }
        // Above 20.1
        if (2 < getApiVersion(this._gConn)) {
            // Position 16 only exists in the version 3 statement; getListAsString may yield null,
            // which binds as NULL.
            l_stmt.setString(16, getListAsString(ApexOptions.Symbol.EXPTYPE));
        }
        handle_write_or_save(l_stmt);
    }
    
    // Helper method for gets.
    private BigDecimal getDec(Id id) {
        return (BigDecimal)_command.getOptionValue(id);
    }

    /**
     * Writes the text as UTF-8 followed by a newline and flushes each time, so messages appear as
     * they are produced. A null argument also causes the exception, not only a missing stream.
     */
    private static void write(Object o) throws IOException, OutputBufferNotInitialized {
        if (null != _out && null != o) {
            _out.write(o.toString().getBytes(StandardCharsets.UTF_8));
            _out.write("\n".getBytes(StandardCharsets.UTF_8));
            _out.flush();
        } else {
            throw new OutputBufferNotInitialized("Unable to write");
        }
    }

    /**
     * Maps the installed APEX version to the export API version.
     * 
     * @param conn
     * @return 1, 2 or 3
     */
    private int getApiVersion(Connection conn) {
        // Queries the installed version on every call; no result is cached.
        String version = (DBUtil.getInstance(conn)).executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("apex.version", conn).getSql());

        // Hyphens are stripped before the text is parsed as a Version.
        String cleanversion = version.replaceAll("-", "");

        Version source = new Version(cleanversion);
        // Examples: 19.1 sorts below 19.2, giving 1; 19.2 and 20.1 fall into neither branch,
        // giving 2; 20.2 sorts above 20.1, giving 3.
        if (0 > source.compareTo(new Version("19.2"))) {
            // 19.1 and lower
            return 1;
        } else if (0 < source.compareTo(new Version("20.1"))) {
            // Above 20.1
            return 3;
        } else {
            // 19.2 - 20.1
            return 2;
        }
    }

    private OracleCallableStatement getExportStmt(String p_stmt) throws SQLException {
        // In debug mode the SQL is echoed with each line indented two spaces; a failed echo is
        // swallowed so it cannot stop the export.
        if (getBool(ApexOptions.Symbol.DEBUG)) {
            try {
                write("  " + p_stmt.replace("\n", "\n  "));
            } catch (Exception e) {
            }
        }
        OracleCallableStatement l_stmt = (OracleCallableStatement) this._gConn.prepareCall(p_stmt);
        // Every export block must assign its result to the first placeholder, since it is read
        // back as the PUBLIC.APEX_T_EXPORT_FILES collection.
        l_stmt.registerOutParameter(1, OracleTypes.ARRAY, "PUBLIC.APEX_T_EXPORT_FILES");
        return l_stmt;
    }

    private void bind_yn(OracleCallableStatement p_stmt, int p_pos, boolean p_val) throws SQLException {
        // The PL/SQL blocks compare these placeholders with ?='Y', so 'Y' becomes TRUE on the
        // server and 'N' becomes FALSE.
        p_stmt.setString(p_pos, p_val ? "Y" : "N");
    }

    /**
     * Helper method for gets.
     * 
     * @param id
     * @return true if the value is set 
     */
    private boolean getBool(Id id) {
        // True only when the flag is set on the command; an absent flag counts as false.
        return _command.isFlagSet(id);
    }

    /**
     * Converts a list option into a comma separated string.
     * 
     * @param id
     * @return the joined items, or null if there are none
     */
    private String getListAsString(Id id) {
        // Examples: ["A","B"] gives "A,B", ["A"] gives "A" and an empty list gives null. A
        // non-list value is only accepted when its text is exactly "[APPLICATION_SOURCE]".
        Object val = _command.getOptionValue(id);
        if (val instanceof List<?>) {
            int s = ((Collection<?>) val).size();
            if (1 == s) {
                return (String) ((List<?>) val).get(0);
            } else if (1 < s) {
                return String.join(",", (Iterable<String>) val);
            } else {
                return null;
            }
        } else {
            if ("[APPLICATION_SOURCE]".equals(val.toString())) {
                return "APPLICATION_SOURCE";
            } else {
                return null;
            }
        }
    }

    /**
     * IF on, save the outputs to a buffer for subsequent use.
     * 
     * @param p_stmt
     * @throws SQLException
     * @throws IOException
     * @throws OutputBufferNotInitialized
     */
    private void handle_write_or_save(OracleCallableStatement p_stmt) throws SQLException, IOException, OutputBufferNotInitialized {
        // The mode is fixed by the constructor; both paths close the statement.
        if (this._noFileStoreClob) {
            exec_and_save_files(p_stmt);
        } else {
            exec_and_write_files(p_stmt);
        }
    }

    /**
     * Save the export to a buffer holding all the files with a big clob.<br>
     * We save the following data:<br>
     * filename, file contents<br>
     * application ID<br>
     * Application Name<br>
     * Work ID<br>
     * WorkSpace Name<br>
     * 
     * @param p_stmt
     * @throws IOException
     * @throws OutputBufferNotInitialized
     */
    private void exec_and_save_files(OracleCallableStatement p_stmt) throws IOException, OutputBufferNotInitialized {
        String l_name;

        try {

            // Start and end timestamps are printed only in debug mode.
            if (getBool(ApexOptions.Symbol.DEBUG)) {
                Date now = new Date();
                write("  Start " + now);
            }

            try {
            p_stmt.execute();

            // Each element of the returned collection is a Struct whose attribute 0 is the file
            // name and attribute 1 the CLOB contents.
            Object[] l_result = (Object[]) ((java.sql.Array) p_stmt.getObject(1)).getArray();
            for (Object l_tmp : l_result) {

                Struct l_rec = (Struct) l_tmp;
                if (getBool(ApexOptions.Symbol.DEBUG)) {
                    write("  SQLTypeName: " + l_rec.getSQLTypeName());
                    write("  Attr0: " + l_rec.getAttributes()[0].toString());
                }

                l_name = (String) l_rec.getAttributes()[0];

                // DIR has one trailing slash removed before the separator is added: DIR "out/" and
                // name "f100.sql" give "out/f100.sql".
                if (null != getString(ApexOptions.Symbol.DIR) && !"".equals(getString(ApexOptions.Symbol.DIR))) {
                    l_name = getString(ApexOptions.Symbol.DIR).replaceAll("/$", "") + "/" + l_name;
                }

                // The whole CLOB is read at once; getSubString positions start at 1 and the length
                // is narrowed to int.
                Clob l_contents = (Clob) l_rec.getAttributes()[1];
                // Absent application or workspace IDs are stored as ""; names and override options
                // are stored as they are, possibly null, as they stand at save time.
                _clobData.put(l_name, new RowDetails(l_name, l_contents.getSubString(1, (int) l_contents.length()),
                        ((Serializable) Objects.requireNonNullElse(getDec(ApexOptions.Symbol.APPLICATIONID), "")).toString(),
                        ((Serializable) Objects.requireNonNullElse(getDec(ApexOptions.Symbol.WORKSPACEID), "")).toString(), getString(ApexOptions.Symbol.APPLICATIONNAME), getString(ApexOptions.Symbol.WORKSPACENAME),
                        getString(ApexOptions.Symbol.OVERRIDE_APP_SCHEMA), getString(ApexOptions.Symbol.OVERRIDE_APP_ALIAS), getString(ApexOptions.Symbol.OVERRIDE_APP_ID), 
                        getString(ApexOptions.Symbol.OVERRIDE_APP_WORKSPACE)));
            }
            } finally {
                // The inner finally closes the statement even when reading a record fails.
                p_stmt.close();
            }

            if (getBool(ApexOptions.Symbol.DEBUG)) {
                Date now = new Date();
                write("  Completed at " + now);
            }
        } catch (Exception e){
            write("No Data Found please verify your information. ");           
        }
        
    }

    /**
     * Writes each exported file reduced to its bare procedure calls.
     * 
     * @param p_stmt
     * @throws SQLException
     * @throws IOException
     * @throws OutputBufferNotInitialized
     */
    private void exec_and_write_ts(OracleCallableStatement p_stmt) throws SQLException, IOException, OutputBufferNotInitialized {
        String l_name = null;

        if (getBool(ApexOptions.Symbol.DEBUG)) {
            Date now = new Date();
            write("  Start " + now);
        }

        p_stmt.execute();
        Object[] l_result = (Object[]) ((java.sql.Array) p_stmt.getObject(1)).getArray();
        for (Object l_tmp : l_result) {

            Struct l_rec = (Struct) l_tmp;
            if (getBool(ApexOptions.Symbol.DEBUG)) {
                write("  SQLTypeName: " + l_rec.getSQLTypeName());
                write("  Attr0: " + l_rec.getAttributes()[0].toString());
            }

            l_name = (String) l_rec.getAttributes()[0];

            if (null != getString(ApexOptions.Symbol.DIR) && !"".equals(getString(ApexOptions.Symbol.DIR))) {
                l_name = getString(ApexOptions.Symbol.DIR).replaceAll("/$", "") + "/" + l_name;
            }

            Clob l_contents = (Clob) l_rec.getAttributes()[1];
            
            // Strip the package prefixes and keep just the method calls
            String data = l_contents.getSubString(1, (int) l_contents.length());
            // Get firstcall
            data = data.replaceAll("(?s)^.*?begin.*?\\.(\\w+\\s\\(.*?\\);)","$1");
            // Remove other calls
            data = data.replaceAll("(?s)\\w+\\.(\\w+\\(.*?\\);)","$1");
            // Remove the named parameter prefixes
            data = data.replaceAll(",?\\s*\\w+=>(.*)","$1,");
            // Remove anything after a certain desired call
            data = data.replaceAll("(?s)wwv_flow_imp\\.component_end.*", "component_end();");
            
            ApexUtil.writeFile(this._ctx, l_name, data);
        }
        p_stmt.close();
        write("File " + l_name + " created");
        if (getBool(ApexOptions.Symbol.DEBUG)) {
            Date now = new Date();
            write("  Completed at " + now);
        }
    }

    /**
     * Unlike save mode, exceptions here reach the caller; the statement is still closed by the
     * finally block.
     */
    private void exec_and_write_files(OracleCallableStatement p_stmt) throws SQLException, IOException, OutputBufferNotInitialized {
        String l_name = null;

        if (getBool(ApexOptions.Symbol.DEBUG)) {
            Date now = new Date();
            write("  Start " + now);
        }

        try {
        p_stmt.execute();
        Object[] l_result = (Object[]) ((java.sql.Array) p_stmt.getObject(1)).getArray();
        for (Object l_tmp : l_result) {
            Struct l_rec = (Struct) l_tmp;
            if (getBool(ApexOptions.Symbol.DEBUG)) {
                write("  SQLTypeName: " + l_rec.getSQLTypeName());
                write("  Attr0: " + l_rec.getAttributes()[0].toString());
            }
            l_name = (String) l_rec.getAttributes()[0];
            if (null != getString(ApexOptions.Symbol.DIR) && !"".equals(getString(ApexOptions.Symbol.DIR))) {
                l_name = getString(ApexOptions.Symbol.DIR).replaceAll("/$", "") + "/" + l_name;
            }
            Clob l_contents = (Clob) l_rec.getAttributes()[1];
            // Each record becomes one file through ApexUtil.writeFile, using the context from
            // setCtx.
            ApexUtil.writeFile(this._ctx,l_name, l_contents.getSubString(1, (int) l_contents.length()));
        }
        } finally {
            p_stmt.close();
        }
        // One message is printed after the loop and names the last file; with an empty result
        // l_name is still null and the text reads "File null created".
        write("File " + l_name + " created");
        if (getBool(ApexOptions.Symbol.DEBUG)) {
            Date now = new Date();
            write("  Completed at " + now);
        }
    }

    public void ExportFeedback() throws SQLException, IOException, OutputBufferNotInitialized {
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_FEEDBACK.toString());
        }
        // Placeholders: 1 is the OUT file array, 2 the workspace ID, 3 the with-date flag, 4 the
        // since date (NULL when unset) and 5 the deployment system.
        String feedbackStmt =
                "begin\n" + 
                "    ? := apex_export.get_feedback (\n" + 
                "             p_workspace_id      => ?,\n" + 
                "             p_with_date         => ?='Y',\n" + 
                "             p_since             => ?,\n" + 
                "             p_deployment_system => ? );\n" + 
                "end;";
        OracleCallableStatement l_stmt = getExportStmt(feedbackStmt);
        boolean hasRows = false;
        // A workspace ID of 0 is treated like an absent one and selects the all-workspaces branch.
        if(null != getDec(ApexOptions.Symbol.WORKSPACEID) &&  0 != getDec(ApexOptions.Symbol.WORKSPACEID).longValue()) {
            String sql = QueryUtils.getXMLQueries().getQuery("gStmtWorkspaceFeedback", _gConn).getSql();
            try (PreparedStatement stmt = this._gConn.prepareStatement(sql)) {
            stmt.setBigDecimal(1, getDec(ApexOptions.Symbol.WORKSPACEID));
            // The query returns the workspace name for the given ID; each row triggers one
            // feedback export.
            ResultSet result = stmt.executeQuery();
            while (result.next()) {
                hasRows=true;
                String wkspName = result.getString(1);
                write("Exporting Feedback for Workspace " + getDec(ApexOptions.Symbol.WORKSPACEID) + ":'" + wkspName + "' ");
                // The binds are set again for each row, and handle_write_or_save closes the
                // statement when it finishes.
                l_stmt.setBigDecimal(2, getDec(ApexOptions.Symbol.WORKSPACEID));
                bind_yn(l_stmt, 3, getBool(ApexOptions.Symbol.SKIPEXPORTDATE));
                l_stmt.setDate(4, getDate(ApexOptions.Symbol.EXPFEEDBACKSINCE));
                l_stmt.setString(5, getString(ApexOptions.Symbol.DEPLOYMENTSYSTEM));
                handle_write_or_save(l_stmt);
            }
            // When no row matched, the statement was never executed, so it is closed here before
            // the message is printed.
            if(!hasRows) {
            	l_stmt.close();
            	write("No data found meeting your query");
            }
            result.close();
            }
        }
        else {
            String sql = QueryUtils.getXMLQueries().getQuery("gStmtWorkspacesFeedbacks", _gConn).getSql();
            try (PreparedStatement stmt = this._gConn.prepareStatement(sql);
                    ResultSet result = stmt.executeQuery()) {
            while (result.next()) {
                hasRows=true;
                BigDecimal wkspID = result.getBigDecimal(1);
                String wkspName = result.getString(2);
                write("Exporting Feedback for Workspace " + wkspID + ":'" + wkspName + "' ");
                // Each export closes the statement, so it is prepared again before the next
                // workspace is exported.
                if (l_stmt.isClosed()) {
                    l_stmt = getExportStmt(feedbackStmt);
                }
                l_stmt.setBigDecimal(2, wkspID);
                bind_yn(l_stmt, 3, getBool(ApexOptions.Symbol.SKIPEXPORTDATE));
                l_stmt.setDate(4, getDate(ApexOptions.Symbol.EXPFEEDBACKSINCE));
                l_stmt.setString(5, getString(ApexOptions.Symbol.DEPLOYMENTSYSTEM));
                handle_write_or_save(l_stmt);
            }
            // The same no-row handling as the single-workspace branch.
            if(!hasRows) {
            	l_stmt.close();
            	write("No data found meeting your query");
            }
            }
        }
    }

    /**
     * Each instance row supplies workspace ID, application ID, workspace name and application
     * name, stored on the command before the application is exported with package mapping.
     */
    public void ExportInstance() throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized {
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_INSTANCE.toString());
        }

        String sql = QueryUtils.getXMLQueries().getQuery("gStmtInstance", _gConn).getSql();
        try (PreparedStatement stmt = this._gConn.prepareStatement(sql);
                ResultSet result = stmt.executeQuery()) {
        while (result.next()) {
            _command.setOptionValue(ApexOptions.Symbol.WORKSPACEID, result.getBigDecimal(1));
            _command.setOptionValue(ApexOptions.Symbol.APPLICATIONID, result.getBigDecimal(2));
            _command.setOptionValue(ApexOptions.Symbol.WORKSPACENAME, result.getString(3));
            _command.setOptionValue(ApexOptions.Symbol.APPLICATIONNAME, result.getString(4));
            ExportApplication(true);
        }
        }
    }

    public void ExportStaticFiles() throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized {
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_STATIC_FILES.toString());
        }
        // Static files belong to a workspace, so its ID is required.
        if (null == getDec(ApexOptions.Symbol.WORKSPACEID)){
            throw new InvalidApexExportException(ApexMessages.getString("NO_WORKSPACE"));
        }
        OracleCallableStatement l_stmt = getExportStmt("begin\n" + 
                "    ? := apex_export.get_workspace_files (\n" + 
                "             p_workspace_id          => ?,\n" + 
                "             p_with_date             => ?='Y' );\n" + 
                "end;");
        l_stmt.setBigDecimal(2, getDec(ApexOptions.Symbol.WORKSPACEID));
        bind_yn(l_stmt, 3, getBool(ApexOptions.Symbol.SKIPEXPORTDATE)); // p_with_date
        handle_write_or_save(l_stmt);
    }
    
    /**
     * Reads WORKSPACEID without a null check; doCapture and ExportAllWorkspaces only call this
     * after that option is set.
     */
    public void ExportWorkspace() throws SQLException, IOException, OutputBufferNotInitialized{
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_WORKSPACE.toString());
        }
        Map<String, Object> binds = new HashMap<>();
        DBUtil dbUtil = DBUtil.getInstance(_gConn);
        // The ID is bound by the name "ID" as text, and the single column returned is the
        // workspace name that is printed.
        binds.put("ID", getDec(ApexOptions.Symbol.WORKSPACEID).toString());
        String sql = QueryUtils.getXMLQueries().getQuery("gStmtWorkspace", _gConn).getSql();
        String wName = dbUtil.executeOracleReturnOneCol(sql, binds);
        write("Exporting Workspace " + getDec(ApexOptions.Symbol.WORKSPACEID) + ":'" + wName + "' ");


        OracleCallableStatement l_stmt = getExportStmt("begin\n" + 
                "    ? := apex_export.get_workspace (\n" + 
                "             p_workspace_id          => ?,\n" + 
                "             p_with_team_development => ?='Y',\n" + 
                "             p_with_misc             => ?='Y',\n" + 
                "             p_with_date             => ?='Y' );\n" + 
                "end;");
        l_stmt.setBigDecimal(2, getDec(ApexOptions.Symbol.WORKSPACEID)); //ID
        bind_yn(l_stmt, 3, getBool(ApexOptions.Symbol.EXPTEAMDEVDATA));// p_with_team_dev
        // p_with_misc is the inverse of EXPMINIMAL: a minimal export binds 'N'.
        bind_yn(l_stmt, 4, (!getBool(ApexOptions.Symbol.EXPMINIMAL)));
        bind_yn(l_stmt, 5, getBool(ApexOptions.Symbol.SKIPEXPORTDATE));// p_with_date
        handle_write_or_save(l_stmt);
    }
    
    
    /**
     * Returns the field itself, so later exports by this instance keep adding to the map the
     * caller holds.
     */
    public LinkedHashMap<String, RowDetails> getResults(){
        return _clobData;
    }
    
    public void List() throws SQLException, IOException, OutputBufferNotInitialized {
        
        // Rows are printed through this PrintStream on the shared stream, while the header lines
        // go through write.
        PrintStream ps = new PrintStream(_out);
        
        PreparedStatement stmt;
        // With an application ID, component changes of that application are listed; otherwise
        // application changes in the workspace are listed.
        if (null != getDec(ApexOptions.Symbol.APPLICATIONID)) {
            String sql = QueryUtils.getXMLQueries().getQuery("gStmtListCompChanges", _gConn).getSql();
            stmt = this._gConn.prepareStatement(sql);
            stmt.setBigDecimal(1, getDec(ApexOptions.Symbol.APPLICATIONID));
        } else {
            String sql = QueryUtils.getXMLQueries().getQuery("gStmtListAppChanges", _gConn).getSql();
            stmt = this._gConn.prepareStatement(sql);
            stmt.setBigDecimal(1, getDec(ApexOptions.Symbol.WORKSPACEID));
        }
        // The since date and the user filter are each bound to two placeholders, 2 and 3, then 4
        // and 5.
        stmt.setDate(2, getDate(ApexOptions.Symbol.CHANGESSINCE));
        stmt.setDate(3, getDate(ApexOptions.Symbol.CHANGESSINCE));
        stmt.setString(4, getString(ApexOptions.Symbol.CHANGESBY));
        stmt.setString(5, getString(ApexOptions.Symbol.CHANGESBY));
        ResultSet result = stmt.executeQuery();
        write("Date             ID                                      Name");
        write("---------------- --------------------------------------- -----------------------");
        while (result.next()) {
            String d = result.getString(1);
            String id = result.getString(2);
            String name = result.getString(3);
            // The ID is left-aligned and padded to 39 characters so that it lines up under the
            // 39-dash header column.
            ps.printf("%s %-39s %s\n", d, id, name);
        }
        // Closing the statement also closes its ResultSet, as JDBC requires.
        stmt.close();
    }
    
    public void setConnection(Connection conn) {
        this._gConn = conn;
    }
    
    public void setCtx(ScriptRunnerContext ctx) {
        this._ctx = ctx;
    }

    public void setCWD(String cwd) {
    }

    public void setOutStream(OutputStream out) {
        // Assigns the static field, so the new stream is used by every instance.
        this._out = out;
    }
    
    /**
     * Any failure, such as an unset option or a value that is not a Date, yields null, so the bind
     * becomes SQL NULL.
     */
    private java.sql.Date getDate(Id id) {
        try {
            Date date = (Date)_command.getOptionValue(id);
            return new java.sql.Date(date.getTime());
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * One file kept in save mode: its path, its full text, the application and workspace IDs as
     * text, their names and the override options captured when it was saved.
     */
    public static class RowDetails {
        String fileName;
        String contents;
        String appId;
        String workId;
        String appName;
        String workName;
        String override_schema;
        String override_alias;
        String override_appid;
        String override_workspace;

        public RowDetails(String fName, String contents, String appId, String workId, String appName, String workName, String override_schema, 
                String override_alias, String override_appid, String override_workspace) {
            this.fileName = fName;
            this.contents = contents;
            this.appId = appId;
            this.workId = workId;
            this.appName = appName;
            this.workName = workName;
            this.override_schema = override_schema;
            this.override_alias = override_alias;
            this.override_appid = override_appid;
            this.override_workspace = override_workspace;
        }

        public String getAppId() {
            return this.appId;
        }


        public String getAppName() {
            return this.appName;
        }

        public String getContents() {
            return this.contents;
        }

        public String getFileName() {
            return this.fileName;
        }

        /**
         * Mutable so callers can rename a saved file or replace its contents after the export.
         */
        public void setFileName(String name) {
            this.fileName = name;
        }

        public String getWorkId() {
            return this.workId;
        }

        public String getWorkName() {
            return this.workName;
        }

        public String getOverrideSchema() {
            return this.override_schema;
        }
        
        public String getOverrideAlias() {
            return this.override_alias;
        }
        
        public String getOverrideAppId() {
            return this.override_appid;
        }
        
        public String getOverrideWorkspace() {
            return this.override_workspace;
        }
        
        public void setContent(String content) {
            this.contents = content;
        }
    }
}
