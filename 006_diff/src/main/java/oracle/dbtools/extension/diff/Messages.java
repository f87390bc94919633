/*
 * Gives the diff extension its localized text: string constants that name keys in a resource
 * bundle, and static helpers that forward to a single shared instance of this MessagesBase
 * subclass. Callers pass a key constant such as DIFF_ERROR_FAILED to getString, get or format, and
 * the shared instance turns it into text. The instance is built when the class initializes, so
 * callers make no setup call and need no call order.
 */
package oracle.dbtools.extension.diff;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class Messages extends MessagesBase {


    /**
     * Each constant's value is the bundle key itself, so a constant and its literal can be used
     * interchangeably. SQLclVersion_VERSION is the only field whose name differs from its value:
     * the dot in the key becomes an underscore in the field name.
     */
    public static final String SQLclVersion_VERSION                      = "SQLclVersion.VERSION";
    public static final String DIFF_INFO_GENERATE_ARTIFACT               = "DIFF_INFO_GENERATE_ARTIFACT";
    public static final String DIFF_ERROR_OUTDIR_NOT_WRITABLE            = "DIFF_ERROR_OUTDIR_NOT_WRITABLE";
    public static final String EXT_NAME                                  = "EXT_NAME";
    public static final String SCHEMA_DIFF_CONTEXT                       = "SCHEMA_DIFF_CONTEXT";
    public static final String DIFF_DEBUG_LOG_CLOSE_FAILED               = "DIFF_DEBUG_LOG_CLOSE_FAILED";
    public static final String EXT_DESC                                  = "EXT_DESC";
    public static final String DIFF_WARN_NO_ZIP                          = "DIFF_WARN_NO_ZIP";
    public static final String DIFF_INFO_LOADING_SETTINGS                = "DIFF_INFO_LOADING_SETTINGS";
    public static final String DIFF_INFO_EXPORT_START                    = "DIFF_INFO_EXPORT_START";
    public static final String DIFF_INFO_BRANCHES                        = "DIFF_INFO_BRANCHES";
    public static final String DIFF_SUCCESS_SUMMARY                      = "DIFF_SUCCESS_SUMMARY";
    public static final String DIFF_ERROR_FAILED                         = "DIFF_ERROR_FAILED";
    public static final String DIFF_INFO_CANCELED                        = "DIFF_INFO_CANCELED";
    public static final String DIFF_INFO_INIT_GIT                        = "DIFF_INFO_INIT_GIT";
    public static final String DIFF_INFO_EXPORT_TARGET                   = "DIFF_INFO_EXPORT_TARGET";
    public static final String DIFF_INFO_EXPORTS_PARALLEL                = "DIFF_INFO_EXPORTS_PARALLEL";
    public static final String DIFF_INFO_PREPARE_DIR                     = "DIFF_INFO_PREPARE_DIR";
    public static final String DIFF_INFO_CLEANUP                         = "DIFF_INFO_CLEANUP";
    public static final String DIFF_ERROR_NOT_GIT_REPO                   = "DIFF_ERROR_NOT_GIT_REPO";
    public static final String DIFF_INFO_STAGE_DONE                      = "DIFF_INFO_STAGE_DONE";
    public static final String DIFF_ERROR_COPY_FAILED                    = "DIFF_ERROR_COPY_FAILED";
    public static final String DIFF_PREFIX_WARN                          = "DIFF_PREFIX_WARN";
    public static final String DIFF_INFO_INIT_PROJECT                    = "DIFF_INFO_INIT_PROJECT";
    public static final String DIFF_ERROR_MISSING_PROJECT_CONFIG         = "DIFF_ERROR_MISSING_PROJECT_CONFIG";
    public static final String DIFF_INFO_USING_EXISTING_PROJECT          = "DIFF_INFO_USING_EXISTING_PROJECT";
    public static final String DIFF_DEBUG_RAW                            = "DIFF_DEBUG_RAW";
    public static final String DIFF_INFO_STAGE_START                     = "DIFF_INFO_STAGE_START";
    public static final String DIFF_DEBUG_PRINT_EXCEPTION_FAILED         = "DIFF_DEBUG_PRINT_EXCEPTION_FAILED";
    public static final String DIFF_INFO_GENERATE_DIFFS                  = "DIFF_INFO_GENERATE_DIFFS";
    public static final String DIFF_INFO_ARTIFACT_SAVED                  = "DIFF_INFO_ARTIFACT_SAVED";
    public static final String DIFF_INFO_SET_CONFIG                      = "DIFF_INFO_SET_CONFIG";
    public static final String DIFF_INFO_SYNC_PROJECT_CONFIG             = "DIFF_INFO_SYNC_PROJECT_CONFIG";
    public static final String DIFF_INFO_CONNECTING                      = "DIFF_INFO_CONNECTING";
    public static final String DIFF_DEBUG_COPY_FAILED                    = "DIFF_DEBUG_COPY_FAILED";
    public static final String DIFF_WARN_SET_GENERATED_FORMAT            = "DIFF_WARN_SET_GENERATED_FORMAT";
    public static final String DIFF_INFO_BASE_BRANCH                     = "DIFF_INFO_BASE_BRANCH";
    public static final String DIFF_PREFIX_DEBUG                         = "DIFF_PREFIX_DEBUG";
    public static final String DIFF_ERROR_NO_CURRENT_CONNECTION          = "DIFF_ERROR_NO_CURRENT_CONNECTION";
    public static final String DIFF_ERROR_COULD_NOT_CREATE_DIR           = "DIFF_ERROR_COULD_NOT_CREATE_DIR";
    public static final String DIFF_PREFIX_ERROR                         = "DIFF_PREFIX_ERROR";
    public static final String DIFF_INFO_GENERATE_ROLLBACK               = "DIFF_INFO_GENERATE_ROLLBACK";
    public static final String DIFF_INFO_STAGE_ON                        = "DIFF_INFO_STAGE_ON";
    public static final String DIFF_PREFIX_INFO                          = "DIFF_PREFIX_INFO";
    public static final String DIFF_INFO_EXPORT_DONE                     = "DIFF_INFO_EXPORT_DONE";
    public static final String DIFF_INFO_SAME_CONN                       = "DIFF_INFO_SAME_CONN";
    public static final String DIFF_INFO_EXPORT_SOURCE                   = "DIFF_INFO_EXPORT_SOURCE";
    public static final String DIFF_INFO_GENERATE_ROLLBACK_ARTIFACT      = "DIFF_INFO_GENERATE_ROLLBACK_ARTIFACT";
    public static final String DIFF_INFO_ARTIFACT_COPIED                 = "DIFF_INFO_ARTIFACT_COPIED";
    public static final String DIFF_ERROR_OUTDIR_NOT_DIRECTORY           = "DIFF_ERROR_OUTDIR_NOT_DIRECTORY";

    /**
     * The bundle's base name matches this class's fully qualified name, so the bundle sits in the
     * same package as Messages.
     */
    private static final String           BUNDLE_NAME = "oracle.dbtools.extension.diff.Messages";                                                                                                     //$NON-NLS-1$
    /**
     * The one shared instance that every static helper below delegates to. BUNDLE_NAME is a
     * compile-time constant, so its value is already set when this static initializer runs the
     * constructor.
     */
    private static final Messages         INSTANCE      = new Messages();

    /**
     * The constructor is private, so INSTANCE is the only object of this class. Passing this
     * class's own loader ties bundle lookup to the loader that loaded the extension, not to the
     * caller's.
     */
    private Messages() {
        super(BUNDLE_NAME, Messages.class.getClassLoader());
    }

    /**
     * @return the resource bundle
     */
    public static ResourceBundle getBundle() {
        // Exposes the bundle held by the shared instance for callers that need the raw
        // ResourceBundle rather than a single looked-up string.
        return INSTANCE.getResourceBundle();
    }

    /**
     * Gets a string for the given key from this resource bundle.
     * 
     * @param key the key for the desired string
     * @return the string value
     */
    public static String getString(String key) {
        // Looks up the text for the key through the shared instance. Any handling of a key with no
        // entry in the bundle happens inside getStringImpl, not here.
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Get a message for the given key from this resource bundle.
     * 
     * @param key the message key
     * @return the message value
     */
    public static String get(String key) {
        // Plain alias of getString, so both names give the same text for the same key.
        return getString(key);
    }

    /**
     * Formats a message with the given parameters.
     * 
     * @param key the message key
     * @param arguments the message arguments
     * @return the formatted message
     */
    public static String format(String key, Object... arguments) {
        // Fills the placeholders in the key's bundle text from arguments, in the order given. For
        // a key such as DIFF_DEBUG_LOG_CLOSE_FAILED, the caller would pass the error message as
        // the single argument. The formatting itself is left to formatImpl.
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Gets an integer value associated with the given key.
     * 
     * @param key the key for the string which should contain an integer value
     * @return the parsed value
     */
    public static Integer getInteger(String key) {
        // Reads the key's text as an integer through getIntegerImpl and returns it boxed. What
        // comes back when the text is not a number is decided by that method.
        return INSTANCE.getIntegerImpl(key);
    }
}
