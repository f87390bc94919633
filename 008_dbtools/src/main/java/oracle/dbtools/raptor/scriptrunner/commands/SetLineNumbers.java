/*
 * Turns the console's line-number display on or off from a SET LINENUMBERS command, reports it for
 * SHOW LINENUMBERS, and writes it out again as a SET command that can be replayed. All three paths
 * read or change the same ConsoleService, which they fetch from the context property
 * "script.runner.jline", so the state lives in the console and not in this listener.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;

/**
 * Command handler for SET LINENUMBERS ON/OFF
 * Also supports SHOW LINENUMBERS and storing the setting.
 */
public class SetLineNumbers extends CommandListener implements IShowCommand, IStoreCommand {

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// Handle SET LINENUMBERS ON/OFF
		ConsoleService consoleService = (ConsoleService) ctx.getProperty("script.runner.jline");
		// The match ignores case and all spaces, so "SET LineNumbers ON" and "setlinenumbers on"
		// both become "setlinenumberson" and pass this test.
		if (cmd.getSql().trim().toLowerCase().replaceAll(" ", "").startsWith("setlinenumbers")) {
			// The case-insensitive rewrite puts a space after the keyword even if none was typed,
			// so "setlinenumbersON" becomes "set linenumbers ON" and splits into three tokens; the
			// doubled space it leaves in "set linenumbers on" is absorbed by the \s+ split.
			String[] parts = cmd.getSQLOrig().trim().replaceFirst("(?i)^set\\s*linenumbers", "set linenumbers ").split("\\s+");
			if (parts.length < 3) {
				ctx.write("Line numbers: missing ON/OFF parameter\n");
				return true;
			}
			
			// Only the third token is read; any later tokens are ignored.
			String value = parts[2].toLowerCase();
			switch (value) {
			case "on":
			case "true":
				consoleService.setLineNumbers(true);
				break;
			case "off":
			case "false":
				consoleService.setLineNumbers(false);
				break;
			default:
				// A rejected value leaves the console setting unchanged.
				ctx.write("Line numbers: invalid value '" + value + "'. Use ON or OFF.\n");
				return true;
			}
			return true;
		}
		return true;
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// no-op
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// no-op
	}

    // IShowCommand methods for SHOW LINENUMBERS support
    @Override
    public String[] getShowAliases() {
        return new String[] { "linenumbers" };
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        ConsoleService consoleService = (ConsoleService) ctx.getProperty("script.runner.jline");
        boolean enabled = consoleService.getLineNumbers();
        ctx.write(Messages.getString(enabled ? "LINENUMBERS_CURRENT_ON" : "LINENUMBERS_CURRENT_OFF") + "\n");
        return true;
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext ctx) {
        ConsoleService consoleService = (ConsoleService) ctx.getProperty("script.runner.jline");
        boolean enabled = consoleService.getLineNumbers();
        // Emits text that the SET branch of handleEvent parses, so replaying it restores the
        // current state.
        return enabled ? "set linenumbers on\n" : "set linenumbers off\n";
    }
}
