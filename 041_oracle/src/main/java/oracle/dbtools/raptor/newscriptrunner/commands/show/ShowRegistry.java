package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;

/**
 * The SHOW options, by the words that name them. SHOW ALL prints every option that takes part in
 * it, in the order they were registered.
 */
public final class ShowRegistry {
	private static final Logger LOGGER = Logger.getLogger(ShowRegistry.class.getName());
	private static final List<IShowCommand> s_commands = new ArrayList<IShowCommand>();

	private ShowRegistry() {
	}

	public static synchronized void register(Class<? extends IShowCommand> cls) {
		try {
			register(cls.getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			LOGGER.log(Level.WARNING, cls.getName(), e);
		}
	}

	/**
	 * Adds the option unless one of its class is there already (a command handler that is also a
	 * SHOW option is registered with the handlers); one that stores itself goes to STORE SET too.
	 */
	public static synchronized void register(IShowCommand command) {
		for (IShowCommand c : s_commands) {
			if (c.getClass() == command.getClass()) {
				return;
			}
		}
		s_commands.add(command);
		if (command instanceof IStoreCommand) {
			StoreRegistry.register((IStoreCommand) command);
		}
	}

	private static synchronized IShowCommand find(String word) {
		for (IShowCommand c : s_commands) {
			for (String alias : c.getShowAliases()) {
				if (alias.equalsIgnoreCase(word)) {
					return c;
				}
			}
		}
		return null;
	}

	/** True when an option goes by the word. */
	public static boolean get(String word) {
		return find(word) != null;
	}

	/**
	 * Runs "SHOW option ...": SHOW ALL prints every option in it, else the option the first word
	 * names. Returns true when the command was handled.
	 */
	public static boolean processShowCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		String[] words = cmd.getSql().trim().split("\\s+");
		if (words.length < 2) {
			return false;
		}
		String option = words[1].toLowerCase(Locale.ROOT);
		if (option.equals("all")) {
			List<IShowCommand> all;
			synchronized (ShowRegistry.class) {
				all = new ArrayList<IShowCommand>(s_commands);
			}
			for (IShowCommand c : all) {
				if (c.inShowAll() && (conn != null || !c.needsDatabase())) {
					c.handleShow(conn, ctx, cmd);
				}
			}
			return true;
		}
		IShowCommand c = find(option);
		if (c == null) {
			ctx.write(ScriptRunnerDbArb.format("SHOW_UNKNOWN", words[1]) + "\n");
			return true;
		}
		if (c.needsDatabase() && conn == null) {
			ctx.write(ScriptRunnerDbArb.getString("NOT_CONNECTED") + "\n");
			return true;
		}
		// the SHOW command is answered whatever the option returns (false: it printed nothing more)
		c.handleShow(conn, ctx, cmd);
		return true;
	}
}
