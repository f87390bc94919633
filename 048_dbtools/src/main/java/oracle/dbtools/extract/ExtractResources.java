/*
 * Gives static access to the text, image, icon and integer resources of the extract tool. The key
 * constants are passed to these lookups. One private instance bound to the bundle named after this
 * class does the work. Each static accessor forwards to an inherited MessagesBase method on that
 * instance, so lookups need no setup and share one loaded bundle. The value of each key constant
 * is the string used as the bundle key, which lets callers avoid typing literal keys.
 */
package oracle.dbtools.extract;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Subclasses MessagesBase only to bind it to this bundle and class loader. All public behaviour is
 * the static forwarding methods below.
 */
public class ExtractResources extends MessagesBase
{
	/**
	 * Apart from the double-dash entry, each constant's value is spelled exactly like its
	 * identifier, so a key found in the bundle file maps straight to a constant here. When adding
	 * a key, keep the value equal to the bundle entry or the lookup will not find it.
	 */
	static public final String BEFORE_CREATE_TIP                      = "BEFORE_CREATE_TIP";
	static public final String SAVE_QUERY                             = "SAVE_QUERY";
	static public final String DATA_OPTIONS                           = "DATA_OPTIONS";
	static public final String SEPARATE_DATA_FILE                     = "SEPARATE_DATA_FILE";
	static public final String DELIMITER                              = "DELIMITER";
	static public final String EO_TITLE_COLUMNS                       = "EO_TITLE_COLUMNS";
	static public final String AFTER_CREATE                           = "AFTER_CREATE";
	static public final String BEFORE_LOAD_TIP                        = "BEFORE_LOAD_TIP";
	/**
	 * Keys appear in no grouped order. Related names such as the TYPE_*_NAME, EO_* and
	 * DEPLOY_EXIT_* families are scattered, so search by name rather than by position.
	 */
	static public final String EXISTS_PROGRESS                        = "EXISTS_PROGRESS";
	static public final String EO_COLUMNS_TIP                         = "EO_COLUMNS_TIP";
	static public final String BEFORE_CREATE_SCRIPT                   = "BEFORE_CREATE_SCRIPT";
	static public final String EO_URL                                 = "EO_URL";
	static public final String CONNECTION_ICON                        = "CONNECTION_ICON";
	static public final String BEFORE_LOAD                            = "BEFORE_LOAD";
	static public final String EO_PRED_OBJ_WHERE                      = "EO_PRED_OBJ_WHERE";
	static public final String TYPE_POST_SCRIPT_NAME                  = "TYPE_POST_SCRIPT_NAME";
	static public final String DATA_OBJECTS                           = "DATA_OBJECTS";
	static public final String EXPANDING_PROGRESS                     = "EXPANDING_PROGRESS";
	static public final String RECONCILE_PROGRESS                     = "RECONCILE_PROGRESS";
	static public final String TYPE_CREATE_NAME                       = "TYPE_CREATE_NAME";
	/**
	 * The DEPLOY_EXIT_* keys (warning, severe, error, success) are four separate entries. Each
	 * must exist in the bundle on its own.
	 */
	static public final String DEPLOY_EXIT_WARNING                    = "DEPLOY_EXIT_WARNING";
	static public final String ENCLOSURE_RIGHT                        = "ENCLOSURE_RIGHT";
	static public final String FOR_ALL_FOLDER                         = "FOR_ALL_FOLDER";
	static public final String EXTRACT_TOOL                           = "EXTRACT_TOOL";
	static public final String TYPE_DATA_NAME                         = "TYPE_DATA_NAME";
	static public final String OPERATION_BUILD                        = "OPERATION_BUILD";
	static public final String LOCK_CONN_ERR                          = "LOCK_CONN_ERR";
	static public final String WHERE_ERROR_TITLE                      = "WHERE_ERROR_TITLE";
	static public final String ALL                                    = "ALL";
	static public final String EO_PRED_GO                             = "EO_PRED_GO";
	static public final String HEADER                                 = "HEADER";
	static public final String TYPE_PRE_SCRIPT_NAME                   = "TYPE_PRE_SCRIPT_NAME";
	static public final String DEPLOY_EXIT_SEVERE                     = "DEPLOY_EXIT_SEVERE";
	static public final String ERROR                                  = "ERROR";
	static public final String FINAL                                  = "FINAL";
	static public final String INITIAL                                = "INITIAL";
	static public final String AFTER_LOAD_SCRIPT                      = "AFTER_LOAD_SCRIPT";
	static public final String TYPE_ENABLE_CONSTRAINTS_NAME           = "TYPE_ENABLE_CONSTRAINTS_NAME";
	static public final String FOLDER                                 = "FOLDER";
	static public final String TYPE_DROP_NAME                         = "TYPE_DROP_NAME";
	static public final String QUERY_NAME                             = "QUERY_NAME";
	static public final String TYPE_SPATIAL_META_ALL_NAME             = "TYPE_SPATIAL_META_ALL_NAME";
	static public final String LOG_FILE_CREATION_ERROR                = "LOG_FILE_CREATION_ERROR";
	static public final String EO_WHERE_TIP                           = "EO_WHERE_TIP";
	static public final String EO_DEFAULT_EXPORT_NAME                 = "EO_DEFAULT_EXPORT_NAME";
	static public final String INITIAL_SCRIPT                         = "INITIAL_SCRIPT";
	static public final String WORKSHEET_NAME                         = "WORKSHEET_NAME";
	static public final String FINAL_TIP                              = "FINAL_TIP";
	static public final String EXTRACT_MESSAGE_TITLE                  = "EXTRACT_MESSAGE_TITLE";
	static public final String TYPE_CREATE_POST_DATA_NAME             = "TYPE_CREATE_POST_DATA_NAME";
	static public final String SOURCE                                 = "SOURCE";
	static public final String RECORD_TERMINATOR                      = "RECORD_TERMINATOR";
	static public final String TYPE_SPATIAL_META_NEW_NAME             = "TYPE_SPATIAL_META_NEW_NAME";
	/**
	 * This is the only key whose value differs from its identifier, because "--" is not a legal
	 * Java identifier. Use the constant as it stands when looking up that entry.
	 */
	static public final String __                                     = "--";
	static public final String TYPE_OBJECT_SCRIPT_NAME                = "TYPE_OBJECT_SCRIPT_NAME";
	static public final String ENCLOSURES                             = "ENCLOSURES";
	static public final String SCRIPT_FILE                            = "SCRIPT_FILE";
	static public final String FINAL_SCRIPT                           = "FINAL_SCRIPT";
	static public final String FOR                                    = "FOR";
	static public final String BEFORE_LOAD_SCRIPT                     = "BEFORE_LOAD_SCRIPT";
	static public final String EO_COLUMNS                             = "EO_COLUMNS";
	static public final String EXTRACT_MESSAGE_PAGE                   = "EXTRACT_MESSAGE_PAGE";
	static public final String OPERATION_DDL                          = "OPERATION_DDL";
	static public final String TYPE_CREATE_PRE_DATA_NAME              = "TYPE_CREATE_PRE_DATA_NAME";
	static public final String AFTER_LOAD                             = "AFTER_LOAD";
	static public final String EO_WHERE                               = "EO_WHERE";
	static public final String ENCLOSURE_LEFT                         = "ENCLOSURE_LEFT";
	static public final String DDL_OBJECTS                            = "DDL_OBJECTS";
	static public final String FOR_FOLDER                             = "FOR_FOLDER";
	static public final String AFTER_CREATE_SCRIPT                    = "AFTER_CREATE_SCRIPT";
	static public final String BEFORE_CREATE                          = "BEFORE_CREATE";
	static public final String EO_PRED_AND                            = "EO_PRED_AND";
	static public final String DEST                                   = "DEST";
	static public final String BAD_FILE_PREVIEW                       = "BAD_FILE_PREVIEW";
	static public final String OPERATION_DATA                         = "OPERATION_DATA";
	static public final String EXCEPTION_CHECK_LOG                    = "EXCEPTION_CHECK_LOG";
	static public final String DEPLOY_EXIT_ERROR                      = "DEPLOY_EXIT_ERROR";
	static public final String EO_URL_TIP                             = "EO_URL_TIP";
	static public final String EO_PRED_GLOBAL_WHERE                   = "EO_PRED_GLOBAL_WHERE";
	static public final String VERSION_TIP                            = "VERSION_TIP";
	static public final String EO_PRED_SAMPLE                         = "EO_PRED_SAMPLE";
	static public final String EXTRACT_MESSAGE_TOOLTIP                = "EXTRACT_MESSAGE_TOOLTIP";
	static public final String EO_ALL_OBJS                            = "EO_ALL_OBJS";
	static public final String DEPLOY_EXIT_SUCCESS                    = "DEPLOY_EXIT_SUCCESS";
	static public final String EO_TITLE_SCRIPTS                       = "EO_TITLE_SCRIPTS";
	static public final String FORMAT                                 = "FORMAT";
	static public final String TYPE_DISABLE_CONSTRAINTS_NAME          = "TYPE_DISABLE_CONSTRAINTS_NAME";
	static public final String EXCEPTION                              = "EXCEPTION";
	static public final String INITIAL_TIP                            = "INITIAL_TIP";
	static public final String CONNECTIONS                            = "CONNECTIONS";
	static public final String NO_COL_ERROR                           = "NO_COL_ERROR";
	static public final String EXTRACT_DATA_PROCESS                   = "EXTRACT_DATA_PROCESS";
	static public final String AFTER_CREATE_TIP                       = "AFTER_CREATE_TIP";
	static public final String AFTER_LOAD_TIP                         = "AFTER_LOAD_TIP";
	static public final String TYPE_OBJECT_NAME                       = "TYPE_OBJECT_NAME";
	static public final String EO_TITLE_WHERE                         = "EO_TITLE_WHERE";
	static public final String TYPE_TRUNCATE_NAME                     = "TYPE_TRUNCATE_NAME";
	static public final String TYPE_SPATIAL_META_NEW_CONS_NAME        = "TYPE_SPATIAL_META_NEW_CONS_NAME";
	static public final String TYPE_SPATIAL_META_ALL_CONS_NAME        = "TYPE_SPATIAL_META_ALL_CONS_NAME";

