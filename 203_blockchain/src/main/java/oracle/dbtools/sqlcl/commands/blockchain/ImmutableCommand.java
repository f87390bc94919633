/*
 * Runs the IMMUTABLE command and supplies its help. handleEvent claims a statement only when its
 * first word is the long or short command name. It then builds a BICModel from the connection,
 * context and command, and checks the database version against
 * BICOptions.MINIMUM_COMPATIBLE_VERSION. Only after that does it hand the model to BICParser. Help
 * pages and parsing both use BICOptions.immutableType, so they describe the same syntax.
 */
package oracle.dbtools.sqlcl.commands.blockchain;

import java.sql.Connection;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.interfaces.ICommandSyntax;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * The entry point of the IMMUTABLE command.
 */
public class ImmutableCommand extends CommandListener implements IHelp, SQLCLService, Connected, ICommandSyntax {

	/**
	 * Long command word, matched case-insensitively in handleEvent; it is also reported as the
	 * extension name and the long name.
	 */
	public final static String COMMAND = "immutable_table";

	/**
	 * Short alias that handleEvent accepts the same way as COMMAND.
	 */
	public final static String COMMAND_S = "im";

	@Override
	public Class<? extends CommandListener> getCommandListener() {
		return this.getClass();
	}

	@Override
	public String getExtensionDescription() {
		return Messages.getString("IMMUTABLE.DESCRIPTION");
	}

	@Override
	public String getExtensionName() {
		return COMMAND;
	}

	@Override
	public String getExtensionVersion() {
		return Messages.getString("SQLclVersion.VERSION");
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// Splits only on single spaces, so "IM t1" gives first token "im". Trim then strips other
		// surrounding whitespace from that token, but a tab separator does not split: "im\tt1"
		// stays one token and does not match.
		String[] ipcmd = cmd.getSql().toLowerCase().split(" ");
		if (!ipcmd[0].trim().equalsIgnoreCase(getCommand()) && !ipcmd[0].trim().equalsIgnoreCase(getCommandShortName())) {
			// Returning false leaves the statement for other listeners.
			return false;
		}
		BICModel model;

		try {
			model = new BICModel(conn, ctx, cmd);
			// A database older than the minimum stops the command before any parsing. The message
			// carries the uppercased command name and the reported version.
			Version currentVersion = new Version(model.getDbVersion());
			if (currentVersion.compareTo(BICOptions.MINIMUM_COMPATIBLE_VERSION) < 0) {
				throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_DB_VERSION"),
						this.getCommand().toUpperCase(), model.getDbVersion()));
			}

			// Parsing runs only once the model exists and the version check has passed.
			BICParser parser = new BICParser(model, getCommand());
			parser.parse();

		} catch (BICException e) {
			// Only BICException is caught and printed; any other exception propagates to the
			// caller.
			ctx.writeln(e.getMessage());
		}

		// The command is handled (success/failure), so always return true
		return true;
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public String getCommand() {
		return COMMAND;
	}

	@Override
	public boolean isSqlPlus() {
		return false;
	}

	@Override
	public boolean needsConnection() {
		// handleEvent passes conn straight into BICModel, so a connection is required.
		return true;
	}

	@Override
	public String getCommandLongName() {
		return COMMAND;
	}

	@Override
	public Map<String, Map<String, StandardParameter>> getCommandModel() {
		return null;
	}

	@Override
	public String getCommandShortName() {
		return COMMAND_S;
	}

	@Override
	public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
		// Help text is wrapped to the current linesize setting, read as an integer.
		int lineSize = Integer.parseInt(ctx.getProperty("script.runner.setlinesize").toString());
		// Pages come from this command's help container plus assemblers built from the same Type
		// that getParserType returns.
		HelpPages helpPages = new HelpPagesBuilder(ctx.getEnvironment()).lineSize(lineSize).addHelpContainerFor(this)
				.addPages(new CommandPageAssemblers(BICOptions.immutableType)).build();
		return helpPages.get(pagePath);
	}

	/*
	 * 
	 * @see oracle.dbtools.raptor.newscriptrunner.parameterparser.interfaces.
	 * ICommandSyntax#getParserType()
	 */
	@Override
	public Type getParserType() {
		return BICOptions.immutableType;
	}
}
