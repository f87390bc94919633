/*
 * Implements the SECRET script command, which stores, lists and removes named secrets in the
 * shared SecretCache. handleEvent checks that the statement starts with SECRET, parses it against
 * the SecretOptions grammar, and dispatches on the parsed Type through a map from each subcommand
 * type to its handler. If parsing fails, the SECRET help page is shown, followed by each parser
 * error. All output goes through a MessageLogger that sends user messages to the script context
 * and error and trace output to a class logger.
 */
package oracle.dbtools.plusplus.secret;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.core.util.MessageLogger;
import oracle.dbtools.plusplus.util.DefaultLoggerWrapper;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;

@Restricted(level = Restricted.Level.R4)
public class SecretCommand extends CommandListener implements IHelp {

	/**
	 * Common handler signature, so the static set, list and unset methods and the instance help
	 * method can share one map.
	 */
	private interface SubCommand {
		void handleSubcommand(ScriptRunnerContext ctx, ParsedCommand parsedCommand, MessageLogger logger);
	}

	/**
	 * Keyed by the Type objects from SecretOptions, so lookups depend on the parser returning
	 * those same instances.
	 */
	private final Map<Type, SubCommand> subcommands = new HashMap<Type, SubCommand>();

	public SecretCommand() {
		subcommands.put(SecretOptions.SET_COMMAND, SecretCommand::handleSet);
		subcommands.put(SecretOptions.LIST_COMMAND, SecretCommand::handleList);
		subcommands.put(SecretOptions.UNSET_COMMAND, SecretCommand::handleUnset);
		// A parse that resolves to the bare SECRET type, with no subcommand, shows help.
		subcommands.put(SecretOptions.COMMAND, this::displayHelp);
	}

	private SubCommand lookupSubCommand(Type type) {
		return subcommands.get(type);
	}

	@Override
	public Type getParserType() {
		return SecretOptions.COMMAND;
	}

	/**
	 * Returning false leaves the statement for other listeners; once the SECRET prefix matches,
	 * the method always returns true, even when parsing fails.
	 */
	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if (!startsWithAlias(cmd.getSql(), new String[] { SecretOptions.Symbol.SECRET.name() })) {
			return false;
		}
		DefaultLoggerWrapper wrapper = DefaultLoggerWrapper.logger(SecretCommand.class);
		// Interactive messages are written to the script output, while errors and traces go to the
		// class logger.
		MessageLogger logger = MessageLogger.builder().interactiveLogger(ctx::writeln).errorLogger(wrapper).traceLogger(wrapper).build();
		List<String> errorMessages = new ArrayList<>();
		Parser parser = new Parser(SecretOptions.COMMAND, ctx.getEnvironment());
		// Parser errors are collected instead of being printed at once, so they can appear after
		// the help text.
		Optional<ParsedCommand> parseResult = parser.parse(SQLPLUSUtil.cleanCommand(cmd).getSql(),
				errorMessages::add);
		if (parseResult.isPresent()) {
			ParsedCommand parsedCommand = parseResult.get();
			Type type = parsedCommand.getType();
			SubCommand subCommand = lookupSubCommand(type);
			subCommand.handleSubcommand(ctx, parsedCommand, logger);
		} else {
			displayHelp(ctx, logger, SecretOptions.COMMAND.getName());
			for (String errorMessage : errorMessages) {
				logger.logUserMessage(errorMessage + "\n");
			}
		}
		return true;
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// empty
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// empty
	}

	@Override
	public String getCommand() {
		return SecretOptions.Symbol.SECRET.name();
	}

	/**
	 * Rebuilds the help pages on each call and uses colour codes only when running on the command
	 * line. An unknown page path gives an empty Optional.
	 */
	@Override
	public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
		HelpPagesBuilder builder = new HelpPagesBuilder(ctx.getEnvironment())
				.enableColorCode(ctx.isCommandLine())
				.addHelpContainerFor(this)
				.addPages(new CommandPageAssemblers(SecretOptions.COMMAND));
		return builder
				.build()
				.get(pagePath);
	}
	
	/**
	 * Prints nothing if no page exists for the path.
	 */
	private void displayHelp(ScriptRunnerContext ctx, MessageLogger logger, String pagePath) {
		Optional<String> optionalHelp = getHelp(ctx, pagePath);
		optionalHelp.ifPresent(logger::logUserMessage);
	}
	
	@Override
	public boolean isSqlPlus() {
		return false;
	}

	@Override
	public String getDescription() {
		return "The Secret command is used to store secret values securely";
	}

	/**
	 * Both parameters are declared required in SecretOptions. The value is turned into a char
	 * array before it is stored, and a duplicate name is reported to the user rather than thrown.
	 */
	private static void handleSet(ScriptRunnerContext ctx, ParsedCommand parsedCommand, MessageLogger logger) {
		String name = parsedCommand.getParameterValue(SecretOptions.Symbol.SECRET_NAME);
		String secret = parsedCommand.getParameterValue(SecretOptions.Symbol.SECRET_VALUE);
		try {
			SecretCache.getInstance().addSecret(name, secret.toCharArray());
			logger.logUserMessage(SecretResources.format("MSG_SECRET_STORED", name));
		} catch (SecretCacheException e) {
			logger.logUserMessage(e.getLocalizedMessage());
		}
	}

	/**
	 * Prints names only, one message each, in the cache's unspecified order; values are never
	 * shown.
	 */
	private static void handleList(ScriptRunnerContext ctx, ParsedCommand parsedCommand, MessageLogger logger) {
		SecretCache.getInstance()
				.listSecrets()
				.forEach(logger::logUserMessage);
	}

	/**
	 * A name that is not stored is reported through the cache exception's message, and no removal
	 * message is printed.
	 */
	private static void handleUnset(ScriptRunnerContext ctx, ParsedCommand parsedCommand, MessageLogger logger) {
		String name = parsedCommand.getParameterValue(SecretOptions.Symbol.SECRET_NAME);
		try {
			SecretCache.getInstance().removeSecret(name);
			logger.logUserMessage(SecretResources.format("MSG_SECRET_REMOVED", name));
		} catch (SecretCacheException e) {
			logger.logUserMessage(e.getLocalizedMessage());
		}
	}

	/**
	 * Adapter matching SubCommand; the parsed command is ignored and the top-level SECRET page is
	 * always shown.
	 */
	private void displayHelp(ScriptRunnerContext ctx, ParsedCommand parsedCommand, MessageLogger logger) {
		displayHelp(ctx, logger, SecretOptions.COMMAND.getName());
	}
}
