/*
 * Maps the redaction dialogs' message keys to localized text, images, icons and integers through
 * one shared private instance. Each public constant holds a key string that is the same as its own
 * field name, and callers pass such a key to the static accessors. Each accessor forwards,
 * directly or through getString, to a method inherited from MessagesBase on INSTANCE. INSTANCE is
 * built once when the class initializes, with the bundle base name and this class's loader, so
 * callers need no setup before their first lookup.
 */
package oracle.dbtools.security;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Subclasses MessagesBase only to bind its lookup methods to one bundle; with the constructor
 * private, INSTANCE is the only object of this type.
 */
public class SecurityArb extends MessagesBase {

	/**
	 * Each key's value repeats its identifier character for character, and that string, not the
	 * Java name, is what reaches the lookup methods. The NON-NLS marker tells
	 * string-externalization tooling to leave the literal alone.
	 */
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_LABEL = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_FUNCTION_TYPE_NONE = "SECURITY_REDACTION_POLICY_FUNCTION_TYPE_NONE"; //$NON-NLS-1$
	public static final String REDACTION_ALTER_ACTION_TYPE_MODIFY_COLUMN = "REDACTION_ALTER_ACTION_TYPE_MODIFY_COLUMN"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_ACTION_TYPE_LABEL = "SECURITY_REDACTION_POLICY_ACTION_TYPE_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_DROP_DIALOG_TITLE = "SECURITY_REDACTION_DROP_DIALOG_TITLE"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_EDITOR_EDIT_CHECKBOX_LABEL = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_EDITOR_EDIT_CHECKBOX_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_FUNCTION_TYPE_LABEL = "SECURITY_REDACTION_POLICY_FUNCTION_TYPE_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_ROLE = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_ROLE"; //$NON-NLS-1$
	public static final String REDACTION_ALTER_ACTION_TYPE_MODIFY_EXPRESSION = "REDACTION_ALTER_ACTION_TYPE_MODIFY_EXPRESSION"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER"; //$NON-NLS-1$
	/**
	 * Camel-case keys such as this one follow the same rule as the upper-case ones: the value is
	 * the identifier exactly as written, so an entry for it must use this mixed-case spelling.
	 */
	public static final String RedactionNoPolicyWarning = "RedactionNoPolicyWarning"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_ALTER_DIALOG_TITLE = "SECURITY_REDACTION_ALTER_DIALOG_TITLE"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_OTHER_SCHEMA_LABEL = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_OTHER_SCHEMA_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_APPLICATION = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_APPLICATION"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_MACHINE_NAME = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_MACHINE_NAME"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_USER_CHOICE_LABEL = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_USER_CHOICE_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_OBJECT_NAME_LABEL = "SECURITY_REDACTION_POLICY_OBJECT_NAME_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_COLUMN_NAME_LABEL = "SECURITY_REDACTION_POLICY_COLUMN_NAME_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_REGEXP_REPLACE_STRING_LABEL = "SECURITY_REDACTION_POLICY_REGEXP_REPLACE_STRING_LABEL"; //$NON-NLS-1$
	public static final String EXTENSION_NAME = "EXTENSION_NAME"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_EDITOR_DEFAULT_CHECKBOX_LABEL = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_EDITOR_DEFAULT_CHECKBOX_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_ADVANCED_TYPE = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_ADVANCED_TYPE"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_REGEXP_POSITION_LABEL = "SECURITY_REDACTION_POLICY_REGEXP_POSITION_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_REGEXP_MATCH_PARAMETER_LABEL = "SECURITY_REDACTION_POLICY_REGEXP_MATCH_PARAMETER_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_ENABLED_LABEL = "SECURITY_REDACTION_POLICY_ENABLED_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_FUNCTION_TYPE_REGEXP = "SECURITY_REDACTION_POLICY_FUNCTION_TYPE_REGEXP"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_TYPE_PANEL_TITLE = "SECURITY_REDACTION_POLICY_EXPRESSION_TYPE_PANEL_TITLE"; //$NON-NLS-1$
	public static final String REDACTION_ALTER_ACTION_TYPE_ADD_COLUMN = "REDACTION_ALTER_ACTION_TYPE_ADD_COLUMN"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_EDITOR_LABEL = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_EDITOR_LABEL"; //$NON-NLS-1$
	/**
	 * This key and RedactionGrantsTitleMissingWarning below form a message and title pair for the
	 * same warning, as do the RedactionNoPolicy and RedactionException keys.
	 */
	public static final String RedactionGrantsMessageMissingWarning = "RedactionGrantsMessageMissingWarning"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_NAME_LABEL = "SECURITY_REDACTION_POLICY_NAME_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_CREATE_DIALOG_TITLE = "SECURITY_REDACTION_CREATE_DIALOG_TITLE"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_DESCRIPTION_LABEL = "SECURITY_REDACTION_POLICY_DESCRIPTION_LABEL"; //$NON-NLS-1$
	public static final String RedactionGrantsTitleMissingWarning = "RedactionGrantsTitleMissingWarning"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_COLUMN_DESCRIPTION_LABEL = "SECURITY_REDACTION_POLICY_COLUMN_DESCRIPTION_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_REGEXP_PATTERN_LABEL = "SECURITY_REDACTION_POLICY_REGEXP_PATTERN_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_DEFAULT_TYPE = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_DEFAULT_TYPE"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_FUNCTION_PARAMETERS = "SECURITY_REDACTION_POLICY_FUNCTION_PARAMETERS"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_FUNCTION_TYPE_RANDOM = "SECURITY_REDACTION_POLICY_FUNCTION_TYPE_RANDOM"; //$NON-NLS-1$
	/**
	 * The key string carries exactly this spelling, so a lookup with any other spelling is a
	 * different key.
	 */
	public static final String SECURITY_REDACTION_POLICY_REGEXP_OCCURENCE_LABEL = "SECURITY_REDACTION_POLICY_REGEXP_OCCURENCE_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_FUNCTION_TYPE_PARTIAL = "SECURITY_REDACTION_POLICY_FUNCTION_TYPE_PARTIAL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_IDENTIFIER = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_IDENTIFIER"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_USER_CHOICE_IS = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_USER_CHOICE_IS"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_ENABLE_DISABLE_DIALOG_TITLE = "SECURITY_REDACTION_ENABLE_DISABLE_DIALOG_TITLE"; //$NON-NLS-1$
	public static final String REDACTION_ALTER_ACTION_TYPE_DROP_COLUMN = "REDACTION_ALTER_ACTION_TYPE_DROP_COLUMN"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_USER_CHOICE_ISNOT = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_USER_CHOICE_ISNOT"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_FUNCTION_TYPE_FULL = "SECURITY_REDACTION_POLICY_FUNCTION_TYPE_FULL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_INFORMATION = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_INFORMATION"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_SCHEMA_NAME_LABEL = "SECURITY_REDACTION_POLICY_SCHEMA_NAME_LABEL"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_IP_ADDRESS = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_CLIENT_IP_ADDRESS"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_LABEL = "SECURITY_REDACTION_POLICY_EXPRESSION_LABEL"; //$NON-NLS-1$
	public static final String RedactionExceptionTitle = "RedactionExceptionTitle"; //$NON-NLS-1$
	public static final String RedactionNoPolicyTitle = "RedactionNoPolicyTitle"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_FUNCTION_TYPE_PANEL_TITLE = "SECURITY_REDACTION_POLICY_FUNCTION_TYPE_PANEL_TITLE"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_USER = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_SESSION_USER"; //$NON-NLS-1$
	public static final String SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_APEX_TYPE = "SECURITY_REDACTION_POLICY_EXPRESSION_BUILDER_APEX_TYPE"; //$NON-NLS-1$
	public static final String RedactionExceptionMessageOtherUserPermissionIssue = "RedactionExceptionMessageOtherUserPermissionIssue"; //$NON-NLS-1$
	public static final String RedactionExceptionMessageDatabaseNumberMin12c = "RedactionExceptionMessageDatabaseNumberMin12c"; //$NON-NLS-1$

