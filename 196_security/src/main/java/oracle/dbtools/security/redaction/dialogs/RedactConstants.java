/*
 * Holds only string constants for redaction policies, grouped by policy fields, function types,
 * regexp settings, alter actions and the expression builder, and declares no methods. Values given
 * as literals are compile-time constants that Java copies into any class using them. Values filled
 * from SecurityArb.getString are looked up by key once, when this class initializes. Several
 * arrays collect these values into fixed, ordered lists. The DBMS_REDACT strings match the names
 * of constants in that database package.
 */
package oracle.dbtools.security.redaction.dialogs;

import oracle.dbtools.security.SecurityArb;

/**
 * Every member is static and no constructor is declared, so an instance created through the
 * implicit public constructor carries no state of its own.
 */
public class RedactConstants {
	
    // Constants for REDACTION Policies	
	
	public static final String REDACTION_POLICY_ENABLED = "redaction_policy_enabled";
	public static final String REDACTION_POLICY_NAME = "redaction_policy_name";
	public static final String REDACTION_SCHEMA_NAME = "redaction_schema_name";
	public static final String REDACTION_OBJECT_NAME = "redaction_object_name";
	public static final String REDACTION_COLUMN_NAME = "redaction_column_name";
	public static final String REDACTION_COLUMN_DESCRIPTION = "redaction_column_description";
	public static final String REDACTION_POLICY_DESCRIPTION = "redaction_policy_description";
	public static final String REDACTION_OLD_COLUMNS = "redaction_old_columns";	
		
	public static final String REDACTION_EXPRESSION = "redaction_expression";
	public static final String REDACTION_EXPRESSION_TYPE = "redaction_expression_type";
	public static final String REDACTION_EXPRESSION_ICON = "redaction_expression_icon";
	public static final String REDACTION_EXPRESSION_ICON_SIDEBYSIDE = "redaction_expression_icon_sidebyside";
	
	
	public static final String REDACTION_ACTION = "redaction_action";
	
	public static final String REDACTION_FUNCTION_TYPE = "redaction_function_type";
	public static final String REDACTION_FUNCTION_TYPE_CARD_PANEL = "redaction_function_type_card_panel";
	/**
	 * These five values come from SecurityArb.getString at class initialization, so they are not
	 * compile-time constants: a switch on String cannot use them as case labels, and other code
	 * compares against them with equals. If a lookup throws here, initializing the class fails,
	 * and any later use of the class fails with it.
	 */
	public static final String REDACTION_FUNCTION_TYPE_NONE = SecurityArb.getString("SECURITY_REDACTION_POLICY_FUNCTION_TYPE_NONE");
	public static final String REDACTION_FUNCTION_TYPE_FULL = SecurityArb.getString("SECURITY_REDACTION_POLICY_FUNCTION_TYPE_FULL");
	public static final String REDACTION_FUNCTION_TYPE_PARTIAL = SecurityArb.getString("SECURITY_REDACTION_POLICY_FUNCTION_TYPE_PARTIAL");
	public static final String REDACTION_FUNCTION_TYPE_RANDOM = SecurityArb.getString("SECURITY_REDACTION_POLICY_FUNCTION_TYPE_RANDOM");
	public static final String REDACTION_FUNCTION_TYPE_REGEXP = SecurityArb.getString("SECURITY_REDACTION_POLICY_FUNCTION_TYPE_REGEXP");
	
	// for Data Model conversions, English (untranslated) names.
	public static final String REDACTION_FUNCTION_TYPE_DB_TO_MODEL_NONE = "NONE REDACTION";
	/**
	 * The literals here are the same in every locale, while the matching REDACTION_FUNCTION_TYPE_*
	 * values above come from the lookup. The two sets are therefore equal only when the lookup
	 * returns exactly this English text.
	 */
	public static final String REDACTION_FUNCTION_TYPE_DB_TO_MODEL_FULL = "FULL REDACTION";
	public static final String REDACTION_FUNCTION_TYPE_DB_TO_MODEL_PARTIAL = "PARTIAL REDACTION";
	public static final String REDACTION_FUNCTION_TYPE_DB_TO_MODEL_RANDOM = "RANDOM REDACTION";
	public static final String REDACTION_FUNCTION_TYPE_DB_TO_MODEL_REGEXP = "REGEXP REDACTION";	
	
