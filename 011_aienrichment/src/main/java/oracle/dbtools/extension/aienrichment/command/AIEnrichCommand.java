/*
 * Handles the annotation command family. handleEvent takes the parsed command and sets the debug
 * and verbose state. It then checks that the raw text begins with "annotation" or "an" and parses
 * it again against the grammar from createType. Before dispatching to the matching API, Stats or
 * core call, it requires a connection and, for every subcommand except install and status, an
 * installed package. Option values are read from the parsed command and passed on as strings, and
 * any SQLException from those calls surfaces as a RuntimeException.
 */
package oracle.dbtools.extension.aienrichment.command;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

import oracle.dbtools.extension.aienrichment.AIEnrichmentExtensionMessages;
import oracle.dbtools.extension.aienrichment.api.API;
import oracle.dbtools.extension.aienrichment.api.stats.Stats;
import oracle.dbtools.extension.aienrichment.core.AIEnrichAnnotationsReportCommand;
import oracle.dbtools.extension.aienrichment.core.AIEnrichAutoAnnotateCommand;
import oracle.dbtools.extension.aienrichment.core.AIEnrichInstallCommand;
import oracle.dbtools.extension.aienrichment.core.AIEnrichStatusCommand;
import oracle.dbtools.extension.aienrichment.core.AIEnrichmentPackageChecker;
import oracle.dbtools.extension.aienrichment.util.AIEnrichmentConfig;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class AIEnrichCommand extends ParsedCommandListener {
	
	@Override
	protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd,
			ParsedCommand parsedCommand) {
		Id command = parsedCommand.getType().getId();
		// Called before any early return, so it runs for every command this listener receives,
		// including the bare one handled just below.
		AIEnrichmentConfig.setupDebugVerbose(ctx, parsedCommand);
		// A bare "annotation" with no subcommand prints the invoked message right away and skips
		// the later parse and checks.
		if (command == EnrichCommandsEnum.ANNOTATION) {
			ctx.write(AIEnrichmentExtensionMessages.format("COMMAND_INVOKED", command) + "\n");
			return true;
		}
		// Returns false, leaving the text unhandled here, unless it begins with the full word or
		// the short token. The full-word test runs on lowered text with whitespace removed, so
		// "Annotation  install" becomes "annotationinstall" and passes. The short form must be its
		// own first token, so "an lt" passes while "anlt" fails both tests.
		if (!cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("annotation")
				&& !cmd.getSql().trim().split("\\s+", 2)[0].equalsIgnoreCase("an")) {
			return false;
		}
		// A fresh parse against the same grammar; parse errors go to the context through the
		// callback, and an empty result returns true without running any subcommand.
		Parser parser = new Parser(createType(), ctx.getEnvironment());
		Optional<ParsedCommand> parsedResult = parser.parse(cmd.getSql(), error -> ctx.writeln(error + "\n"));
		try {
			if (!parsedResult.isPresent()) {
				return true;
			}

			// needsConnection always returns true, so a null connection always prints the
			// requires-connection message and stops here.
			if (needsConnection() && conn == null) {
				ctx.writeln(AIEnrichmentExtensionMessages.format("COMMAND_REQUIRES_CONNECTION", command));
				return true;
			}
			// Except for install and status, Validate that package exists first
			if (!requiresInstalledPackage(command) || AIEnrichmentPackageChecker.requireInstalled(conn, ctx)) {
				if (command.equals(EnrichCommandsEnum.ANNOTATION)) {
					ctx.write(AIEnrichmentExtensionMessages.format("COMMAND_INVOKED", command) + "\n");
				} else if (command.equals(EnrichCommandsEnum.INSTALL)) {
					AIEnrichInstallCommand.installPackage(conn, ctx);
				} else if (command.equals(EnrichCommandsEnum.STATUS)) {
					AIEnrichStatusCommand.checkStatus(conn, ctx);
				} else if (command.equals(EnrichCommandsEnum.LIST_TABLES)) {
					API.listTables(conn, ctx);
				} else if (command.equals(EnrichCommandsEnum.STATS)) {
					Stats.getAllStats(conn, ctx);
				} else if (command.equals(EnrichCommandsEnum.MOST_REFERENCED_TABLES)) {
					API.listTopTablesByInboundFKs(conn, ctx);
				} else if (command.equals(EnrichCommandsEnum.AUTO_ANNOTATE)) {
					AIEnrichAutoAnnotateCommand.autoAnnotateDescriptions(conn, ctx, parsedCommand);
				} else if (command.equals(EnrichCommandsEnum.REPORT)) {
					// OUTPUT is the only option REPORT declares besides debug and verbose.
					AIEnrichAnnotationsReportCommand.writeReport(conn, ctx,
							(String) parsedCommand.getOptionValue(EnrichOptionsEnum.OUTPUT));
				} else if (command.equals(EnrichCommandsEnum.LIST_GROUPS)) {
					// The false and null arguments are fixed here; no option of LIST_GROUPS feeds
					// them.
					API.getGroups(conn, ctx, false, null);
				}
				// Remaining commands have a couple of standard args that we pull out to make
				// things simpler.
				else if (command.equals(EnrichCommandsEnum.ANNOTATE)) {
					// All four options are declared required on ANNOTATE, and each is cast to
					// String to match its declared dataType.
					API.setAnnotation(conn, ctx, (String) parsedCommand.getOptionValue(EnrichOptionsEnum.LABEL),
							(String) parsedCommand.getOptionValue(EnrichOptionsEnum.VALUE),
							(String) parsedCommand.getOptionValue(EnrichOptionsEnum.TYPE),
							(String) parsedCommand.getOptionValue(EnrichOptionsEnum.NAME));
				} else if (command.equals(EnrichCommandsEnum.ADD_GROUP)) {
					API.createGroup(conn, ctx, (String) parsedCommand.getOptionValue(EnrichOptionsEnum.GROUP));
				} else if (command.equals(EnrichCommandsEnum.EDIT_ANNOTATION)) {
					// Same argument order as ANNOTATE, but its label option uses the variant that
					// completes existing labels.
					API.editAnnotation(conn, ctx, (String) parsedCommand.getOptionValue(EnrichOptionsEnum.LABEL),
							(String) parsedCommand.getOptionValue(EnrichOptionsEnum.VALUE),
							(String) parsedCommand.getOptionValue(EnrichOptionsEnum.TYPE),
							(String) parsedCommand.getOptionValue(EnrichOptionsEnum.NAME));
				} else if (command.equals(EnrichCommandsEnum.DELETE_GROUP)) {
					API.dropGroup(conn, ctx, (String) parsedCommand.getOptionValue(EnrichOptionsEnum.GROUP));
				} else if (command.equals(EnrichCommandsEnum.DELETE_ANNOTATION)) {
					// Takes no VALUE, unlike annotate and edit.
					API.deleteAnnotation(conn, ctx, (String) parsedCommand.getOptionValue(EnrichOptionsEnum.LABEL),
							(String) parsedCommand.getOptionValue(EnrichOptionsEnum.TYPE),
							(String) parsedCommand.getOptionValue(EnrichOptionsEnum.NAME));
				} else if (command.equals(EnrichCommandsEnum.ADD_TO_GROUP)) {
					// Group comes first, then NAME before TYPE, which is the reverse of the order
					// in the annotation calls.
					API.addToGroup(conn, ctx, (String) parsedCommand.getOptionValue(EnrichOptionsEnum.GROUP),
							(String) parsedCommand.getOptionValue(EnrichOptionsEnum.NAME),
							(String) parsedCommand.getOptionValue(EnrichOptionsEnum.TYPE));
				} else if (command.equals(EnrichCommandsEnum.REMOVE_FROM_GROUP)) {
					API.deleteFromGroup(conn, ctx, (String) parsedCommand.getOptionValue(EnrichOptionsEnum.GROUP),
							(String) parsedCommand.getOptionValue(EnrichOptionsEnum.NAME),
							(String) parsedCommand.getOptionValue(EnrichOptionsEnum.TYPE));
				} else if (command.equals(EnrichCommandsEnum.GET_ANNOTATION)) {
					API.getAnnotation(conn, ctx, (String) parsedCommand.getOptionValue(EnrichOptionsEnum.LABEL),
							(String) parsedCommand.getOptionValue(EnrichOptionsEnum.TYPE),
							(String) parsedCommand.getOptionValue(EnrichOptionsEnum.NAME));
				}
				// A command id that matches none of the branches above also reaches this true.
				return true;
			} else {
				return true;
			}
		} catch (SQLException e) {
			// handleEvent declares no checked exceptions, so SQL errors from the dispatched calls
			// are rethrown unchecked, with the original as the cause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns false only for INSTALL and STATUS, so those two skip the package check. For example,
	 * STATUS gives false and LIST_TABLES gives true.
	 */
	private static boolean requiresInstalledPackage(Id command) {
		return !command.equals(EnrichCommandsEnum.INSTALL) && !command.equals(EnrichCommandsEnum.STATUS);
	}

	/**
	 * Builds the grammar: ANNOTATION, abbreviated "an", is the base, and each add registers one
	 * subcommand with its abbreviations and options. Every subcommand accepts DEBUG_O and
	 * VERBOSE_O. ANNOTATE declares no abbreviation, and MOST_REFERENCED_TABLES has two ("mrt" and
	 * "top"). Commands acting on existing labels or groups use ELABEL_O or EGROUP_O, which add
	 * completers, while ANNOTATE and ADD_GROUP use the plain variants.
	 */
	@Override
	protected Type createType() {
		return Factory.type(EnrichCommandsEnum.ANNOTATION).abbrevs("an").base()
				.add(Factory.type(EnrichCommandsEnum.INSTALL).abbrevs("i").with(EnrichOptions.DEBUG_O)
						.with(EnrichOptions.VERBOSE_O).build())
				.add(Factory.type(EnrichCommandsEnum.STATUS).abbrevs("s").with(EnrichOptions.DEBUG_O)
						.with(EnrichOptions.VERBOSE_O).build())
				.add(Factory.type(EnrichCommandsEnum.ANNOTATE).
						with(EnrichOptions.TYPE_O)
						.with(EnrichOptions.NAME_O).with(EnrichOptions.LABEL_O)
						.with(EnrichOptions.VALUE_O).with(EnrichOptions.DEBUG_O)
						.with(EnrichOptions.VERBOSE_O).build())
				.add(Factory.type(EnrichCommandsEnum.LIST_TABLES).abbrevs("lt").with(EnrichOptions.DEBUG_O)
						.with(EnrichOptions.VERBOSE_O).build())
				.add(Factory.type(EnrichCommandsEnum.LIST_GROUPS).abbrevs("lg").with(EnrichOptions.DEBUG_O)
						.with(EnrichOptions.VERBOSE_O).build())
				.add(Factory.type(EnrichCommandsEnum.AUTO_ANNOTATE).abbrevs("aa")
						.with(EnrichOptions.PROMPT_O).with(EnrichOptions.PROMPT_FILE_O).with(EnrichOptions.REFERENCES_O)
						.with(EnrichOptions.LIST_O).with(EnrichOptions.IGNORE_LIST_O).with(EnrichOptions.DEBUG_O)
						.with(EnrichOptions.VERBOSE_O).build())
				.add(Factory.type(EnrichCommandsEnum.REPORT).abbrevs("report").with(EnrichOptions.OUTPUT_O)
						.with(EnrichOptions.DEBUG_O).with(EnrichOptions.VERBOSE_O).build())
				.add(Factory.type(EnrichCommandsEnum.ADD_GROUP).abbrevs("ag").with(EnrichOptions.GROUP_O)
						.with(EnrichOptions.DEBUG_O).with(EnrichOptions.VERBOSE_O).build())
				.add(Factory.type(EnrichCommandsEnum.EDIT_ANNOTATION).abbrevs("ea").with(EnrichOptions.TYPE_O)
						.with(EnrichOptions.NAME_O).with(EnrichOptions.ELABEL_O).with(EnrichOptions.VALUE_O)
						.with(EnrichOptions.DEBUG_O).with(EnrichOptions.VERBOSE_O).build())
				.add(Factory.type(EnrichCommandsEnum.DELETE_GROUP).abbrevs("dg").with(EnrichOptions.EGROUP_O)
						.with(EnrichOptions.DEBUG_O).with(EnrichOptions.VERBOSE_O).build())
				.add(Factory.type(EnrichCommandsEnum.DELETE_ANNOTATION).abbrevs("da").with(EnrichOptions.TYPE_O)
						.with(EnrichOptions.NAME_O).with(EnrichOptions.ELABEL_O)
						.with(EnrichOptions.DEBUG_O).with(EnrichOptions.VERBOSE_O).build())
				.add(Factory.type(EnrichCommandsEnum.ADD_TO_GROUP).abbrevs("agto")
						.with(EnrichOptions.EGROUP_O).with(EnrichOptions.TYPE_O).with(EnrichOptions.NAME_O)
						.with(EnrichOptions.DEBUG_O).with(EnrichOptions.VERBOSE_O).build())
				.add(Factory.type(EnrichCommandsEnum.REMOVE_FROM_GROUP).abbrevs("rfg")
						.with(EnrichOptions.EGROUP_O).with(EnrichOptions.TYPE_O).with(EnrichOptions.NAME_O)
						.with(EnrichOptions.DEBUG_O).with(EnrichOptions.VERBOSE_O).build())
				.add(Factory.type(EnrichCommandsEnum.GET_ANNOTATION).abbrevs("ga")
						.with(EnrichOptions.TYPE_O).with(EnrichOptions.NAME_O).with(EnrichOptions.ELABEL_O)
						.with(EnrichOptions.DEBUG_O).with(EnrichOptions.VERBOSE_O).build())
				.add(Factory.type(EnrichCommandsEnum.STATS).abbrevs("st").with(EnrichOptions.DEBUG_O)
						.with(EnrichOptions.VERBOSE_O).build())
				.add(Factory.type(EnrichCommandsEnum.MOST_REFERENCED_TABLES).abbrevs("mrt","top").with(EnrichOptions.DEBUG_O).with(EnrichOptions.VERBOSE_O).build()).build();
	}

	/**
	 * Fixed at true, which makes the null-connection check in handleEvent apply to every
	 * subcommand, install and status included.
	 */
	@Override
	public boolean needsConnection() {
		return true;
	}

	@Override
	public String getDescription() {
		return "";
	}

}
