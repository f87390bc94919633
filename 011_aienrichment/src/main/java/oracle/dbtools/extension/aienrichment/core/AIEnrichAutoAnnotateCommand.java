/*
 * Runs the auto-annotate flow in order: parse the -list and -ignore-list names, load the
 * configured chat model, collect the tables and columns without a description, build one prompt
 * with their schema details, send it to the model, and set each DESCRIPTION it returns. The flow
 * stops early with a message when no model is configured, nothing lacks a description, the filter
 * leaves nothing, or more than MAX_TARGETS remain. Expected failures travel as
 * AIEnrichmentException to one catch that prints them. A failure for one target in apply does not
 * stop the rest.
 */
package oracle.dbtools.extension.aienrichment.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dev.langchain4j.model.chat.ChatModel;

import oracle.dbtools.extension.aienrichment.AIEnrichmentExtensionMessages;
import oracle.dbtools.extension.aienrichment.api.API;
import oracle.dbtools.extension.aienrichment.command.EnrichOptionsEnum;
import oracle.dbtools.extension.aienrichment.exceptions.AIEnrichmentException;
import oracle.dbtools.extension.aienrichment.helpers.autoannotate.AnnotationTarget;
import oracle.dbtools.extension.aienrichment.helpers.autoannotate.AutoAnnotatePromptBuilder;
import oracle.dbtools.extension.aienrichment.util.AIEnrichmentConfig;
import oracle.dbtools.extension.aienrichment.util.QueryUtils;
import oracle.dbtools.rag.core.ModelFactory;
import oracle.dbtools.rag.core.config.ModelConfigFile;
import oracle.dbtools.rag.core.config.ModelsConfigManager;
import oracle.dbtools.rag.exceptions.ModelConfigPersistenceException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * annotation auto-annotate: asks the configured chat model for the DESCRIPTION annotations of the
 * schema's tables and columns that have none (or of the tables of -list, less those of
 * -ignore-list), and sets the ones it answers for.
 */
public final class AIEnrichAutoAnnotateCommand {
	/** The most tables and columns one prompt describes; more asks for a narrower filter. */
	static final int MAX_TARGETS = 200;
	/**
	 * One shared mapper serves every parse and is never reconfigured after it is created.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private AIEnrichAutoAnnotateCommand() {
	}

	public static void autoAnnotateDescriptions(Connection conn, ScriptRunnerContext ctx, ParsedCommand parsedCommand) {
		try {
			// Options are parsed before the model is loaded, so a malformed -list fails before any
			// model config is read.
			Set<String> list = names(parsedCommand, EnrichOptionsEnum.LIST);
			Set<String> ignore = names(parsedCommand, EnrichOptionsEnum.IGNORE_LIST);
			ChatModel model = loadChatModel();
			if (model == null) {
				ctx.writeln(AIEnrichmentExtensionMessages.getString(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_MODEL_NOT_CONFIGURED));
				return;
			}
			ctx.writeln(AIEnrichmentExtensionMessages.getString(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_RUNNING));
			// null and empty mean different things here: null says the schema has nothing left to
			// describe, while empty says the filter removed every candidate.
			List<AnnotationTarget> targets = readTargets(conn, list, ignore);
			if (targets == null) {
				ctx.writeln(AIEnrichmentExtensionMessages.getString(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_ALL_TABLES_HAVE_DESCRIPTION));
				return;
			}
			if (targets.isEmpty()) {
				ctx.writeln(AIEnrichmentExtensionMessages.getString(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_NOTHING_TO_ANNOTATE));
				return;
			}
			// The size check comes after filtering, so a narrower -list can bring, say, 250
			// candidates under the 200 limit.
			if (targets.size() > MAX_TARGETS) {
				ctx.writeln(AIEnrichmentExtensionMessages.format(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_FILTER_TOO_BROAD, targets.size(), MAX_TARGETS));
				return;
			}
			// Schema details are read only for the tables of the targets that remain after
			// filtering.
			String prompt = AutoAnnotatePromptBuilder.buildPrompt(targets, schemaInformation(conn, targets),
					parsedCommand.getOptionValue(EnrichOptionsEnum.PROMPT), parsedCommand.getOptionValue(EnrichOptionsEnum.PROMPT_FILE),
					parsedCommand.getOptionValue(EnrichOptionsEnum.REFERENCES));
			if (AIEnrichmentConfig.isVerbose(ctx)) {
				List<String> names = new ArrayList<>();
				targets.forEach(t -> names.add(t.getName()));
				ctx.writeln(AIEnrichmentExtensionMessages.format(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_VERBOSE_TARGETS, targets.size(), String.join(", ", names)));
			}
			if (AIEnrichmentConfig.isDebug(ctx)) {
				ctx.writeln(AIEnrichmentExtensionMessages.format(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_DEBUG_PROMPT_SIZE, prompt.length()));
			}
			// The model's reply is parsed in full before any annotation is written, so a reply
			// that fails to parse changes nothing.
			apply(conn, ctx, targets, parse(model.chat(prompt)));
		} catch (AIEnrichmentException e) {
			ctx.writeln(AIEnrichmentExtensionMessages.format(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_ERROR, e.getMessage()));
		} catch (RuntimeException e) {
			ctx.writeln(AIEnrichmentExtensionMessages.format(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_UNEXPECTED_ERROR, e.getMessage()));
		}
	}

	/** The upper-cased names of a comma-separated option, or null when it is not given. */
	private static Set<String> names(ParsedCommand parsedCommand, EnrichOptionsEnum option) throws AIEnrichmentException {
		String value = parsedCommand.getOptionValue(option);
		if (value == null) {
			return null;
		}
		Set<String> names = new LinkedHashSet<>();
		// The -1 limit keeps trailing empty parts, so "A,B," has an empty third name and is
		// rejected rather than dropped. The set removes duplicates and keeps the first order, e.g.
		// "emp, Dept,EMP" becomes EMP, DEPT.
		for (String name : value.split(",", -1)) {
			if (name.trim().isEmpty()) {
				throw AIEnrichmentException.message(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_LIST_VALUE_EMPTY, option.getName().toLowerCase(Locale.ROOT));
			}
			names.add(name.trim().toUpperCase(Locale.ROOT));
		}
		return names;
	}

