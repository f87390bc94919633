package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs a PL/SQL block or a CREATE of a PL/SQL unit.
 */
public class PLSQL extends SQLCommandRunner {
    /** Where the compile results of PL/SQL units are shown (the IDE's PL/SQL addin sets it). */
    public static oracle.dbtools.raptor.compiler.CompilerStatusDisplay display;

    public PLSQL(ISQLCommand cmd, BufferedOutputStream out) {
        super(cmd, out);
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        try (Statement stmt = getConn().createStatement()) {
            m_stmt = stmt;
            stmt.execute(m_cmd.getSql());
            if (getScriptRunnerContext().getFeedback() != ScriptRunnerContext.FEEDBACK_OFF) {
                report("\n" + ScriptRunnerDbArb.getString("PLSQL_COMPLETED") + "\n");
            }
            reportTiming(start);
        } catch (SQLException e) {
            reportError(e);
        } finally {
            m_stmt = null;
        }
    }
}