	/**
	 * There is one panel name for each of the five function types, in the same order as the types
	 * are declared above.
	 */
	public static final String REDACTION_FUNCTION_TYPE_NONE_PANEL = "redaction_function_type_none_panel";
	public static final String REDACTION_FUNCTION_TYPE_FULL_PANEL = "redaction_function_type_full_panel";
	public static final String REDACTION_FUNCTION_TYPE_PARTIAL_PANEL = "redaction_function_type_partial_panel";
	public static final String REDACTION_FUNCTION_TYPE_RANDOM_PANEL = "redaction_function_type_random_panel";
	public static final String REDACTION_FUNCTION_TYPE_REGEXP_PANEL = "redaction_function_type_regexp_panel";	
	
	
	/**
	 * FULL is placed first, ahead of NONE, so REDACTION_FUNCTION_TYPE_DEFAULT sits at index 0 and
	 * the list holds five entries. The array must stay below the fields it lists, because Java
	 * rejects a forward reference by simple name in a static initializer.
	 */
	public static final String[] REDACTION_FUNCTION_TYPES = {REDACTION_FUNCTION_TYPE_FULL,
		                                                     REDACTION_FUNCTION_TYPE_NONE,
		                                                     REDACTION_FUNCTION_TYPE_PARTIAL,
		                                                     REDACTION_FUNCTION_TYPE_RANDOM,
		                                                     REDACTION_FUNCTION_TYPE_REGEXP};
	
	/**
	 * This field holds the same String reference as REDACTION_FUNCTION_TYPE_FULL, so both == and
	 * equals hold between it and element 0 of REDACTION_FUNCTION_TYPES.
	 */
	public static final String REDACTION_FUNCTION_TYPE_DEFAULT = REDACTION_FUNCTION_TYPE_FULL;
	
	public static final String REDACTION_FUNCTION_PARAMETERS = "redaction_function_parameters";
	
	/**
	 * There are four parameter keys here, covering none, full, partial and random. The regexp type
	 * has no key of this form; it has REDACTION_FUNCTION_PARAMETERS_ISREGEXP and the five
	 * REDACTION_REGEXP_* keys below instead.
	 */
	public static final String REDACTION_FUNCTION_PARAMETERS_NONE = "redaction_function_parameters_none";
	public static final String REDACTION_FUNCTION_PARAMETERS_FULL = "redaction_function_parameters_full";
	public static final String REDACTION_FUNCTION_PARAMETERS_PARTIAL = "redaction_function_parameters_partial";
	public static final String REDACTION_FUNCTION_PARAMETERS_RANDOM = "redaction_function_parameters_random";
	
	public static final String REDACTION_FUNCTION_PARAMETERS_ISREGEXP = "redaction_function_parameters_isregexp";
	
	
	/**
	 * The suffixes mirror the regexp settings a DBMS_REDACT policy takes: pattern, replace string,
	 * position, occurrence and match parameter.
	 */
	public static final String REDACTION_REGEXP_PATTERN = "redaction_regexp_pattern";
	public static final String REDACTION_REGEXP_REPLACE_STRING = "redaction_regexp_replace_string";
	public static final String REDACTION_REGEXP_POSITION = "redaction_regexp_position";
	public static final String REDACTION_REGEXP_OCCURRENCE = "redaction_regexp_occurrence";
	public static final String REDACTION_REGEXP_MATCH_PARAMETER = "redaction_regexp_match_parameter";						
	
	
	public static final String REDACTION_CODE_CREATE = "redaction_code_create";
	public static final String REDACTION_CODE_ALTER = "redaction_code_alter";
	public static final String REDACTION_CODE_DROP = "redaction_code_drop";
	public static final String REDACTION_CODE_ENABLE_DISABLE = "redaction_code_enable_disable";
	
	
	/**
	 * Each literal names a DBMS_REDACT function type constant and pairs with one of the five
	 * REDACTION_FUNCTION_TYPE_* values. Here REGEXP is declared first, which differs from the
	 * order in REDACTION_FUNCTION_TYPES.
	 */
	public static final String REDACTION_CODE_DBMS_REDACT_REGEXP = "DBMS_REDACT.REGEXP";
	public static final String REDACTION_CODE_DBMS_REDACT_NONE = "DBMS_REDACT.NONE";
	public static final String REDACTION_CODE_DBMS_REDACT_FULL = "DBMS_REDACT.FULL";
	public static final String REDACTION_CODE_DBMS_REDACT_PARTIAL = "DBMS_REDACT.PARTIAL";
	public static final String REDACTION_CODE_DBMS_REDACT_RANDOM = "DBMS_REDACT.RANDOM";
	
	
	public static final String REDACTION_ALTER_ACTION_TYPE = "redaction_alter_action";
	/**
	 * These four display values are looked up like the function types. The array below orders them
	 * ADD, MODIFY, DROP, MODIFY_EXPRESSION, which differs from their order of declaration here.
	 */
	public static final String REDACTION_ALTER_ACTION_TYPE_MODIFY_COLUMN = SecurityArb.getString("REDACTION_ALTER_ACTION_TYPE_MODIFY_COLUMN");
	public static final String REDACTION_ALTER_ACTION_TYPE_ADD_COLUMN = SecurityArb.getString("REDACTION_ALTER_ACTION_TYPE_ADD_COLUMN");
	public static final String REDACTION_ALTER_ACTION_TYPE_DROP_COLUMN = SecurityArb.getString("REDACTION_ALTER_ACTION_TYPE_DROP_COLUMN");
	public static final String REDACTION_ALTER_ACTION_TYPE_MODIFY_EXPRESSION = SecurityArb.getString("REDACTION_ALTER_ACTION_TYPE_MODIFY_EXPRESSION");
	
