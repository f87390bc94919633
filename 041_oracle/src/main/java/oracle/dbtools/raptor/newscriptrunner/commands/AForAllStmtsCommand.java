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

    /**
     * Runs the command's own statement. By itself nothing more is done: SET x ON or OFF switches
     * the watching (see {@link #handleEvent}).
     */
    protected boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        return true;
    }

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
            boolean ret = doHandleCmd(conn, ctx, cmd);
            // the parser gives a SET command's ON or OFF (ON for a value) as its status
            if (ret && cmd.getProperty("prop_status_boolean") instanceof Boolean) { //$NON-NLS-1$
                setCmdOn(((Boolean) cmd.getProperty("prop_status_boolean")).booleanValue()); //$NON-NLS-1$
            }
            return ret;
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

    /** The setting's name, as SET SHOWMODE reports it. */
    private String m_showName;

    /**
     * Names the setting being changed; under SET SHOWMODE ON its old value is reported
     * ("old: name value"). The property is where the command keeps the setting.
     */
    protected void setProperties(ISQLCommand cmd, ScriptRunnerContext ctx, String oldValue, String name, String property) {
        m_showName = name;
        if (isShowMode(ctx)) {
            ctx.write("old: " + name + " " + oldValue + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /** Under SET SHOWMODE ON, reports the setting's new value ("new: name value"). */
    protected void writeShowMode(ISQLCommand cmd, ScriptRunnerContext ctx, String newValue) {
        if (isShowMode(ctx)) {
            ctx.write("new: " + m_showName + " " + newValue + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    private static boolean isShowMode(ScriptRunnerContext ctx) {
        Object mode = ctx.getProperty("script.runner.setshowmode"); //$NON-NLS-1$
        return mode != null && (mode.toString().equalsIgnoreCase("on") || mode.toString().equalsIgnoreCase("both")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
