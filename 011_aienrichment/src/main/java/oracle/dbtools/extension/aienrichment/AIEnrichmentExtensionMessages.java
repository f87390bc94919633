/*
 * Gives the extension's code static, key-based access to its localized texts. Each constant is a
 * resource key whose string value is its own name, and every static method forwards to one shared
 * instance of this MessagesBase subclass. Callers pass a constant to getString, get, format or
 * getInteger rather than a literal, so a mistyped constant name fails to compile instead of only
 * failing at lookup.
 */
package oracle.dbtools.extension.aienrichment;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Keeps no state of its own beyond what MessagesBase holds.
 */
public class AIEnrichmentExtensionMessages extends MessagesBase {
	/**
	 * Unlike the other keys, this one has a dotted name; AIEnrichmentExtension.getExtensionVersion
	 * reads the extension version through it, so the version shown is whatever the bundle holds
	 * under exactly this key.
	 */
	public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";

	/**
	 * Private, so INSTANCE is the only object and all lookups share it; the base name and class
	 * loader handed to MessagesBase point it at the AIEnrichmentExtensionMessages bundle next to
	 * this class.
	 */
	private AIEnrichmentExtensionMessages() {
		super("oracle.dbtools.extension.aienrichment.AIEnrichmentExtensionMessages", AIEnrichmentExtensionMessages.class.getClassLoader());
	}

