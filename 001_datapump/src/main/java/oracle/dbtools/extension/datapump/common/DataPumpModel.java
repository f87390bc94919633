package oracle.dbtools.extension.datapump.common;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.ToolLogger;

/**
 * This object contains abstracted data required for the interpreting the information sent from the tool.
 * Connection, context, command, parsed arguments and generated SQL/binds are accessible via this object.
 * State is maintained in this object for import/export flags etc.
 */
public class DataPumpModel
{
    private static final String NL = "\n";
    private static final String SPACE = " ";
    private Connection _conn;
    private String _schema;
    private ScriptRunnerContext _ctx;
    private ISQLCommand _cmd;
    private DataPumpArguments _args; // Parsed Data Pump arguments
    private ToolLogger _tLogger; // Buffers Data Pump output until it is flushed to the original output stream.

    private String _genSql = "";  // Generated SQL to be executed.
    private Map<String, String> _genBinds = new HashMap<>(); // Binds generated for the SQL.
    private String _cloudService;
    private boolean _isExport = false;
    private boolean _isImport = false;
    private boolean _isValid = true;
    private boolean _isDebug = false;
    private boolean _isSetCommand = false;

    /**
     * The connection must be non-null; the null check only guards getSchema failures, not a null
     * connection.
     */
    public DataPumpModel(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, DataPumpArguments args) {
        _conn = conn;
        _ctx = ctx;
        _cmd = cmd;
        _args = args;
        try {
            // Schema lookup failures are ignored and leave the schema null.
            _schema = _conn.getSchema();
        }
        catch (Exception e) {
        }

        // Output goes to the tool logger first and only reaches the context's output stream when
        // flushed.
        _tLogger = new ToolLogger(ctx.getOutputStream());
    }

    public Connection getConn() {
        return _conn;
    }

    public ScriptRunnerContext getCtx() {
        return _ctx;
    }

    public DataPumpArguments getArgs() {
        return _args;
    }

    public String getSchema() {
        return _schema;
    }

    public ISQLCommand getSQLCommand() {
        return _cmd;
    }

    public ToolLogger getToolLogger() {
        return _tLogger;
    }

    /**
     * Flushes only when the run has not been interrupted; a false return tells callers to stop
     * producing output.
     */
    public boolean ToolLoggerFlushLog() {
        if (!_ctx.isInterrupted()) {
            _tLogger.flushLog();
            return true;
        }
        return false;
    }

    // Methods for Generated SQL to be executed
    public String getGenSql() {
        return _genSql;
    }

    public void setGenSql(String genSql) {
        _genSql = genSql;
    }

    public void appendGenSql(String genSql) {
        // The text is appended as given, so callers supply their own spaces and newlines between
        // fragments.
        _genSql += genSql;
    }

    public Map<String, String> getGenBinds() {
        return _genBinds;
    }

    /**
     * This overload replaces the bind map even though its name matches the SQL setter.
     */
    public void setGenSql(Map<String, String> genBinds) {
        _genBinds = genBinds;
    }

    // Methods setting/getting flags about the command arguments
    public void isValid(boolean isValid) {
        _isValid = isValid;
    }

    public boolean isValid() {
        return _isValid;
    }

    public void isExport(boolean isExport) {
        _isExport = isExport;
    }

    public boolean isExport() {
        return _isExport;
    }

    public void isImport(boolean isImport) {
        _isImport = isImport;
    }

    public boolean isImport() {
        return _isImport;
    }

    /**
     * Reads the parsed arguments, so the debug field and any flag set elsewhere are not consulted.
     */
    public boolean isDebug() {
        return isArgTrue("debug");
    }

    public boolean isVerbose() {
        return isArgTrue("verbose");
    }

    public boolean isNoExec() {
        return isArgTrue("noexec");
    }

    /**
     * A flag counts as true when present with no value, stored as Boolean true, or given as "true"
     * in any case or as an empty string.
     */
    public boolean isArgTrue(String arg) {
        Object valObj = _args.get(arg);
        if (valObj == null) {
            if (_args.contains(arg))
                return true; // TRUE because it does not need a value
            return false;
        }
        else if (valObj instanceof Boolean) {
            return (boolean)valObj;
        }
        else {
            // Any non-Boolean, non-null value must be a String or this cast throws.
            String value = (String)valObj;
            if ("true".equalsIgnoreCase(value) || value.isEmpty())
                return true;
        }
        return false;
    }

    public void isSetCommand(boolean isSetCommand) {
        _isSetCommand = isSetCommand;
    }

    public boolean isSetCommand() {
        return _isSetCommand;
    }

    /**
     * Displays any binds generated for this Model to the ToolLogger.
     * @param tag prefix written before each bind
     */
    public void showBinds(String tag) {
        // Flush pending output before listing the binds. An interrupted run flushes nothing and
        // stops here, so no output is written after the user cancels.
        if (!ToolLoggerFlushLog())
            return; // handle sqlcl Interruption

        Map<String, String> genBinds = getGenBinds();
        Set<String> keys = genBinds.keySet();
        // Keys are sorted so the bind listing is in a stable alphabetical order.
        ArrayList<String> al = new ArrayList<>(keys);
        Collections.sort(al);
        for (String key : al) {
            getToolLogger().log(tag + " " + key + ": " + genBinds.get(key));
        }
        // The final flush also reports interruption, but the method ends either way.
        if (!ToolLoggerFlushLog())
            return; // handle sqlcl Interruption
    }

    public void setCloudService(String cloudService) {
        _cloudService = cloudService;
    }

    public boolean isCloudService() {
        // Any non-null service name, not only the two recognised ones, counts as a cloud service.
        return (_cloudService != null);
    }

    public boolean isDWCS() {
        // Comparison is case-sensitive, so "dwcs" does not match.
        return (_cloudService != null && _cloudService.equals("DWCS"));
    }

    public boolean isOLTP() {
        return (_cloudService != null && _cloudService.equals("OLTP"));
    }

}
