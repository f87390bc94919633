/*
 * Gives static access to the extension's localized strings. A single eagerly created instance
 * loads the bundle named by BUNDLE_NAME through this class's loader, and each static method
 * delegates to the matching MessagesBase method on it. Each key constant's value equals its own
 * name, so code that passes a literal such as "NL2SQL_CONNECTION_REQUIRED" reaches the same entry
 * as code that passes the constant.
 */
package oracle.dbtools.extension.nl2sql;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Message accessor for extension resources.
 */
public class Nl2SqlExtensionMessages extends MessagesBase {
	public static final String PROMPT_RESOURCE_NOT_FOUND = "PROMPT_RESOURCE_NOT_FOUND";
	public static final String NL2SQL_GENERATED_SQL_EXCEEDS_LIMIT = "NL2SQL_GENERATED_SQL_EXCEEDS_LIMIT";
	public static final String PROMPT_RESOURCE_LOAD_ERROR = "PROMPT_RESOURCE_LOAD_ERROR";
	public static final String NL2SQL_GENERATION_FAILURE = "NL2SQL_GENERATION_FAILURE";
	public static final String NL2SQL_EXTENSION_DESCRIPTION = "NL2SQL_EXTENSION_DESCRIPTION";
	public static final String NL2SQL_INPUT_EXCEEDS_LIMIT = "NL2SQL_INPUT_EXCEEDS_LIMIT";
	public static final String NL2SQL_MODEL_RESPONSE_EXCEEDS_LIMIT = "NL2SQL_MODEL_RESPONSE_EXCEEDS_LIMIT";
	public static final String NL2SQL_CHAT_MODEL_NOT_CONFIGURED = "NL2SQL_CHAT_MODEL_NOT_CONFIGURED";
	public static final String NL2SQL_LLM_CALL_LIMIT_EXCEEDED = "NL2SQL_LLM_CALL_LIMIT_EXCEEDED";
	public static final String NL2SQL_CONNECTION_REQUIRED = "NL2SQL_CONNECTION_REQUIRED";
	public static final String NL2SQL_QUESTION_REQUIRED = "NL2SQL_QUESTION_REQUIRED";
	public static final String NL2SQL_NO_CANDIDATE_TABLES = "NL2SQL_NO_CANDIDATE_TABLES";
	public static final String NL2SQL_NON_SQL_MODEL_RESPONSE = "NL2SQL_NON_SQL_MODEL_RESPONSE";
	public static final String SQLclVersion_VERSION = "SQLclVersion_VERSION";
	public static final String NL2SQL_DESCRIPTION = "NL2SQL_DESCRIPTION";
	public static final String NL2SQL_FALLBACK_RETRY_LIMIT_EXCEEDED = "NL2SQL_FALLBACK_RETRY_LIMIT_EXCEEDED";

	private static final String BUNDLE_NAME = "oracle.dbtools.extension.nl2sql.Nl2SqlExtensionMessages";
	/**
	 * Built during class initialization, before any static accessor runs; the private constructor
	 * keeps it the only instance.
	 */
	private static final Nl2SqlExtensionMessages INSTANCE = new Nl2SqlExtensionMessages();

	private Nl2SqlExtensionMessages() {
		// Uses this class's own loader for the lookup, so the bundle is resolved where the
		// extension's classes were loaded.
		super(BUNDLE_NAME, Nl2SqlExtensionMessages.class.getClassLoader());
	}

	/** Resource bundle (full localization support). */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	/** Canonical accessor. */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/** Alias for {@link #getString(String)}. */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * Substitutes the arguments into the message for key. Nl2SqlPromptResources, for example,
	 * passes a resource path with PROMPT_RESOURCE_NOT_FOUND.
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