	/**
	 * Every key constant from here on holds its own name as its value, so a bundle entry is
	 * matched by the same spelling as the constant; the constants follow no particular order, and
	 * adding a key means adding both a constant and a bundle entry with that name.
	 */
	public static final String AUTO_ANNOTATE_VERBOSE_TARGETS = "AUTO_ANNOTATE_VERBOSE_TARGETS";
	public static final String AUTO_ANNOTATE_REFERENCE_FILE_READ_ERROR = "AUTO_ANNOTATE_REFERENCE_FILE_READ_ERROR";
	public static final String ERROR_DELETING_OBJECT_FROM_GROUP = "ERROR_DELETING_OBJECT_FROM_GROUP";
	public static final String AUTO_ANNOTATE_LIST_VALUE_EMPTY = "AUTO_ANNOTATE_LIST_VALUE_EMPTY";
	public static final String SCRIPT_ALREADY_INSTALLED = "SCRIPT_ALREADY_INSTALLED";
	public static final String CREATE_GROUP_MESSAGE = "CREATE_GROUP_MESSAGE";
	public static final String GET_GROUPS_MESSAGE = "GET_GROUPS_MESSAGE";
	public static final String COMMAND_REQUIRES_CONNECTION = "COMMAND_REQUIRES_CONNECTION";
	public static final String ANNOTATION_REPORT_EXISTS = "ANNOTATION_REPORT_EXISTS";
	public static final String ERROR_GETTING_NOT_FULLY_ENRICHED_TABLES = "ERROR_GETTING_NOT_FULLY_ENRICHED_TABLES";
	public static final String AUTO_ANNOTATE_ERROR = "AUTO_ANNOTATE_ERROR";
	public static final String SCRIPT_NOT_FOUND = "SCRIPT_NOT_FOUND";
	public static final String STATS_TABLES_WITH_NO_DESCRIPTION_HEADER = "STATS_TABLES_WITH_NO_DESCRIPTION_HEADER";
	public static final String API_TABLE_INBOUND_FKS = "API_TABLE_INBOUND_FKS";
	public static final String AUTO_ANNOTATE_REFERENCE_FILE_NOT_FOUND = "AUTO_ANNOTATE_REFERENCE_FILE_NOT_FOUND";
	public static final String AUTO_ANNOTATE_RESPONSE_PARSE_ERROR = "AUTO_ANNOTATE_RESPONSE_PARSE_ERROR";
	public static final String AUTO_ANNOTATE_PROMPT_FILE_READ_ERROR = "AUTO_ANNOTATE_PROMPT_FILE_READ_ERROR";
	public static final String ERROR_ADDING_OBJECT_TO_GROUP = "ERROR_ADDING_OBJECT_TO_GROUP";
	public static final String AUTO_ANNOTATE_REFERENCE_EXCEEDS_LIMIT = "AUTO_ANNOTATE_REFERENCE_EXCEEDS_LIMIT";
	public static final String AUTO_ANNOTATE_REFERENCE_SOURCE_EMPTY = "AUTO_ANNOTATE_REFERENCE_SOURCE_EMPTY";
	public static final String ENRICHMENT_COMPLETED_MESSAGE = "ENRICHMENT_COMPLETED_MESSAGE";
	public static final String ANNOTATION_DETAILS_MESSAGE = "ANNOTATION_DETAILS_MESSAGE";
	public static final String STATS_GROUPS_FEWER_THAN_HEADER = "STATS_GROUPS_FEWER_THAN_HEADER";
	public static final String AUTO_ANNOTATE_FAILURE_SUMMARY = "AUTO_ANNOTATE_FAILURE_SUMMARY";
	public static final String ADD_TO_GROUP_MESSAGE = "ADD_TO_GROUP_MESSAGE";
	public static final String STATS_ERROR = "STATS_ERROR";
	public static final String LIST_TABLES_ERROR = "LIST_TABLES_ERROR";
	public static final String ERROR_GETTING_GROUPS = "ERROR_GETTING_GROUPS";
	public static final String SCRIPT_NOT_INSTALLED = "SCRIPT_NOT_INSTALLED";
	public static final String SCRIPT_INSTALLED_SUCCESSFULLY = "SCRIPT_INSTALLED_SUCCESSFULLY";
	public static final String AUTO_ANNOTATE_RUNNING = "AUTO_ANNOTATE_RUNNING";
	public static final String API_ERROR_LISTING_TABLES = "API_ERROR_LISTING_TABLES";
	public static final String NO_CONN = "NO_CONN";
	public static final String AUTO_ANNOTATE_METADATA_READ_ERROR = "AUTO_ANNOTATE_METADATA_READ_ERROR";
	public static final String AUTO_ANNOTATE_REFERENCE_HTML_UNSUPPORTED = "AUTO_ANNOTATE_REFERENCE_HTML_UNSUPPORTED";
	public static final String SCRIPT_RUNNING = "SCRIPT_RUNNING";
	public static final String ENRICHABLE_OBJECTS_COUNT_MESSAGE = "ENRICHABLE_OBJECTS_COUNT_MESSAGE";
	public static final String COMMAND_INVOKEC = "COMMAND_INVOKEC";
	public static final String AUTO_ANNOTATE_REFERENCE_URL_SCHEME_UNSUPPORTED = "AUTO_ANNOTATE_REFERENCE_URL_SCHEME_UNSUPPORTED";
	public static final String EDIT_ANNOTATION_MESSAGE = "EDIT_ANNOTATION_MESSAGE";
	public static final String ERROR_SETTING_ANNOTATION = "ERROR_SETTING_ANNOTATION";
	public static final String ANNOTATIONS_BY_OBJECT_NAME_MESSAGE = "ANNOTATIONS_BY_OBJECT_NAME_MESSAGE";
	public static final String AUTO_ANNOTATE_SCHEMA_INFO_ERROR = "AUTO_ANNOTATE_SCHEMA_INFO_ERROR";
	public static final String AUTO_ANNOTATE_TABLE_NOT_FOUND = "AUTO_ANNOTATE_TABLE_NOT_FOUND";
	public static final String NOT_FULLY_ENRICHED_TABLES_MESSAGE = "NOT_FULLY_ENRICHED_TABLES_MESSAGE";
	public static final String CREATE_GROUP_ERROR = "CREATE_GROUP_ERROR";
	public static final String DELETE_ANNOTATION_MESSAGE = "DELETE_ANNOTATION_MESSAGE";
	public static final String ERROR_GETTING_ANNOTATIONS_BY_OBJECT_NAME = "ERROR_GETTING_ANNOTATIONS_BY_OBJECT_NAME";
	public static final String COMMAND_INVOKED = "COMMAND_INVOKED";
	public static final String AUTO_ANNOTATE_ALL_TABLES_HAVE_DESCRIPTION = "AUTO_ANNOTATE_ALL_TABLES_HAVE_DESCRIPTION";
	public static final String DELETE_FROM_GROUP_MESSAGE = "DELETE_FROM_GROUP_MESSAGE";
	public static final String LIST_TABLES_MESSAGE = "LIST_TABLES_MESSAGE";
	public static final String SET_ANNOTATION_MESSAGE = "SET_ANNOTATION_MESSAGE";
	public static final String ANNOTATION_REPORT_ERROR = "ANNOTATION_REPORT_ERROR";
	public static final String PROMPT_RESOURCE_LOAD_ERROR = "PROMPT_RESOURCE_LOAD_ERROR";
	public static final String GROUPS_WITH_FEW_MEMBERS_MESSAGE = "GROUPS_WITH_FEW_MEMBERS_MESSAGE";
	public static final String AUTO_ANNOTATE_FILTER_TOO_BROAD = "AUTO_ANNOTATE_FILTER_TOO_BROAD";
	public static final String API_NONE = "API_NONE";
	public static final String ERROR_GETTING_ANNOTATIONS_BY_OBJECT_TYPE = "ERROR_GETTING_ANNOTATIONS_BY_OBJECT_TYPE";
	public static final String AUTO_ANNOTATE_REFERENCE_URL_READ_ERROR = "AUTO_ANNOTATE_REFERENCE_URL_READ_ERROR";
	public static final String API_TOP_TABLES_HEADER = "API_TOP_TABLES_HEADER";
	public static final String AUTO_ANNOTATE_RESPONSE_EMPTY = "AUTO_ANNOTATE_RESPONSE_EMPTY";
	public static final String ANNOTATIONS_BY_OBJECT_TYPE_MESSAGE = "ANNOTATIONS_BY_OBJECT_TYPE_MESSAGE";
	public static final String TABLES_WITH_NO_DESCRIPTION_MESSAGE = "TABLES_WITH_NO_DESCRIPTION_MESSAGE";
	public static final String AUTO_ANNOTATE_SUMMARY = "AUTO_ANNOTATE_SUMMARY";
	public static final String STATS_ENRICHMENT_PROGRESS_HEADER = "STATS_ENRICHMENT_PROGRESS_HEADER";
	public static final String API_ERROR_LISTING_TOP_TABLES = "API_ERROR_LISTING_TOP_TABLES";
	public static final String AUTO_ANNOTATE_CONFIG_LOAD_ERROR = "AUTO_ANNOTATE_CONFIG_LOAD_ERROR";
	public static final String ERROR_DELETING_ANNOTATION = "ERROR_DELETING_ANNOTATION";
	public static final String AUTO_ANNOTATE_UNEXPECTED_ERROR = "AUTO_ANNOTATE_UNEXPECTED_ERROR";
	public static final String DROP_GROUP_MESSAGE = "DROP_GROUP_MESSAGE";
	public static final String ERROR_GETTING_ENRICHED_OBJECTS_COUNT = "ERROR_GETTING_ENRICHED_OBJECTS_COUNT";
	public static final String AUTO_ANNOTATE_PROMPT_EXCEEDS_LIMIT = "AUTO_ANNOTATE_PROMPT_EXCEEDS_LIMIT";
	public static final String PROMPT_RESOURCE_NOT_FOUND = "PROMPT_RESOURCE_NOT_FOUND";
	public static final String ERROR_GETTING_TABLES_WITH_NO_DESCRIPTION = "ERROR_GETTING_TABLES_WITH_NO_DESCRIPTION";
	public static final String SCRIPT_NOT_INSTALLED_INSTALL_COMMAND = "SCRIPT_NOT_INSTALLED_INSTALL_COMMAND";
	public static final String ERROR_GETTING_GROUPS_WITH_FEW_MEMBERS = "ERROR_GETTING_GROUPS_WITH_FEW_MEMBERS";
	public static final String ERROR_GETTING_ANNOTATION = "ERROR_GETTING_ANNOTATION";
	public static final String GET_ANNOTATION_MESSAGE = "GET_ANNOTATION_MESSAGE";
	public static final String STATS_TABLES_NOT_FULLY_ENRICHED_HEADER = "STATS_TABLES_NOT_FULLY_ENRICHED_HEADER";
	public static final String AUTO_ANNOTATE_RESPONSE_JSON_ARRAY_REQUIRED = "AUTO_ANNOTATE_RESPONSE_JSON_ARRAY_REQUIRED";
	public static final String STATS_TABLES_WITH_DESCRIPTION_HEADER = "STATS_TABLES_WITH_DESCRIPTION_HEADER";
	public static final String ERROR_EDITING_ANNOTATION = "ERROR_EDITING_ANNOTATION";
	public static final String STATS_ENRICHED_OBJECTS = "STATS_ENRICHED_OBJECTS";
	public static final String STATS_ENRICHABLE_OBJECTS = "STATS_ENRICHABLE_OBJECTS";
	public static final String ERROR_GETTING_ENRICHABLE_OBJECTS_COUNT = "ERROR_GETTING_ENRICHABLE_OBJECTS_COUNT";
	public static final String AUTO_ANNOTATE_GENERATED = "AUTO_ANNOTATE_GENERATED";
	public static final String ERROR_DROPPING_GROUP = "ERROR_DROPPING_GROUP";
	public static final String ANNOTATION_REPORT_WRITTEN = "ANNOTATION_REPORT_WRITTEN";
	public static final String AUTO_ANNOTATE_MODEL_NOT_CONFIGURED = "AUTO_ANNOTATE_MODEL_NOT_CONFIGURED";
	public static final String AUTO_ANNOTATE_DEBUG_PROMPT_SIZE = "AUTO_ANNOTATE_DEBUG_PROMPT_SIZE";
	public static final String ENRICHED_OBJECTS_COUNT_MESSAGE = "ENRICHED_OBJECTS_COUNT_MESSAGE";
	public static final String API_NO_USER_TABLES_FOUND = "API_NO_USER_TABLES_FOUND";
	public static final String AUTO_ANNOTATE_NOTHING_TO_ANNOTATE = "AUTO_ANNOTATE_NOTHING_TO_ANNOTATE";

	private static final String BUNDLE_NAME = "oracle.dbtools.extension.aienrichment.AIEnrichmentExtensionMessages";
	/**
	 * Created eagerly when the class initializes; the key fields are compile-time String
	 * constants, so their position relative to this line does not matter, and every static method
	 * below reads through this one instance.
	 */
	private static final AIEnrichmentExtensionMessages INSTANCE = new AIEnrichmentExtensionMessages();

	/**
	 * Returns the underlying ResourceBundle for callers that need the bundle itself, for example
	 * to enumerate or hand it on, rather than read a single key.
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	/**
	 * Looks up the text for one of the key constants through MessagesBase; what a missing key
	 * yields is decided there, not in this class.
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
	/**
	 * Alias that delegates to getString, so both names return the same text for the same key.
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * Fills the key's text with the given arguments in order; with no arguments Java passes an
	 * empty array, not null.
	 */
	public static String format(String key, Object ... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	/**
	 * Reads a key's value as a boxed Integer through MessagesBase, so a caller unboxing it into an
	 * int gets a NullPointerException if the result is null.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
