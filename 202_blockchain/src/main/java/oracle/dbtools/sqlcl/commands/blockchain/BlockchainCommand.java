/*
 * Registers the blockchain_table command, also accepted as bl, with SQLcl as a connected extension
 * and routes each matching line to the shared parser. handleEvent checks the first word and builds
 * a BICModel from the connection, context and command. It rejects databases older than
 * BICOptions.MINIMUM_COMPATIBLE_VERSION, then hands the model to BICParser with the long command
 * name. A BICException raised on that path is printed to the context instead of propagating. Help
 * pages are built on request from BICOptions.blockchainType, the same type getParserType returns.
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

public class BlockchainCommand extends CommandListener implements IHelp, SQLCLService, Connected, ICommandSyntax{

	/**
	 * The long name serves as extension name and long name, and it is the name passed to BICParser
	 * and to the version error message.
	 */
	public final static String COMMAND = "blockchain_table";

	public final static String COMMAND_S = "bl";

	
	@Override
	public Class<? extends CommandListener> getCommandListener() {
		 return this.getClass();
	}

	@Override
	public String getExtensionDescription() {
		return Messages.getString("BLOCKCHAIN.DESCRIPTION");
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
		// Only the first space-separated token is examined; for example "BL ADD ..." gives "bl".
		String[] ipcmd = cmd.getSql().toLowerCase().split(" ");
		// Returning false leaves the line to other listeners, so only "blockchain_table" or "bl"
		// as first word are claimed.
		if(!ipcmd[0].trim().equalsIgnoreCase(getCommand()) && !ipcmd[0].trim().equalsIgnoreCase(getCommandShortName())) return false;
		BICModel model = null;
		try {
			model = new BICModel(conn,ctx,cmd);
			Version currentVersion = new Version(model.getDbVersion());
            // A database below the minimum version stops here with a message holding the
            // upper-cased command name and the reported version.
            if (currentVersion.compareTo(BICOptions.MINIMUM_COMPATIBLE_VERSION) < 0) {
        		throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_DB_VERSION"),getCommand().toUpperCase(),model.getDbVersion()));
             }
			// The parser always gets the long name, even when the user typed bl, so parsing does
			// not depend on which alias was used.
			BICParser parser = new BICParser(model, getCommand());
			parser.parse();
		} catch (BICException e) {
			// Failures from building the model, the version check or parsing are shown as text and
			// not rethrown.
			ctx.writeln(e.getMessage());
		}
		// Any matched command is reported as handled, whether or not it succeeded.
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
	public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
		// Help text is wrapped to the current line size, read from the context property and parsed
		// as an int.
		int lineSize  = Integer.parseInt(ctx.getProperty("script.runner.setlinesize").toString());
		HelpPages helpPages = new HelpPagesBuilder(ctx.getEnvironment()).lineSize(lineSize)
				.addHelpContainerFor(this).addPages(new CommandPageAssemblers(BICOptions.blockchainType))
				.build();
		return helpPages.get(pagePath);
	}

	@Override
	public boolean isSqlPlus() {		
		return false;
	}

	@Override
	public boolean needsConnection() {		
		// The runner must supply a connection, because the model and the version check are built
		// from it.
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

	/** The parser and the help pages use the same type; HELP finds the command by its synonyms (bl). */
	@Override
	public Type getParserType() {
		return BICOptions.blockchainType;
	}
}
