package oracle.dbtools.raptor.ui.actions;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.editor.BasicEditorPane;

/**
 * Runs a dialog's SQL script on its connection: the script is split into statements by the
 * program's script parser and each runs in turn (comments and blank lines left out), under the connection's lock; the first failure
 * rolls back and stops the script. It may be cancelled while a statement runs.
 */
public class SQLScriptProcessor implements ScriptProcessor {
    private String tabName = "SQL";
    private BasicEditorPane editor;
    private volatile Statement running;
    private int count;
    private static final java.util.Set<SQLCommand.StmtType> COMMENTS = java.util.EnumSet.of(SQLCommand.StmtType.G_C_COMMENT,
            SQLCommand.StmtType.G_C_MULTILINECOMMENT, SQLCommand.StmtType.G_C_EMPTYLINE);

    @Override
    public void processScript(ScriptProcessorContext context) throws Exception {
        Connection conn = context.getConnection();
        ScriptParser sp = new ScriptParser(context.getScript(), conn);
        sp.parse();
        count = 0;
        if (Connections.getInstance().lock(conn)) {
            try (Statement st = conn.createStatement()) {
                running = st;
                for (ISQLCommand command : sp.getSqlStatements()) {
                    if (COMMENTS.contains(command.getStmtClass())) { // a comment or blank line runs nothing
                        continue;
                    }
                    st.execute(command.getSql().replace("\r", " "));
                    count++;
                }
            } catch (SQLException ex) {
                try {
                    conn.rollback();
                } catch (SQLException e) {
                    ex.addSuppressed(e);
                }
                throw ex;
            } finally {
                running = null;
                Connections.getInstance().unlock(conn);
            }
        }
    }

    @Override
    public boolean isCancellable() {
        return true;
    }

    @Override
    public void cancel() {
        Statement st = running;
        if (st != null) {
            try {
                st.cancel();
            } catch (SQLException e) {
                // the statement ended meanwhile
            }
        }
    }

    @Override
    public String getSuccessMessage() {
        return count + (count == 1 ? " statement" : " statements") + " run.";
    }

    @Override
    public String getFailureMessage(Exception e) {
        return e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
    }

    @Override
    public BasicEditorPane getEditorPane() {
        if (editor == null) {
            editor = new BasicEditorPane();
        }
        return editor;
    }

    @Override
    public String getScriptEditorTabName() {
        return tabName;
    }

    @Override
    public void setScriptEditorTabName(String name) {
        tabName = name;
    }
}
