package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLPLUS;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * PROMPT [text]: writes the text (substitution variables already replaced), or an empty line. The
 * command is taken when it is seen and written when it ends, by the prompt listeners: the default
 * one writes the text as it is, a console's own (a subclass's {@link #endEvent}) may render it.
 */
public class Prompt extends CommandListener {

    /** Writes a PROMPT's text when the command ends. */
    public interface IPromptListener {
        void consume(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);
    }

    /** Writes the text after the command word, ended by a new line. */
    public static class DefaultPromptListener implements IPromptListener {
        private static final DefaultPromptListener INSTANCE = new DefaultPromptListener();

        public static IPromptListener getDefault() {
            return INSTANCE;
        }

        /** The text after PROMPT (a continued line joined), ended by a new line. */
        protected String getPromptMessage(ISQLCommand cmd, ScriptRunnerContext ctx) {
            String sql = SQLPLUS.removeDashNewline(cmd, cmd.getSql()).trim();
            int space = indexOfWhitespace(sql);
            return (space < 0 ? "" : sql.substring(space + 1).trim()) + "\n";
        }

        private static int indexOfWhitespace(String text) {
            for (int i = 0; i < text.length(); i++) {
                if (Character.isWhitespace(text.charAt(i))) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void consume(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
            ctx.write(getPromptMessage(cmd, ctx));
        }
    }

    private final List<IPromptListener> m_listeners = new CopyOnWriteArrayList<IPromptListener>(
            List.of(DefaultPromptListener.getDefault()));

    private static boolean isPrompt(ISQLCommand cmd) {
        return cmd != null && cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_PROMPT;
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        return isPrompt(cmd);
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (isPrompt(cmd)) {
            for (IPromptListener listener : m_listeners) {
                listener.consume(conn, ctx, cmd);
            }
        }
    }
}
