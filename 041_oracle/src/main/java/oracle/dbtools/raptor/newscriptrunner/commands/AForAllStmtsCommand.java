package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A setting command (SET ECHO, SET SPOOL, ...) that handles its own statement kind and, while it
 * is switched on, watches every other statement.
 */
public abstract class AForAllStmtsCommand extends CommandListener {
    private final SQLCommand.StmtSubType m_stmtSubType;
    private boolean m_cmdOn = false;

    protected AForAllStmtsCommand(SQLCommand.StmtSubType stmtSubType) {
        m_stmtSubType = stmtSubType;
    }

    public SQLCommand.StmtSubType getStmtSubType() {
        return m_stmtSubType;
    }

    public void setCmdOn(boolean on) {
        m_cmdOn = on;
    }

    public boolean isCmdOn() {
        return m_cmdOn;
    }

    /** Runs the command's own statement. */
    protected abstract boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

    /** True while the command watches the other statements. */
    protected boolean isListenerOn(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        return m_cmdOn;
    }

    protected boolean doHandleWatcher(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        return false;
    }

    protected void doBeginWatcher(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    protected void doEndWatcher(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    protected void doEndCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (cmd.getStmtSubType() == m_stmtSubType) {
            return doHandleCmd(conn, ctx, cmd);
        }
        return isListenerOn(conn, ctx, cmd) && doHandleWatcher(conn, ctx, cmd);
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (cmd.getStmtSubType() != m_stmtSubType && isListenerOn(conn, ctx, cmd)) {
            doBeginWatcher(conn, ctx, cmd);
        }
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (cmd.getStmtSubType() == m_stmtSubType) {
            doEndCmd(conn, ctx, cmd);
        } else if (isListenerOn(conn, ctx, cmd)) {
            doEndWatcher(conn, ctx, cmd);
        }
    }
}