	private static ChatModel loadChatModel() throws AIEnrichmentException {
		try {
			ModelConfigFile config = ModelsConfigManager.loadConfig();
			// A missing config or one without a chat model gives null, which the caller reports as
			// not configured; only a persistence error throws.
			return config == null || config.getChatModel() == null ? null : ModelFactory.createOciChatModelInstance(config.getChatModel());
		} catch (ModelConfigPersistenceException e) {
			throw AIEnrichmentException.wrap(e, AIEnrichmentExtensionMessages.AUTO_ANNOTATE_CONFIG_LOAD_ERROR);
		}
	}

	/**
	 * The tables and columns without a description, restricted to the listed tables and without
	 * the ignored ones; null when the schema has none left to describe at all.
	 */
	private static List<AnnotationTarget> readTargets(Connection conn, Set<String> list, Set<String> ignore) throws AIEnrichmentException {
		try {
			// Every -list name must be one of the schema's tables; the first unknown name ends the
			// command before any description query runs.
			Set<String> tables = new LinkedHashSet<>(column(conn, "getSchemaTablesQuery"));
			if (list != null) {
				for (String table : list) {
					if (!tables.contains(table)) {
						throw AIEnrichmentException.message(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_TABLE_NOT_FOUND, table);
					}
				}
			}
			List<AnnotationTarget> all = new ArrayList<>();
			for (String table : column(conn, "getTablesWithNoDescriptionQuery")) {
				all.add(new AnnotationTarget("TABLE", table));
			}
			for (String col : column(conn, "getColumnsWithNoDescriptionQuery")) {
				all.add(new AnnotationTarget("TABLE COLUMN", col));
			}
			// all is checked before filtering; this is what lets null (nothing undescribed) differ
			// from an empty filtered list.
			if (all.isEmpty()) {
				return null;
			}
			List<AnnotationTarget> targets = new ArrayList<>();
			for (AnnotationTarget target : all) {
				// The table is the text before the first dot, so for a target named EMP.ENAME the
				// table is EMP, while a name without a dot is its own table.
				String table = target.getName().split("\\.")[0];
				// A table named in both -list and -ignore-list is dropped, because the ignore test
				// must also pass.
				if ((list == null || list.contains(table)) && (ignore == null || !ignore.contains(table))) {
					targets.add(target);
				}
			}
			return targets;
		} catch (SQLException e) {
			throw AIEnrichmentException.wrap(e, AIEnrichmentExtensionMessages.AUTO_ANNOTATE_METADATA_READ_ERROR);
		}
	}