	public static final String[] REDACTION_ALTER_ACTION_TYPES = {REDACTION_ALTER_ACTION_TYPE_ADD_COLUMN,
                                                                  REDACTION_ALTER_ACTION_TYPE_MODIFY_COLUMN,
                                                                  REDACTION_ALTER_ACTION_TYPE_DROP_COLUMN,
                                                                  REDACTION_ALTER_ACTION_TYPE_MODIFY_EXPRESSION};
	
	/**
	 * The array holds one element, MODIFY_EXPRESSION, out of the four alter action types.
	 */
	public static final String[] REDACTION_ALTER_ACTION_SUBSET_TYPES = {REDACTION_ALTER_ACTION_TYPE_MODIFY_EXPRESSION};
	
	/**
	 * The array holds two entries, MODIFY_COLUMN and DROP_COLUMN. It leaves out ADD_COLUMN and
	 * MODIFY_EXPRESSION.
	 */
	public static final String[] REDACTION_ALTER_ACTION_COLUMNS_MODIFY_DROP = {REDACTION_ALTER_ACTION_TYPE_MODIFY_COLUMN,
			                                                                          REDACTION_ALTER_ACTION_TYPE_DROP_COLUMN};
	
	/**
	 * These are the DBMS_REDACT action names, one for each of the four
	 * REDACTION_ALTER_ACTION_TYPE_* values. For example, ADD_COLUMN pairs with
	 * REDACTION_ALTER_ACTION_TYPE_ADD_COLUMN.
	 */
	public static final String REDACTION_CODE_DBMS_REDACT_ADD_COLUMN = "DBMS_REDACT.ADD_COLUMN";
	public static final String REDACTION_CODE_DBMS_REDACT_MODIFY_COLUMN = "DBMS_REDACT.MODIFY_COLUMN";
	public static final String REDACTION_CODE_DBMS_REDACT_DROP_COLUMN = "DBMS_REDACT.DROP_COLUMN";
	public static final String REDACTION_CODE_DBMS_REDACT_MODIFY_EXPRESSION = "DBMS_REDACT.MODIFY_EXPRESSION";							
	
	public static final String REDACTION_ALTER_POLICY_NAME = "redaction_alter_policy_name";
	
	
	/**
	 * Each value equals its own field name, so the string can be told apart from the lowercase
	 * redaction_* keys.
	 */
	public static final String OPERATIONAL_CONTEXT_ENABLE_DISABLE = "OPERATIONAL_CONTEXT_ENABLE_DISABLE";
	public static final String OPERATIONAL_CONTEXT_ADD = "OPERATIONAL_CONTEXT_ADD";
	public static final String OPERATIONAL_CONTEXT_ALTER = "OPERATIONAL_CONTEXT_ALTER";
	public static final String OPERATIONAL_CONTEXT_DROP = "OPERATIONAL_CONTEXT_DROP";
	
	// EXPRESSION BUILDER (AC) DEFAULT TAB CONSTANTS
	
	public static final String EXPRESSION_BUILDER_LABEL  = "EXPRESSION_BUILDER_EXPRESSION_LABEL";  // label for an existing expression when displayed on a panel.
	
	/**
	 * The value is "EXPRESSION_BUILDER_SESSION" and lacks the _USER suffix of the field name, so
	 * searching for the field name as text will not find this value.
	 */
	public static final String EXPRESSION_BUILDER_SESSION_USER = "EXPRESSION_BUILDER_SESSION";      // session_user
	public static final String EXPRESSION_BUILDER_SESSION_CHOICE = "EXPRESSION_BUILDER_SESSION_CHOICE"; // is / is not
	public static final String EXPRESSION_BUILDER_OTHER_SCHEMA_NAME = "EXPRESSION_BUILDER_OTHER_SCHEMA_NAME"; // schema name when choosing session user
	// and the EXPRESSION (session_user, role, etc) is from a "other" schema.
	public static final String EXPRESSION_BUILDER_EDITOR_ENABLE_CHECKBOX = "EXPRESSION_BUILDER_EDITOR_ENABLE_CHECKBOX";   // is the current expression editor Enabled?
	public static final String EXPRESSION_BUILDER_EDITOR_DEFAULT_CHECKBOX = "EXPRESSION_BUILDER_EDITOR_DEFAULT_CHECKBOX"; // is the current expression editor Default?	

