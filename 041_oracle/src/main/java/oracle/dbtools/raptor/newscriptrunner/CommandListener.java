package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * A command handler registered in the {@link CommandRegistry} under a statement kind. Before a
 * statement runs the registry calls {@link #beginEvent}, then {@link #handleEvent} (true: the
 * statement was handled and nothing else runs it), then {@link #endEvent}.
 */
public abstract class CommandListener {

    /** @return true when this listener handled the statement */
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        return false;
    }

    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    /** Called before each statement of a script is read. */
    public void beginScript(Connection conn, ScriptRunnerContext ctx) {
    }

    /**
     * The syntax of the command's words (its name and synonyms, options, parameters), from which
     * the console completes a typed command; null when the command declares none.
     */
    public Type getParserType() {
        return null;
    }

    /** Makes the command's parser type (a command declared on the command parser says how). */
    protected Type createType() {
        return null;
    }

    /** Whether the text's first word is one of the names given (in any case). */
    protected boolean startsWithAlias(String text, String[] aliases) {
        String word = text == null ? "" : text.trim().split("\\s+", 2)[0];
        for (String alias : aliases) {
            if (alias.equalsIgnoreCase(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the text's first word names the command, in full or shortened to its first letters
     * ("se" and "set" both name SET).
     */
    protected boolean matches(String command, String text) {
        String word = text == null ? "" : text.trim().split("\\s+", 2)[0].toLowerCase(java.util.Locale.ROOT);
        return !word.isEmpty() && command.toLowerCase(java.util.Locale.ROOT).startsWith(word);
    }

    /** Called when a script has ended. */
    public void endScript(Connection conn, ScriptRunnerContext ctx) {
    }
}
