/*
 * Stores the command's -debug and -verbose flags as context properties, so later code can read
 * them without the parsed command. setupDebugVerbose has to run for each command first; the
 * getters return what was stored last, or false when nothing was stored.
 */
package oracle.dbtools.extension.aienrichment.util;

import oracle.dbtools.extension.aienrichment.command.EnrichOptionsEnum;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * The -debug and -verbose switches of the running annotation command, kept in the context.
 */
public final class AIEnrichmentConfig {
	private static final String DEBUG = "aienrichment.debug";
	private static final String VERBOSE = "aienrichment.verbose";

	private AIEnrichmentConfig() {
	}

	public static void setupDebugVerbose(ScriptRunnerContext ctx, ParsedCommand parsedCommand) {
		// An absent or non-Boolean option value is stored as false, never null, so the getters
		// only ever see a Boolean.
		ctx.putProperty(DEBUG, Boolean.TRUE.equals(parsedCommand.getOptionValue(EnrichOptionsEnum.DEBUG)));
		ctx.putProperty(VERBOSE, Boolean.TRUE.equals(parsedCommand.getOptionValue(EnrichOptionsEnum.VERBOSE)));
	}

	public static boolean isDebug(ScriptRunnerContext ctx) {
		return Boolean.TRUE.equals(ctx.getProperty(DEBUG));
	}

	public static boolean isVerbose(ScriptRunnerContext ctx) {
		return Boolean.TRUE.equals(ctx.getProperty(VERBOSE));
	}
}
