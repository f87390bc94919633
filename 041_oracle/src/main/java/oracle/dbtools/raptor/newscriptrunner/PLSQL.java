package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.dbtools.raptor.compiler.CompilerStatusDisplay;

/**
 * Runs a PL/SQL block or a CREATE of a PL/SQL unit.
 */
public class PLSQL extends SQLCommandRunner {
    /** Where the compile results of PL/SQL units are shown (the IDE's PL/SQL addin sets it). */
    public static oracle.dbtools.raptor.compiler.CompilerStatusDisplay display;
    /** Told around each block or unit run (the IDE's code advisor); a display among them gets its errors. */
    private static final List<ScriptCommandListener> listeners = new CopyOnWriteArrayList<>();

    public static void registerListener(ScriptCommandListener listener) {
        listeners.add(listener);
    }

    public PLSQL(ISQLCommand cmd, BufferedOutputStream out) {
        super(cmd, out);
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        // ended by a line holding only '.' it goes into the buffer unrun (a later / runs it), as at the prompt
        if ("\n.".equals(m_cmd.getStatementTerminator())) {
            return;
        }
        for (ScriptCommandListener l : listeners) {
            l.registerdisplay(getScriptRunnerContext());
        }
        try (Statement stmt = getConn().createStatement()) {
            m_stmt = stmt;
            boolean block = m_cmd.getSql().trim().toLowerCase().matches("(?s)(begin|declare)\\b.*");
            if (block) {
                // an anonymous block: its bind variables handed in and read back, as EXECUTE does
                if (!SQLPLUS.call(this, m_cmd.getSql())) {
                    return;
                }
            } else {
                stmt.execute(m_cmd.getSql());
            }
            if (getScriptRunnerContext().getFeedback() != ScriptRunnerContext.FEEDBACK_OFF) {
                // a unit's CREATE is named as SQL names a definition's (Trigger created.)
                String done = block ? null : SQL.done(m_cmd.getSql(), 0);
                report("\n" + (done != null ? done : ScriptRunnerDbArb.getString("PLSQL_COMPLETED")) + "\n");
            }
            reportTiming(start);
        } catch (SQLException e) {
            for (ScriptCommandListener l : listeners) {
                if (l instanceof CompilerStatusDisplay) {
                    ((CompilerStatusDisplay) l).error(0, 0, e.getErrorCode(), e.getMessage());
                }
            }
            reportError(e);
            reportTiming(start); // a failed statement's time is shown too
        } finally {
            m_stmt = null;
            for (ScriptCommandListener l : listeners) {
                l.unregisterdisplay();
            }
        }
    }
}