	/**
	 * Reads the first column of each row as text; both the table-name queries and the column-name
	 * query go through here.
	 */
	private static List<String> column(Connection conn, String queryId) throws SQLException {
		List<String> values = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery(queryId, conn).getSql());
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				values.add(rs.getString(1));
			}
		}
		return values;
	}

	/** Each target table with its columns and their types, one line a table. */
	private static String schemaInformation(Connection conn, List<AnnotationTarget> targets) throws AIEnrichmentException {
		Set<String> tables = new LinkedHashSet<>();
		// The set removes duplicate tables, so a table with several undescribed columns is
		// described to the model once, in first-seen order.
		targets.forEach(t -> tables.add(t.getName().split("\\.")[0]));
		StringBuilder out = new StringBuilder();
		// One prepared statement is reused and rebound to each table name, so the query runs once
		// per distinct table.
		try (PreparedStatement ps = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery("getTableColumnsQuery", conn).getSql())) {
			for (String table : tables) {
				ps.setString(1, table);
				List<String> columns = new ArrayList<>();
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						columns.add(rs.getString(1) + " " + rs.getString(2));
					}
				}
				// Each line reads TABLE (col1 type1, col2 type2); a table that the query finds no
				// columns for gets empty parentheses.
				out.append(table).append(" (").append(String.join(", ", columns)).append(")\n");
			}
		} catch (SQLException e) {
			throw AIEnrichmentException.wrap(e, AIEnrichmentExtensionMessages.AUTO_ANNOTATE_SCHEMA_INFO_ERROR);
		}
		return out.toString();
	}

	/** The model's answer: a JSON array of {"name": ..., "description": ...}, in a code fence or not. */
	private static JsonNode parse(String answer) throws AIEnrichmentException {
		String text = answer == null ? "" : answer.trim();
		if (text.startsWith("```")) {
			// Removes an opening fence with an optional language tag, e.g. ```json, and a closing
			// fence, leaving the JSON inside.
			text = text.replaceAll("^```[a-zA-Z]*\\s*", "").replaceAll("\\s*```$", "");
		}
		if (text.isEmpty()) {
			throw AIEnrichmentException.message(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_RESPONSE_EMPTY);
		}
		JsonNode node;
		try {
			node = MAPPER.readTree(text);
		} catch (JsonProcessingException e) {
			throw AIEnrichmentException.message(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_RESPONSE_PARSE_ERROR, e.getOriginalMessage());
		}
		// A single JSON object is rejected; even one result must come inside an array.
		if (!node.isArray()) {
			throw AIEnrichmentException.message(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_RESPONSE_JSON_ARRAY_REQUIRED);
		}
		return node;
	}

	/** Sets the descriptions answered for the targets; an answer for anything else is a failure. */
	private static void apply(Connection conn, ScriptRunnerContext ctx, List<AnnotationTarget> targets, JsonNode answers) {
		Map<String, AnnotationTarget> byName = new LinkedHashMap<>();
		// Names are matched case-insensitively by upper-casing both the target names and the
		// answered names.
		targets.forEach(t -> byName.put(t.getName().toUpperCase(Locale.ROOT), t));
		int generated = 0;
		List<String> failures = new ArrayList<>();
		for (JsonNode answer : answers) {
			// path and asText("") turn a missing field into an empty string, so an incomplete
			// entry becomes a failure rather than an exception.
			String name = answer.path("name").asText("").trim();
			String description = answer.path("description").asText("").trim();
			AnnotationTarget target = byName.get(name.toUpperCase(Locale.ROOT));
			// An answer whose name matches no target, or whose description is blank, is recorded
			// as a failure and skipped.
			if (target == null || description.isEmpty()) {
				failures.add(name);
				continue;
			}
			try {
				// Each set stands alone: a SQL error is recorded with its message and the loop
				// goes on to the next answer.
				API.setAnnotationValueNoMessage(conn, "DESCRIPTION", description, target.getType(), target.getName());
				ctx.writeln(AIEnrichmentExtensionMessages.format(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_GENERATED, target.getName(), description));
				generated++;
			} catch (SQLException e) {
				failures.add(name + ": " + e.getMessage());
			}
		}
		// The summary counts successes against targets, not answers, so a target the model left
		// out shows only as a lower count, e.g. 7 of 10.
		ctx.writeln(AIEnrichmentExtensionMessages.format(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_SUMMARY, generated, targets.size()));
		if (!failures.isEmpty()) {
			ctx.writeln(AIEnrichmentExtensionMessages.format(AIEnrichmentExtensionMessages.AUTO_ANNOTATE_FAILURE_SUMMARY, failures.size(), String.join("; ", failures)));
		}
	}
}
