/*
 * Provides static, singleton access to this package's localized resource bundle: text strings,
 * formatted messages, images, icons and integers, each looked up by one of the key constants
 * below. Each static accessor forwards to a matching instance method of the inherited MessagesBase
 * machinery, called on the single private instance created when the class initializes. Callers
 * never build an instance. They pass a key constant, for example
 * AutoRestArb.getString(AutoRestArb.WIZ_TITLE), and get back the bundle entry stored under that
 * key.
 */
package oracle.dbtools.autorest;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class AutoRestArb extends MessagesBase {
    /**
     * Each key constant's value is spelled exactly like its name, so a bundle entry must use that
     * same text as its key. Because these are compile-time constants, javac copies their values
     * into the classes that use them, so renaming a value means recompiling those callers as well
     * as editing the bundle.
     */
    public static final String PANEL_OBJECT_DETAILS_COMMIT = "PANEL_OBJECT_DETAILS_COMMIT";
    public static final String PANEL_OBJECT_SUMMARY_TREE_USE_SCHEMA_DEFAULT = "PANEL_OBJECT_SUMMARY_TREE_USE_SCHEMA_DEFAULT";
    public static final String PANEL_OBJECT_MEMBERS_SELECT_ALL_VISIBLE = "PANEL_OBJECT_MEMBERS_SELECT_ALL_VISIBLE";
    public static final String PANEL_SCHEMA_OBJECTS_HEADER_OBJECT = "PANEL_SCHEMA_OBJECTS_HEADER_OBJECT";
    public static final String WIZ_STEP_SUMMARY = "WIZ_STEP_SUMMARY";
    public static final String PANEL_SCHEMA_SUMMARY_UNSUPPORTED_MEMBER_NAME = "PANEL_SCHEMA_SUMMARY_UNSUPPORTED_MEMBER_NAME";
    public static final String PANEL_SCHEMA_OPERATIONS_HEADER_OPERATION = "PANEL_SCHEMA_OPERATIONS_HEADER_OPERATION";
    public static final String WIZ_SUMMARY_ROOT = "WIZ_SUMMARY_ROOT";
    public static final String PANEL_OBJECT_DETAILS_AUTHORISATION_REQUIRED = "PANEL_OBJECT_DETAILS_AUTHORISATION_REQUIRED";
    public static final String PANEL_SCHEMA_OBJECTS_HEADER_REQ_AUTH = "PANEL_SCHEMA_OBJECTS_HEADER_REQ_AUTH";
    public static final String VALUE_REQUIRED = "VALUE_REQUIRED";
    public static final String PANEL_SCHEMA_OBJECTS_DISABLE_ALL = "PANEL_SCHEMA_OBJECTS_DISABLE_ALL";
    public static final String PANEL_OBJECT_SUMMARY_TREE_ROOT_TITLE = "PANEL_OBJECT_SUMMARY_TREE_ROOT_TITLE";
    public static final String PANEL_SCHEMA_OBJECTS_HEADER_ENABLED = "PANEL_SCHEMA_OBJECTS_HEADER_ENABLED";
    public static final String PANEL_SCHEMA_OBJECTS_HEADER_ALIAS = "PANEL_SCHEMA_OBJECTS_HEADER_ALIAS";
    public static final String PANEL_OPERATIONS_QUERY_OBJECT_DATA = "PANEL_OPERATIONS_QUERY_OBJECT_DATA";
    public static final String WIZ_STEP_REST_MODULE = "WIZ_STEP_REST_MODULE";
    public static final String WIZ_OBJECT_STEP_REST_OPERATIONS = "WIZ_OBJECT_STEP_REST_OPERATIONS";
    public static final String PANEL_OBJECT_SUMMARY_TREE_DETAILS_COMMIT = "PANEL_OBJECT_SUMMARY_TREE_DETAILS_COMMIT";
    public static final String PANEL_REQUIRED_ROLE_NAME = "PANEL_REQUIRED_ROLE_NAME";
    public static final String PANEL_SCHEMA_OPERATIONS_HEADER_ALLOWED = "PANEL_SCHEMA_OPERATIONS_HEADER_ALLOWED";
    public static final String COMMIT_LABEL = "COMMIT_LABEL";
    public static final String WIZ_SCHEMA_STEP_REST_DETAILS = "WIZ_SCHEMA_STEP_REST_DETAILS";
    public static final String PANEL_OBJECT_SUMMARY_TREE_DETAILS_ALIAS = "PANEL_OBJECT_SUMMARY_TREE_DETAILS_ALIAS";
    public static final String PANEL_OBJECT_OPERATIONS_HEADER_OPERATION = "PANEL_OBJECT_OPERATIONS_HEADER_OPERATION";
    public static final String PANEL_SCHEMA_SUMMARY_TREE_OPERATIONS_TITLE = "PANEL_SCHEMA_SUMMARY_TREE_OPERATIONS_TITLE";
    public static final String WIZ_MIME_TYPE = "WIZ_MIME_TYPE";
    public static final String WIZ_OBJECT_STEP_SUMMARY = "WIZ_OBJECT_STEP_SUMMARY";
    public static final String INVALID_ALIAS = "INVALID_ALIAS";
    public static final String SCHEMA_REST_DROP_NAME_LABEL = "SCHEMA_REST_DROP_NAME_LABEL";
    public static final String WIZ_SCHEMA_STEP_REST_OBJECTS = "WIZ_SCHEMA_STEP_REST_OBJECTS";
    public static final String PANEL_OBJECT_SUMMARY_TREE_MEMBERS_TITLE = "PANEL_OBJECT_SUMMARY_TREE_MEMBERS_TITLE";
    public static final String PANEL_OBJECT_SUMMARY_TREE_DETAILS_READONLY  = "PANEL_OBJECT_SUMMARY_TREE_DETAILS_READONLY";
    public static final String WIZ_STEP_REST_HANDLER = "WIZ_STEP_REST_HANDLER";
    public static final String PANEL_OBJECT_DETAILS_OBJECT_ALIAS = "PANEL_OBJECT_DETAILS_OBJECT_ALIAS";
    public static final String PANEL_OBJECT_DETAILS_INVALID_MEMBERS = "PANEL_OBJECT_DETAILS_INVALID_MEMBERS";
    public static final String WIZ_SCHEMA_STEP_REST_OPERATIONS = "WIZ_SCHEMA_STEP_REST_OPERATIONS";
    public static final String WIZ_LOGO_IMAGE = "WIZ_LOGO_IMAGE";
    public static final String DUPLICATE_ALIAS_TITLE = "DUPLICATE_ALIAS_TITLE";
    public static final String PANEL_SCHEMA_SUMMARY_TREE_AUTHORISATION_REQUIRED = "PANEL_SCHEMA_SUMMARY_TREE_AUTHORISATION_REQUIRED";
    public static final String PANEL_SCHEMA_SUMMARY_TREE_OBJECTS_TITLE = "PANEL_SCHEMA_SUMMARY_TREE_OBJECTS_TITLE";
    public static final String SCHEMA_REST_DROP_LABEL = "SCHEMA_REST_DROP_LABEL";
    public static final String PANEL_SCHEMA_DETAILS_ENABLE_SCHEMA = "PANEL_SCHEMA_DETAILS_ENABLE_SCHEMA";
    public static final String PANEL_SCHEMA_OBJECTS_REQ_AUTH_NONE = "PANEL_SCHEMA_OBJECTS_REQ_AUTH_NONE";
    public static final String WIZ_TITLE = "WIZ_TITLE";
    public static final String PANEL_SCHEMA_DETAILS_AUTHORISATION_REQUIRED = "PANEL_SCHEMA_DETAILS_AUTHORISATION_REQUIRED";
    public static final String PANEL_OPERATIONS_INSERT_OBJECT_ROW = "PANEL_OPERATIONS_INSERT_OBJECT_ROW";
    public static final String WIZ_SCHEMA_STEP_SUMMARY = "WIZ_SCHEMA_STEP_SUMMARY";
    public static final String PANEL_SCHEMA_SUMMARY_TREE_ROOT_TITLE = "PANEL_SCHEMA_SUMMARY_TREE_ROOT_TITLE";
    public static final String PANEL_OBJECT_MEMBERS_HEADER_VISIBLE = "PANEL_OBJECT_MEMBERS_HEADER_VISIBLE";
    public static final String PANEL_OPERATIONS_BULK_UPDATE_ROWS = "PANEL_OPERATIONS_BULK_UPDATE_ROWS";
    public static final String INVALID_ALIAS_TITLE = "INVALID_ALIAS_TITLE";
    public static final String PANEL_OPERATIONS_UPDATE_OBJECT_ROW = "PANEL_OPERATIONS_UPDATE_OBJECT_ROW";
    public static final String PANEL_OBJECT_DETAILS_READ_ONLY = "PANEL_OBJECT_DETAILS_READ_ONLY";
    public static final String PANEL_OBJECT_OPERATIONS_HEADER_ALLOWED = "PANEL_OBJECT_OPERATIONS_HEADER_ALLOWED";
    public static final String SCHEMA_REST_DROP_ACTION = "SCHEMA_REST_DROP_ACTION";
    public static final String PANEL_OBJECT_SUMMARY_TREE_OPERATIONS_TITLE = "PANEL_OBJECT_SUMMARY_TREE_OPERATIONS_TITLE";
    public static final String PANEL_OBJECT_SUMMARY_TREE_DETAILS_ENABLED = "PANEL_OBJECT_SUMMARY_TREE_DETAILS_ENABLED";
    public static final String PANEL_OBJECT_MEMBERS_DESELECT_ALL_VISIBLE = "PANEL_OBJECT_MEMBERS_DESELECT_ALL_VISIBLE";
    public static final String PANEL_OBJECT_SUMMARY_TAB_SUMMARY_TITLE = "PANEL_OBJECT_SUMMARY_TAB_SUMMARY_TITLE";
    public static final String PANEL_SCHEMA_OBJECTS_ENABLE_ALL = "PANEL_SCHEMA_OBJECTS_ENABLE_ALL";
    public static final String PANEL_SCHEMA_SUMMARY_TREE_DETAILS_ALIAS = "PANEL_SCHEMA_SUMMARY_TREE_DETAILS_ALIAS";
    public static final String PANEL_OBJECT_SUMMARY_TREE_AUTHORISATION_REQUIRED = "PANEL_OBJECT_SUMMARY_TREE_AUTHORISATION_REQUIRED";
    public static final String PANEL_OBJECT_SUMMARY_TREE_DETAILS_TYPE_PATH = "PANEL_OBJECT_SUMMARY_TREE_DETAILS_TYPE_PATH";
    public static final String PANEL_SCHEMA_DETAILS_SCHEMA_ALIAS = "PANEL_SCHEMA_DETAILS_SCHEMA_ALIAS";
    public static final String PANEL_SCHEMA_SUMMARY_TREE_DETAILS_COMMIT = "PANEL_SCHEMA_SUMMARY_TREE_DETAILS_COMMIT";
    public static final String PANEL_SCHEMA_SUMMARY_TREE_DETAILS_ENABLED = "PANEL_SCHEMA_SUMMARY_TREE_DETAILS_ENABLED";
    public static final String PANEL_OPERATIONS_USE_SCHEMA_DEFAULT = "PANEL_OPERATIONS_USE_SCHEMA_DEFAULT";
    public static final String PANEL_OBJECT_SUMMARY_TAB_CODE_TITLE = "PANEL_OBJECT_SUMMARY_TAB_CODE_TITLE";
    public static final String WIZ_OBJECT_STEP_REST_DETAILS = "WIZ_OBJECT_STEP_REST_DETAILS";
    public static final String PANEL_OBJECT_DETAILS_ENABLE_OBJECT = "PANEL_OBJECT_DETAILS_ENABLE_OBJECT";
    public static final String LABEL_MODULE_NAME = "LABEL_MODULE_NAME";
    public static final String PANEL_SCHEMA_DETAILS_COMMIT = "PANEL_SCHEMA_DETAILS_COMMIT";
    public static final String WIZ_STEP_REST_TEMPLATE = "WIZ_STEP_REST_TEMPLATE";
    public static final String PANEL_OBJECT_MEMBERS_HEADER_MEMBER = "PANEL_OBJECT_MEMBERS_HEADER_MEMBER";
    public static final String DUPLICATE_ALIAS = "DUPLICATE_ALIAS";
    public static final String PANEL_OPERATIONS_DELETE_OBJECT_ROW = "PANEL_OPERATIONS_DELETE_OBJECT_ROW";
    public static final String WIZ_ORIGINS_NONE = "WIZ_ORIGINS_NONE";
    public static final String WIZ_OBJECT_STEP_REST_MEMBERS = "WIZ_OBJECT_STEP_REST_MEMBERS";
    public static final String PANEL_SCHEMA_OBJECTS_HEADER_TYPE_PATH = "PANEL_SCHEMA_OBJECTS_HEADER_TYPE_PATH";
    public static final String PANEL_OBJECT_SUMMARY_UNSUPPORTED_MEMBER_NAME = "PANEL_OBJECT_SUMMARY_UNSUPPORTED_MEMBER_NAME";
    public static final String WIZ_ORIGIN = "WIZ_ORIGIN";
    public static final String PANEL_OBJECT_DETAILS_TYPE_PATH = "PANEL_OBJECT_DETAILS_TYPE_PATH";
    public static final String PANEL_SCHEMA_OBJECTS_REQ_AUTH_ALL = "PANEL_SCHEMA_OBJECTS_REQ_AUTH_ALL";
    /**
     * The constants are in no particular order, so a new key can go anywhere in this block, but
     * its value must still match an entry in the bundle.
     */
    public static final String PANEL_OPERATIONS_GET_SCHEMA_METADATA = "PANEL_OPERATIONS_GET_SCHEMA_METADATA";

    

    /**
     * The bundle base name is the fully qualified name of this class. The resource files must
     * therefore sit in this package and carry this base name.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.autorest.AutoRestArb";

    

    // Private as this is a singleton class
    private AutoRestArb() {
        // The bundle is located with this class's own class loader, so the resources are found
        // next to this class rather than through whichever loader the caller uses.
        super(BUNDLE_NAME, AutoRestArb.class.getClassLoader());
    }

    /**
     * Returns the underlying ResourceBundle itself, for code that needs the standard Java API,
     * such as enumerating keys, instead of the typed helpers below.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Any call to this or another static accessor first triggers class initialization, which
     * creates INSTANCE before the method body runs. The lookup itself is done by the inherited
     * getStringImpl.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
    /**
     * Shorter alias that gives exactly the same result as getString, because it simply forwards to
     * it.
     */
    public static String get(String key) {
        return getString (key);
    }

    /**
     * Looks up the entry under the key, for example WIZ_LOGO_IMAGE, and returns it as an AWT Image
     * through the inherited getImageImpl.
     */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }
    

    /**
     * The args array is passed on unchanged to formatImpl, which fills the placeholders in the
     * pattern stored under the key. A call with no arguments passes an empty array, not null.
     */
    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    /**
     * Swing counterpart of getImage: it returns the entry under the key as an Icon, ready to be
     * set on labels and buttons.
     */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    /**
     * The return type is the boxed Integer rather than int, so the result comes straight from
     * getIntegerImpl without being unboxed here.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

    /**
     * The single instance, created during static initialization, which the JVM runs once per class
     * loader. All accessors above read it, and since the constructor is private, no other instance
     * can exist. It is declared after the string constants, but those are compile-time constants,
     * so BUNDLE_NAME already holds its value when this constructor call runs.
     */
    private static final AutoRestArb INSTANCE = new AutoRestArb();
}