	public static final String REDACTION_EXPRESSION_ICON_PANEL = "REDACTION_EXPRESSION_ICON_PANEL";	
	
	
	public static final String EXPRESSION_BUILDER_DEFAULT_EDITOR = "EXPRESSION_BUILDER_DEFAULT_EDITOR";
	public static final String REDACTION_EXPRESSION_BUILDER_DEFAULT_PANEL = "REDACTION_EXPRESSION_BUILDER_DEFAULT_PANEL";	
	
	public static final String EXPRESSION_BUILDER_ADVANCED_EDITOR = "EXPRESSION_BUILDER_ADVANCED_EDITOR";
	public static final String REDACTION_EXPRESSION_BUILDER_ADVANCED_PANEL = "REDACTION_EXPRESSION_BUILDER_ADVANCED_PANEL";		
	
	
	
	
	public static final String EXPRESSION_BUILDER_TYPE_CARD_PANEL = "EXPRESSION_BUILDER_TYPE_CARD_PANEL";	
	

	/**
	 * Three builder types are looked up here: default, apex and advanced. Only default and
	 * advanced have an editor and panel name pair declared above.
	 */
	public static final String REDACTION_EXPRESSION_BUILDER_DEFAULT_PANEL_TYPE = SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_DEFAULT_TYPE");
	public static final String REDACTION_EXPRESSION_BUILDER_APEX_PANEL_TYPE = SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_APEX_TYPE");
	public static final String REDACTION_EXPRESSION_BUILDER_ADVANCED_PANEL_TYPE = SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_ADVANCED_TYPE");
	
	
	public static final String EXPRESSION_BUILDER_SESSION_USER_NLS = SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_USER");
	public static final String EXPRESSION_BUILDER_SESSION_ROLE_NLS = SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_ROLE");
	public static final String EXPRESSION_BUILDER_SESSION_APPLICATION_NLS = SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_APPLICATION");
	public static final String EXPRESSION_BUILDER_SESSION_CLIENT_IDENTIFIER_NLS = SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_IDENTIFIER");
	public static final String EXPRESSION_BUILDER_SESSION_CLIENT_INFORMATION_NLS = SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_INFORMATION");
	public static final String EXPRESSION_BUILDER_SESSION_CLIENT_IP_ADDRESS_NLS = SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_IP_ADDRESS");
	public static final String EXPRESSION_BUILDER_SESSION_CLIENT_MACHINE_NAME_NLS = SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_MACHINE_NAME");
	
	/**
	 * The list has seven entries in declaration order, with the session user at index 0 and the
	 * client machine name at index 6.
	 */
	public static final String[] EXPRESSION_BUILDER_SESSION_LIST = {EXPRESSION_BUILDER_SESSION_USER_NLS,
                                                                           EXPRESSION_BUILDER_SESSION_ROLE_NLS,
                                                                           EXPRESSION_BUILDER_SESSION_APPLICATION_NLS,
                                                                           EXPRESSION_BUILDER_SESSION_CLIENT_IDENTIFIER_NLS,
                                                                           EXPRESSION_BUILDER_SESSION_CLIENT_INFORMATION_NLS,
                                                                           EXPRESSION_BUILDER_SESSION_CLIENT_IP_ADDRESS_NLS,
                                                                           EXPRESSION_BUILDER_SESSION_CLIENT_MACHINE_NAME_NLS};
	
	public static final String EXPRESSION_BUILDER_SESSION_CHOICE_ISNOT_NLS = SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_USER_CHOICE_ISNOT");
	public static final String EXPRESSION_BUILDER_SESSION_CHOICE_IS_NLS = SecurityArb.getString("SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_USER_CHOICE_IS");
	
	
	/**
	 * Index 0 is the "is not" choice and index 1 is the "is" choice, matching the order of the two
	 * lookups above.
	 */
	public static final String[] EXPRESSION_BUILDER_SESSION_CHOICE_LIST = {EXPRESSION_BUILDER_SESSION_CHOICE_ISNOT_NLS,
                                                                           EXPRESSION_BUILDER_SESSION_CHOICE_IS_NLS};
	
	/**
	 * "1=1" is true for every session, so a policy expression with this value lets the redaction
	 * apply in every case.
	 */
	public static final String DEFAULT_EXPRESSION = "1=1";
	
	public static final String APEX_EXPRESSION = "apex";
	
	public static final String NOT_DEFAULT_EXPRESSION = "";
	
	/**
	 * Panel String Constants
	 */
	
	public static final String REDACTION_COLUMNS = "REDACTION_COLUMNS";
	/**
	 * Like REDACTION_COLUMNS, this value equals its field name in uppercase, unlike the lowercase
	 * redaction_* keys near the top of the class.
	 */
	public static final String REDACTION_POLICIES = "REDACTION_POLICIES";
	

}