	/**
	 * Matches this class's fully qualified name, so the bundle files are expected beside it in the
	 * same package path.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.extract.ExtractResources"; //$NON-NLS-1$
	/**
	 * Created eagerly when the class is initialized, so the first static call already has its
	 * bundle holder ready. Every accessor below goes through this single object.
	 */
	private static final ExtractResources INSTANCE = new ExtractResources();

	/**
	 * Private, so INSTANCE is the only object of this type. Passing this class's own loader makes
	 * the bundle resolve from wherever this class was loaded, not from the caller's context
	 * loader.
	 */
	private ExtractResources() {
		super(BUNDLE_NAME, ExtractResources.class.getClassLoader());
	}

	/**
	 * Exposes the underlying ResourceBundle for callers that need to enumerate keys or pass the
	 * bundle on, rather than fetch single values.
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	/**
	 * Forwards the key unchanged to the inherited getStringImpl. What comes back for a key missing
	 * from the bundle is decided there, not here.
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Short alias that simply calls getString, so both names always return the same result for the
	 * same key.
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * Forwards to the inherited image lookup. The key names a bundle entry, and how that entry
	 * becomes an Image is left to MessagesBase.
	 */
	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * Takes the arguments as varargs and hands them with the key to formatImpl, which fills them
	 * into the pattern stored under the key. For example, a pattern with one placeholder would be
	 * called as format(key, value).
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	public static Icon getIcon(String key)
	{
		// Same forwarding pattern as getImage, but returns a Swing Icon built by the inherited
		// getIconImpl.
		return INSTANCE.getIconImpl(key);
	}
	
	/**
	 * Returns a boxed Integer from the inherited integer lookup, so callers should allow for a
	 * null result rather than unboxing straight into an int.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
