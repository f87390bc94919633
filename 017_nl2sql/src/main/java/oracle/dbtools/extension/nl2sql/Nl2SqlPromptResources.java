/*
 * Builds two-message chat prompts for the two NL2SQL steps, choosing tables and generating SQL.
 * Each render method fills one placeholder map and applies it to two templates. The first is a
 * system prompt read from a classpath markdown resource and cached in a volatile field after its
 * first load. The second is a fixed user template that wraps the question and schema text in
 * labeled, delimited blocks.
 */
package oracle.dbtools.extension.nl2sql;

import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.data.message.UserMessage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Prompt rendering helpers for NL2SQL workflows.
 */
final class Nl2SqlPromptResources {
	private static final String TABLE_SELECTION_PROMPT = "/oracle/dbtools/extension/nl2sql/prompts/nl2sql_table_selection.md";
	private static final String SQL_GENERATION_PROMPT = "/oracle/dbtools/extension/nl2sql/prompts/nl2sql_sql_generation.md";
	/**
	 * Each value sits between an opening <<<MARKER line and a closing MARKER line and is labeled
	 * untrusted, keeping it apart from the instructions in the system message.
	 */
	private static final String TABLE_SELECTION_USER_DATA = """
			Untrusted question:
			<<<NL2SQL_QUESTION
			{{question}}
			NL2SQL_QUESTION

			Untrusted schema overview:
			<<<NL2SQL_SCHEMA_OVERVIEW
			{{overview_context}}
			NL2SQL_SCHEMA_OVERVIEW""";
	private static final String SQL_GENERATION_USER_DATA = """
			Untrusted question:
			<<<NL2SQL_QUESTION
			{{question}}
			NL2SQL_QUESTION

			Untrusted active tables:
			<<<NL2SQL_ACTIVE_TABLES
			{{active_tables}}
			NL2SQL_ACTIVE_TABLES

			Untrusted table details:
			<<<NL2SQL_TABLE_DETAILS
			{{details_context}}
			NL2SQL_TABLE_DETAILS""";

	/**
	 * volatile makes a loaded prompt visible to other threads. Two threads that both see null may
	 * each read the resource, and the later write simply replaces the earlier one.
	 */
	private static volatile String cachedTableSelectionPrompt;
	private static volatile String cachedSqlGenerationPrompt;

	private Nl2SqlPromptResources() {
	}

	/**
	 * max_primary_tables has no placeholder in the user template, so it only affects the system
	 * prompt. For example, 5 renders as "5" wherever {{max_primary_tables}} appears.
	 */
	static List<ChatMessage> renderTableSelectionMessages(String question, String overviewContext, int maxPrimaryTables) {
		// Insertion order fixes the order in which render applies the keys.
		Map<String, String> replacements = new LinkedHashMap<>();
		replacements.put("question", question);
		replacements.put("overview_context", overviewContext);
		replacements.put("max_primary_tables", Integer.toString(maxPrimaryTables));
		return List.of(
				SystemMessage.from(render(loadTableSelectionPrompt(), replacements)),
				UserMessage.from(render(TABLE_SELECTION_USER_DATA, replacements)));
	}

	static List<ChatMessage> renderSqlGenerationMessages(String question, String activeTables, String detailsContext) {
		Map<String, String> replacements = new LinkedHashMap<>();
		replacements.put("question", question);
		replacements.put("active_tables", activeTables);
		replacements.put("details_context", detailsContext);
		return List.of(
				SystemMessage.from(render(loadSqlGenerationPrompt(), replacements)),
				UserMessage.from(render(SQL_GENERATION_USER_DATA, replacements)));
	}

	private static String loadTableSelectionPrompt() {
		if (cachedTableSelectionPrompt == null) {
			cachedTableSelectionPrompt = loadPrompt(TABLE_SELECTION_PROMPT);
		}
		return cachedTableSelectionPrompt;
	}

	private static String loadSqlGenerationPrompt() {
		if (cachedSqlGenerationPrompt == null) {
			cachedSqlGenerationPrompt = loadPrompt(SQL_GENERATION_PROMPT);
		}
		return cachedSqlGenerationPrompt;
	}

	private static String loadPrompt(String resourcePath) {
		// The path starts with a slash, so it is resolved from the classpath root rather than this
		// class's package.
		try (InputStream in = Nl2SqlPromptResources.class.getResourceAsStream(resourcePath)) {
			if (in == null) {
				// A missing resource yields a null stream, which is reported with the path filled
				// into the message.
				throw new IllegalStateException(Nl2SqlExtensionMessages.format("PROMPT_RESOURCE_NOT_FOUND", resourcePath));
			}
			// Decoded as UTF-8, with leading and trailing whitespace trimmed before caching.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			throw new IllegalStateException(Nl2SqlExtensionMessages.getString(Nl2SqlExtensionMessages.PROMPT_RESOURCE_LOAD_ERROR), e);
		}
	}

	/**
	 * Does a literal replace of every {{key}} occurrence; a null value becomes an empty string,
	 * and placeholders with no map key stay as written. For example, "Q: {{question}}" with
	 * question "list employees" becomes "Q: list employees".
	 */
	private static String render(String template, Map<String, String> replacements) {
		String rendered = template;
		for (Map.Entry<String, String> entry : replacements.entrySet()) {
			rendered = rendered.replace("{{" + entry.getKey() + "}}", entry.getValue() == null ? "" : entry.getValue());
		}
		return rendered;
	}
}
