/*
 * Holds the message keys and lookup methods for the APEX command's help and option text, backed by
 * a resource bundle named after this class. Each public constant is a key whose value is spelled
 * exactly like its own identifier. Every static method goes through one instance that is built
 * when the class is first initialized and handed to MessagesBase along with the bundle name and a
 * class loader. Callers never create Help. They pass one of these constants to getString, get,
 * format or getInteger, and the matching Impl method inherited from MessagesBase does the lookup.
 */
package oracle.dbtools.extension.apex.command;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class Help extends MessagesBase {

    /**
     * Keys are grouped by naming pattern rather than sorted. Since each value equals its
     * identifier, the entry in the bundle must use that same spelling. A new key needs both a
     * constant here and a bundle entry with the identical text. These are compile-time String
     * constants, so the compiler copies them into calling classes, and reading one does not on its
     * own trigger Help's static initialization.
     */
    public static final String EXITWHENDONE_SH = "EXITWHENDONE_SH"; //$NON-NLS-1$
    public static final String EXPSAVEDREPORTS_SH = "EXPSAVEDREPORTS_SH"; //$NON-NLS-1$
    public static final String EXPORT_FEEDBACK_EX = "EXPORT_FEEDBACK_EX"; //$NON-NLS-1$
    public static final String LOG_EX = "LOG_EX"; //$NON-NLS-1$
    public static final String EXPORT = "EXPORT"; //$NON-NLS-1$
    public static final String EXPORT_COMPONENTS_EX = "EXPORT_COMPONENTS_EX"; //$NON-NLS-1$
    public static final String PROXY_SH = "PROXY_SH"; //$NON-NLS-1$
    public static final String EXPORT_FEEDBACK = "EXPORT_FEEDBACK"; //$NON-NLS-1$
    public static final String EXPIRNOTIF_SH = "EXPIRNOTIF_SH";
    public static final String GENERATE_WS_ID_H = "GENERATE_WS_ID_H";
    public static final String CHANGESSINCE_SH = "CHANGESSINCE_SH";
    public static final String EXPORT_INSTANCE_EX = "EXPORT_INSTANCE_EX";
    public static final String BUILD_STATUS_SH = "BUILD_STATUS_SH"; //$NON-NLS-1$
    public static final String EXPORT_APPLICATION_EX = "EXPORT_APPLICATION_EX"; //$NON-NLS-1$
    public static final String GENERATE_EX = "GENERATE_EX";
    public static final String OVERRIDE_APP_ID_SH = "OVERRIDE_APP_ID_SH"; //$NON-NLS-1$
    public static final String EXPORT_ALL_WORKSPACES = "EXPORT_ALL_WORKSPACES"; //$NON-NLS-1$
    public static final String EXPSUPPORTINGOBJECTS_SH = "EXPSUPPORTINGOBJECTS_SH"; //$NON-NLS-1$
    public static final String FORCE_SH = "FORCE_SH"; //$NON-NLS-1$
    public static final String ALIAS_SH = "ALIAS_SH";
    public static final String EXPFILES_SH = "EXPFILES_SH"; //$NON-NLS-1$
    public static final String WORKSPACEID_SH = "WORKSPACEID_SH";
    public static final String APEX_EX = "APEX_EX"; //$NON-NLS-1$
    public static final String GENERATE_NAME_H = "GENERATE_NAME_H";
    public static final String APPLICATIONID_SH = "APPLICATIONID_SH"; //$NON-NLS-1$
    public static final String LOG = "LOG"; //$NON-NLS-1$
    public static final String IMPORT_EX = "IMPORT_EX"; //$NON-NLS-1$
    public static final String EXPORT_ALL_WORKSPACES_EX = "EXPORT_ALL_WORKSPACES_EX"; //$NON-NLS-1$
    public static final String EXPTEAMDEVDATA_SH = "EXPTEAMDEVDATA_SH"; //$NON-NLS-1$
    public static final String DEBUG_SH = "DEBUG_SH"; //$NON-NLS-1$
    public static final String EXPACLASSIGNMENTS_SH = "EXPACLASSIGNMENTS_SH"; //$NON-NLS-1$
    public static final String VALIDATE_EX = "VALIDATE_EX"; //$NON-NLS-1$
    public static final String EXPPUBREPORTS_SH = "EXPPUBREPORTS_SH"; //$NON-NLS-1$
    public static final String INSTANCE_SH = "INSTANCE_SH"; //$NON-NLS-1$
    public static final String LIST_API_SH = "LIST_API_SH";
    public static final String EXPFEEDBACK_SH = "EXPFEEDBACK_SH"; //$NON-NLS-1$
    public static final String AUDITTYPE_SH = "AUDITTYPE_SH"; //$NON-NLS-1$
    public static final String IMPORT_INPUT_H_SH = "IMPORT_INPUT_H_SH"; //$NON-NLS-1$
    public static final String EXPTYPE_APEXLANG_SH = "EXPTYPE_APEXLANG_SH"; //$NON-NLS-1$
    public static final String OFFSET_SH = "OFFSET_SH"; //$NON-NLS-1$
    public static final String APEX = "APEX"; //$NON-NLS-1$
    public static final String LIST = "LIST"; //$NON-NLS-1$
    public static final String INPUT_SH = "INPUT_SH"; //$NON-NLS-1$
    public static final String GENERATE_DIR_H = "GENERATE_DIR_H";
    public static final String EXPMINIMAL_SH = "EXPMINIMAL_SH"; //$NON-NLS-1$
    public static final String DEPLOYMENT_SH = "DEPLOYMENT_SH"; //$NON-NLS-1$
    public static final String CHANGESBY_SH = "CHANGESBY_SH";
    public static final String OLIST_SH = "OLIST_SH"; //$NON-NLS-1$
    public static final String EXPORT_STATIC_FILES_EX = "EXPORT_STATIC_FILES_EX"; //$NON-NLS-1$
    public static final String SCHEMA_SH = "SCHEMA_SH"; //$NON-NLS-1$
    public static final String EXPORT_APPLICATION = "EXPORT_APPLICATION"; //$NON-NLS-1$
    public static final String EXPORT_COMPONENTS = "EXPORT_COMPONENTS"; //$NON-NLS-1$
    public static final String EXPCOMPONENTS_SH = "EXPCOMPONENTS_SH"; //$NON-NLS-1$
    public static final String EXPRUNTIMEINSTANCES_SH = "EXPRUNTIMEINSTANCES_SH";
    public static final String LIST_EX = "LIST_EX"; //$NON-NLS-1$
    public static final String VALIDATE_WS_ID_H_SH = "VALIDATE_WS_ID_H_SH"; //$NON-NLS-1$
    public static final String OVERRIDE_APP_WORKSPACE_SH = "OVERRIDE_APP_WORKSPACE_SH"; //$NON-NLS-1$
    public static final String IMPORT = "IMPORT"; //$NON-NLS-1$
    public static final String DIR_SH = "DIR_SH"; //$NON-NLS-1$
    public static final String EXPWORKSPACE_SH = "EXPWORKSPACE_SH"; //$NON-NLS-1$
    public static final String EXPORT_STATIC_FILES = "EXPORT_STATIC_FILES"; //$NON-NLS-1$
    public static final String OVERWRITE_FILES_SH = "OVERWRITE_FILES_SH"; //$NON-NLS-1$
    public static final String GENERATE_SCHEMA_H = "GENERATE_SCHEMA_H"; //$NON-NLS-1$
    public static final String EXPORT_EX = "EXPORT_EX"; //$NON-NLS-1$
    public static final String ID_SH = "ID_SH"; //$NON-NLS-1$
    public static final String GENERATE_ID_H = "GENERATE_ID_H";
    public static final String DISABLE_EXP_COMMENTS_SH = "DISABLE_EXP_COMMENTS_SH"; //$NON-NLS-1$
    public static final String EXPORT_INSTANCE = "EXPORT_INSTANCE"; //$NON-NLS-1$
    public static final String FILES_SH = "FILES_SH"; //$NON-NLS-1$
    public static final String EXPORT_ALL_APPLICATIONS = "EXPORT_ALL_APPLICATIONS"; //$NON-NLS-1$
    public static final String EXPFEEDBACKSINCE_SH = "EXPFEEDBACKSINCE_SH"; //$NON-NLS-1$
    public static final String EXPORT_WORKSPACE_EX = "EXPORT_WORKSPACE_EX"; //$NON-NLS-1$
    public static final String SKIPEXPORTDATE_SH = "SKIPEXPORTDATE_SH";
    public static final String NAME_SH = "NAME_SH";
    public static final String VERSION_EX = "VERSION_EX"; //$NON-NLS-1$
    public static final String SPLIT_SH = "SPLIT_SH"; //$NON-NLS-1$
    public static final String WORKSPACE_SH = "WORKSPACE_SH"; //$NON-NLS-1$
    public static final String EXPTRANSLATIONS_SH = "EXPTRANSLATIONS_SH"; //$NON-NLS-1$
    public static final String OVERRIDE_APP_SCHEMA_SH = "OVERRIDE_APP_SCHEMA_SH"; //$NON-NLS-1$
    public static final String LIST_WOI_SH = "LIST_WOI_SH";
    public static final String EXPORIGINALIDS_SH = "EXPORIGINALIDS_SH";
    public static final String OVERRIDE_APP_ALIAS_SH = "OVERRIDE_APP_ALIAS_SH"; //$NON-NLS-1$
    public static final String IMPORT_WS_ID_H_SH = "IMPORT_WS_ID_H_SH"; //$NON-NLS-1$
    public static final String IMAGE_PREFIX_SH = "IMAGE_PREFIX_SH"; //$NON-NLS-1$
    public static final String EXPORT_WORKSPACE = "EXPORT_WORKSPACE"; //$NON-NLS-1$
    public static final String GENERATE_ALIAS_H = "GENERATE_ALIAS_H";
    public static final String VERSION = "VERSION"; //$NON-NLS-1$
    public static final String EXPNOSUBSCRIPTIONS_SH = "EXPNOSUBSCRIPTIONS_SH"; //$NON-NLS-1$
    public static final String VALIDATE = "VALIDATE";
    public static final String EXPCOMMENTS_SH = "EXPCOMMENTS_SH"; //$NON-NLS-1$
    public static final String EXPORT_ALL_APPLICATIONS_EX = "EXPORT_ALL_APPLICATIONS_EX"; //$NON-NLS-1$
    public static final String GENERATE = "GENERATE";
    public static final String DEPLOYMENTSYSTEM_SH = "DEPLOYMENTSYSTEM_SH"; //$NON-NLS-1$
    public static final String EXPTYPE_SH = "EXPTYPE_SH"; //$NON-NLS-1$

    /**
     * The base name is this class's own fully qualified name. As a ResourceBundle base name it
     * refers to a resource called Help inside this package's path, so the message file has to stay
     * next to this class. If the package or class is renamed, this string must change with it.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.apex.command.Help"; //$NON-NLS-1$
    /**
     * The instance is created eagerly when the class is initialized. That happens the first time a
     * static method such as getString is called, not when a key constant is read. After that,
     * every lookup shares this one object and whatever bundle state MessagesBase keeps in it.
     */
    private static final Help INSTANCE = new Help();

    /**
     * The constructor is private so that INSTANCE is the only object of this class, and every
     * static accessor depends on it.
     */
    private Help() {
        // The bundle is resolved through the loader that loaded Help itself, not through whatever
        // loader the caller has. This keeps the lookup tied to wherever this class was loaded
        // from.
        super(BUNDLE_NAME, Help.class.getClassLoader());
    }

    /**
     * Returns the bundle that the shared instance holds, for callers that need the whole
     * ResourceBundle instead of looking up a single key.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Looks up the text for one key through the shared instance. Pass one of the constants above
     * so the spelling matches the bundle entry.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Another name for getString that does the same lookup with the same key and gives the same
     * result.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * Passes the key and the argument array unchanged to formatImpl. Calling format with only a
     * key sends an empty array, not null.
     */
    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    /**
     * Returns the boxed Integer that getIntegerImpl produces for the key, so the entry's text must
     * be something that method can read as a number.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