	/**
	 * The bundle base name equals this class's fully qualified name and is passed unchanged to the
	 * superclass constructor.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.security.SecurityArb";
	/**
	 * Created eagerly during class initialization, after BUNDLE_NAME is set; every static accessor
	 * reads it, so it is the one piece of state shared by all callers.
	 */
	private static final SecurityArb INSTANCE = new SecurityArb();

	/**
	 * Private so that no code outside this class can create a second instance with other bundle
	 * settings.
	 */
	private SecurityArb() {
		// The loader passed is the one that loaded SecurityArb, paired with the fixed base name.
		super(BUNDLE_NAME, SecurityArb.class.getClassLoader());
	}

	/**
	 * Returns the bundle object held by the shared instance, for callers that need the raw
	 * ResourceBundle instead of single lookups.
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	/**
	 * Passes the key unchanged to getStringImpl; the result for a missing key is whatever that
	 * inherited method decides, as this method adds no handling of its own.
	 */
	public static String getString(String msgname) {
		return INSTANCE.getStringImpl(msgname);
	}

	/**
	 * Short alias that calls getString, so for every key both methods give the same result.
	 */
	public static String get(String msgname) {
		return getString(msgname);
	}

	/**
	 * Looks up an image by key through the inherited getImageImpl, with no caching or conversion
	 * added here.
	 */
	public static Image getImage(String msgname) {
		return INSTANCE.getImageImpl(msgname);
	}

	/**
	 * Forwards the key and its arguments as one array; a call with no arguments passes an empty
	 * array, not null, since the parameter is a varargs parameter.
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	/**
	 * Looks up a Swing icon by key through the inherited getIconImpl on the shared instance.
	 */
	public static Icon getIcon(String msgname) {
		return INSTANCE.getIconImpl(msgname);
	}

	/**
	 * Returns an Integer object, not a primitive, so callers must allow for whatever value
	 * getIntegerImpl returns for a key that has no number.
	 */
	public static Integer getInteger(String msgname) {
		return INSTANCE.getIntegerImpl(msgname);
	}

}
