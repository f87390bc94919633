package oracle.dbtools.raptor.newscriptrunner.commands;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The settings that STORE SET writes to a script ({@link IStoreCommand}s: the SHOW options and the
 * SET commands that store themselves, registered with the SHOW options and the command handlers),
 * and the SET commands they write.
 */
public final class StoreRegistry {
    private static final List<IStoreCommand> s_commands = new ArrayList<IStoreCommand>();

    private StoreRegistry() {
    }

    /** Adds the setting unless one of its class is there already. */
    public static synchronized void register(IStoreCommand command) {
        for (IStoreCommand c : s_commands) {
            if (c.getClass() == command.getClass()) {
                return;
            }
        }
        s_commands.add(command);
    }

    /** The SET commands that restore the settings' current values, one a line, in the order registered. */
    public static List<String> getStoreCommands(ScriptRunnerContext ctx) {
        List<IStoreCommand> commands;
        synchronized (StoreRegistry.class) {
            commands = new ArrayList<IStoreCommand>(s_commands);
        }
        List<String> lines = new ArrayList<String>();
        for (IStoreCommand c : commands) {
            String text = c.getStoreCommand(ctx);
            if (text != null) {
                for (String line : text.split("\\R")) {
                    if (!line.trim().isEmpty()) {
                        lines.add(line);
                    }
                }
            }
        }
        return lines;
    }

    /** The command that sets the setting to the value: "set name value" and a new line. */
    public static String getCommand(String setting, String value) {
        return "set " + setting + " " + value + "\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
