/*
 * Parses and runs the STORE SET command. A declared type tree gives STORE one SET subcommand with
 * a required file name and an optional mode. The parser passes the mode text through
 * StoreModeTransformer, which maps accepted abbreviations to a State or flags an error.
 * handleEvent then resolves the file name against the current directory, adds the default suffix
 * when needed, and either saves or prints usage. StoreModeCompleter suggests the three full mode
 * names while the user types.
 */
package oracle.dbtools.raptor.scriptrunner.commands.editor;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.plusplus.FileSystem.State;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * The StoreCommand class handles the STORE SET command that
 * saves to a file in create, replace or append mode.
 */
public class StoreCommand extends ParsedCommandListener {

	private enum StoreOptionId implements Id {
		STORE, SET, FILE_NAME, MODE;
	}

	/**
	 * The mode defaults to CREATE when omitted. Its raw text is turned into a State by the
	 * transformer, and the completer supplies suggestions for it.
	 */
	private static final Type SET_CMD = Factory.type(StoreOptionId.SET)
			.add(Factory.parameter(StoreOptionId.FILE_NAME).required().build())
			.add(Factory.parameter(StoreOptionId.MODE)
					.dataType(State.class)
					.defaultValue(State.CREATE)
					.transformer(new Transformer[] { new StoreModeTransformer() })
					.completer(new SemanticCompleter[] { new StoreModeCompleter() }).build())
			.build();

	/**
	 * STORE is the base type and SET is its only child, so input takes the form STORE SET filename
	 * [mode].
	 */
	private static final Type COMMAND_TYPE = Factory.type(StoreOptionId.STORE)
			.base()
			.add(SET_CMD)
			.build();

	@Override
	public String getCommand() {
		return "STORE"; //$NON-NLS-1$
	}

	@Override
	public boolean isSqlPlus() {
		return true;
	}

	@Override
	public String getDescription() {
		return Messages.getString("STORE_DESCRIPTION"); //$NON-NLS-1$
	}

	@Override
	protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd,
			ParsedCommand parsedCommand) {
		String rawFileName = (String) parsedCommand.getParameterValue(StoreOptionId.FILE_NAME);
		String fileName = ctx.prependCD(rawFileName);

		// No extension given: append the configured default suffix
		if(fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1).indexOf('.') == -1) {
			String suffix = (String) ctx.getProperty("script.runner.file.suffix"); //$NON-NLS-1$
			// Only a blank suffix skips the extension; a file name whose last path part has a
			// dot is left as given.
			if(!suffix.isBlank()) {
				fileName += "." + suffix;
			}
		}

		State mode = (State) parsedCommand.getParameterValue(StoreOptionId.MODE);
		// BADMODE comes from the transformer when the mode text is not recognized; nothing is
		// saved in that case.
		if(!State.BADMODE.equals(mode)) {
			// The mode is passed as its enum ordinal, so reordering the State constants changes
			// what save receives. The text save returns is written to the output.
			ctx.write(ctx.save(fileName, mode.ordinal()));
		} else {
			ctx.write("SP2-0603: Illegal STORE command\n");
			ctx.write("Usage: STORE {SET} filename[.ext] [CRE[ATE]|REP[LACE]|APP[END]]\n");
		}
		// Returns true on both paths, including the usage-error path.
		return true;
	}

	@Override
	protected Type createType() {
		return COMMAND_TYPE;
	}

	private static final class StoreModeTransformer implements Transformer<String, State> {

		private static final Map<State, List<String>> MODE_ALIASES;

		static {
			// LinkedHashMap keeps insertion order, which fixes the search sequence; no alias
			// appears under two modes.
			MODE_ALIASES = new LinkedHashMap<>() {
				{
					put(State.CREATE, List.of("CREATE", "CRE", "CREA", "CREAT")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					put(State.REPLACE, List.of("REPLACE", "REP", "REPL", "REPLA", "REPLAC")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					put(State.APPEND, List.of("APPEND", "APP", "APPE", "APPEN")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
			};
		}

		@Override
		public State transform(String rawValue, TransformContext context, Environment environment) {
			// A null or blank mode gives CREATE, the same as the parameter default.
			if (rawValue == null || rawValue.isBlank()) {
				return State.CREATE;
			} else {
				// For example, "  rep " normalizes to "REP" and yields REPLACE. Only exact listed
				// aliases match, so "CR" or "REPLACES" fall through to the error.
				final String normalized = rawValue.trim().toUpperCase(Locale.ROOT);
				for (Map.Entry<State, List<String>> entry : MODE_ALIASES.entrySet()) {
					if (entry.getValue().stream().anyMatch(normalized::equals)) {
						return entry.getKey();
					}
				}
				// The error is recorded on the context, and BADMODE is returned for handleEvent to
				// detect.
				context.addError(Messages.getString("StoreCommand.8")); //$NON-NLS-1$
				return State.BADMODE;
			}
		}

		@Override
		public String getFormat(Locale locale) {
			return "CRE[ATE]|REP[LACE]|APP[END]"; //$NON-NLS-1$
		}
	}

	private static final class StoreModeCompleter implements SemanticCompleter {
		
		private final static List<CompletionItem> COMPLETIONS = List.of(
				new CompletionItem("CREATE", CompletionItem.Type.STRING), //$NON-NLS-1$ 
				new CompletionItem("REPLACE", CompletionItem.Type.STRING), //$NON-NLS-1$ 
				new CompletionItem("APPEND", CompletionItem.Type.STRING)); //$NON-NLS-1$

		@Override
		public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx,
				Map<String, Object> transformedOptionsMap) {
			// A prefix of "re" becomes "RE" and matches only REPLACE; a null or empty prefix
			// returns all three items.
			final String normalizedPrefix = prefix == null ? "" : prefix.trim().toUpperCase(Locale.ROOT); //$NON-NLS-1$
			return COMPLETIONS.stream().filter(item -> item.entry.startsWith(normalizedPrefix))
					.collect(Collectors.toList());
		}
	}
}
