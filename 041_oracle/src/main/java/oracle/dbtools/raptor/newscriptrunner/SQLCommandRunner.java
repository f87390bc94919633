package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs one statement of a script; {@link SQL}, {@link PLSQL} and {@link SQLPLUS} run the three
 * statement classes.
 */
public abstract class SQLCommandRunner {
    protected final ISQLCommand m_cmd;
    protected BufferedOutputStream m_out;
    private ScriptRunnerContext m_ctx;
    private Connection m_conn;
    /** The statement being run, so that {@link #interrupt()} can cancel it. */
    protected volatile Statement m_stmt;

    protected SQLCommandRunner(ISQLCommand cmd, BufferedOutputStream out) {
        m_cmd = cmd;
        m_out = out;
    }

    public abstract void run();

    public ScriptRunnerContext getScriptRunnerContext() {
        return m_ctx;
    }

    public void setScriptRunnerContext(ScriptRunnerContext ctx) {
        m_ctx = ctx;
    }

    public Connection getConn() {
        return m_conn;
    }

    public void setConn(Connection conn) {
        m_conn = conn;
    }

    /** Cancels the statement that is running, if any. */
    public void interrupt() {
        Statement s = m_stmt;
        if (s != null) {
            try {
                s.cancel();
            } catch (SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.FINE, e.getMessage(), e);
            }
        }
    }

    /** Writes the text and a new line. */
    protected void report(String text) {
        try {
            m_out.write(ScriptRunnerContext.stringToByteArrayForScriptRunner(text + "\n"));
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Reports a failed statement as the classic command line does and applies the WHENEVER SQLERROR setting.
     */
    protected void reportError(SQLException e) {
        ScriptRunnerContext ctx = getScriptRunnerContext();
        ctx.putProperty(ScriptRunnerContext.ERR_ENCOUNTERED, Boolean.TRUE);
        ctx.putProperty(ScriptRunnerContext.ERR_ANY_CMDS_IN_SCRIPT, Boolean.TRUE);
        ctx.putProperty(ScriptRunnerContext.ERR_MESSAGE, e.getMessage());
        ctx.putProperty("sqldev.last.err.sqlcode", Math.abs(e.getErrorCode()));
        String sql = m_cmd.getSQLOrig() == null ? "" : m_cmd.getSQLOrig().trim();
        report(ScriptRunnerDbArb.format("ERROR_STARTING_AT_LINE", m_cmd.getStartLine() + 1) + "\n" + sql);
        report(ScriptRunnerDbArb.format("ERROR_REPORT", e.getMessage().trim()));
        ScriptUtils.doWhenever(ctx, m_cmd, getConn(), true);
        // WHENEVER SQLERROR EXIT n|SUCCESS|WARNING|SQL.SQLCODE: the code it names
        if (ctx.getExited() && Boolean.TRUE.equals(ctx.getProperty("script.runner.exit_int_whenever.wassqlcode"))) {
            ctx.putProperty(ScriptRunnerContext.EXIT_INT, Math.abs(e.getErrorCode()));
        } else if (ctx.getExited() && ctx.getProperty("script.runner.exit_int_whenever") instanceof Integer) {
            ctx.putProperty(ScriptRunnerContext.EXIT_INT, ctx.getProperty("script.runner.exit_int_whenever"));
        }
    }

    /** Prints the time the statement took when SET TIMING is on. */
    protected void reportTiming(long start) {
        if (getScriptRunnerContext().getTiming()) {
            long ms = System.currentTimeMillis() - start;
            report(String.format("%s %02d:%02d:%02d.%03d", ScriptRunnerDbArb.getString("ELAPSED"), ms / 3600000,
                    ms / 60000 % 60, ms / 1000 % 60, ms % 1000));
        }
    }
}
