/*
 * Serves localized strings, formatted messages, images, icons and integers for the datatools code
 * through static methods, each of which forwards to one shared instance that uses the lookup
 * methods inherited from MessagesBase. The string constants are lookup keys whose values equal
 * their own names, so a caller passes, for example, DataToolsResources.CRLF to getString.
 */
package oracle.dbtools.datatools;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class DataToolsResources extends MessagesBase {

    /**
     * Line-terminator, whitespace and layout keys; each value spells the constant's name exactly,
     * so renaming a constant's value also changes which bundle entry it reaches.
     */
    public static final String CR = "CR";
    public static final String TAB = "TAB";
	public static final String DEFAULT_EXPORT_NAME =  "DEFAULT_EXPORT_NAME";
	public static final String PLATFORM_DEFAULT =  "PLATFORM_DEFAULT";
	public static final String LF =  "LF";
	public static final String NONE =  "NONE";
	public static final String SPACE =  "SPACE";
	public static final String TERM_OTHER =  "TERM_OTHER";
	public static final String STANDARD =  "STANDARD";
	public static final String IMPORT_FILE =  "IMPORT_FILE";
	public static final String BEFORE =  "BEFORE";
	public static final String FILE_FORMAT_DEFAULT =  "FILE_FORMAT_DEFAULT";
	public static final String CRLF =  "CRLF";
	public static final String ENV_DEFAULT =  "ENV_DEFAULT";
	public static final String AFTER =  "AFTER";
	public static final String HEADER =  "HEADER";
	public static final String DEFAULT =  "DEFAULT";
	public static final String WHITESPACE =  "WHITESPACE";

    private static final String BUNDLE_NAME = "oracle.dbtools.datatools.DataToolsResources";
    /**
     * Created eagerly when the class initializes; the private constructor keeps it the only
     * instance, and every static accessor below goes through it.
     */
    private static final DataToolsResources INSTANCE = new DataToolsResources();



    private DataToolsResources() {
        super(BUNDLE_NAME, DataToolsResources.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    static public String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Alias for getString, so both return the same text for a key.
     */
    static public String get(String key) {
        return getString(key);
    }

    static public Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    static public String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

	static public Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}
	
	static public Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}

}
