/*
 * Registers the certificate command with SQLcl and sends each matching line through the same path
 * as the table commands. handleEvent checks the first word, builds a BICModel, and refuses
 * databases older than BICOptions.MINIMUM_COMPATIBLE_VERSION. It then lets BICParser parse the
 * command under the name "certificate". A BICException on that path is written to the context.
 * Help pages and the parser type both come from BICOptions.certType.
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

public class CertificateCommand extends CommandListener implements IHelp, SQLCLService, Connected, ICommandSyntax{

	public final static String COMMAND = "certificate";
	
	@Override
	public Class<? extends CommandListener> getCommandListener() {
		 return this.getClass();
	}

	@Override
	public String getExtensionDescription() {
		return Messages.getString("CERTIFICATE.DESCRIPTION");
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
		String[] ipcmd = cmd.getSql().toLowerCase().split(" ");
		// This command has no short alias: only "certificate" as the first token (any case) is
		// claimed, and other lines return false to the runner.
		if(!ipcmd[0].trim().equalsIgnoreCase(getCommand())) return false;
		try {
			BICModel model = new BICModel(conn,ctx,cmd);
			Version currentVersion = new Version(model.getDbVersion());
            if (currentVersion.compareTo(BICOptions.MINIMUM_COMPATIBLE_VERSION) < 0) {
        		// The message names the command in upper case and shows the version the database
        		// reported.
        		throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_DB_VERSION"),getCommand().toUpperCase(),model.getDbVersion()));
             }
			// The parser is keyed by "certificate", which keeps its subcommands separate from the
			// table commands that share BICParser.
			BICParser parser = new BICParser(model, getCommand());
			parser.parse();
		} catch (BICException e) {
			// Errors are reported as text, so a failed certificate command does not abort the
			// script.
			ctx.writeln(e.getMessage());
		}
		// true marks the line as consumed even after an error was printed.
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
		return true;
	}

	@Override
	public String getCommandLongName() {
		// Long and short names are the same word, so no abbreviation is registered.
		return getCommand();
	}

	@Override
	public Map<String, Map<String, StandardParameter>> getCommandModel() {
		return null;
	}

	@Override
	public String getCommandShortName() {
		return getCommand();
	}

	@Override
	public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
		// The help output follows the current line size, which is read as an int from the context
		// property.
		int lineSize  = Integer.parseInt(ctx.getProperty("script.runner.setlinesize").toString());
		HelpPages helpPages = new HelpPagesBuilder(ctx.getEnvironment()).lineSize(lineSize)
				.addHelpContainerFor(this).addPages(new CommandPageAssemblers(BICOptions.certType))
				.build();
		return helpPages.get(pagePath);
	}

	/** The parser and the help pages use the same type; HELP finds its pages by their synonyms (ls). */
	@Override
	public Type getParserType() {
		return BICOptions.certType;
	}

}
