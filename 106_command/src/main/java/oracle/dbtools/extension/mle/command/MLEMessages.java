package oracle.dbtools.extension.mle.command;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message keys for this extension and static access to its resource bundle through a single shared
 * instance.
 */
public class MLEMessages extends MessagesBase {

    
    public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
    
    public static final String EXTENSION_NAME = "EXTENSION_NAME";
    
    public static final String MOD_NOT_ALTERED = "MOD_NOT_ALTERED";
    
    public static final String MOD_CREATED = "MOD_CREATED";
    
    public static final String INVALID_META = "INVALID_META";
    
    public static final String ROLLUP_FAILED = "ROLLUP_FAILED";
    
    public static final String MOD_WARNINGS = "MOD_WARNINGS";
    
    public static final String MOD_ALTERED = "MOD_ALTERED";
    
    public static final String META_REQ_ERR = "META_REQ_ERR";
    
    public static final String BUNDLER_OPTS = "BUNDLER_OPTS";
    
    public static final String MLE_EXT_VER = "MLE_EXT_VER";
    
    public static final String NO_BUNDLER = "NO_BUNDLER";
    
    public static final String USE_VERBOSE = "USE_VERBOSE";
    
    public static final String EXTENSION_DESC = "EXTENSION_DESC";
    
    public static final String MOD_FILE_EMPTY = "MOD_FILE_EMPTY";
    
    public static final String META_EXCL_ERR = "META_EXCL_ERR";
    
    public static final String MOD_FILE_READ = "MOD_FILE_READ";
    
    public static final String NO_ERR_PRIV = "NO_ERR_PRIV";
    
    public static final String NO_MLE_SUPPORT = "NO_MLE_SUPPORT";
    
    public static final String MOD_NOT_CREATED = "MOD_NOT_CREATED";

    private static final String BUNDLE_NAME = "oracle.dbtools.extension.mle.command.MLEMessages";
    /**
     * Created eagerly, so the bundle loads when the class is first used.
     */
    private static final MLEMessages INSTANCE = new MLEMessages();

    private MLEMessages() {
        super(BUNDLE_NAME, MLEMessages.class.getClassLoader());
    }

    /**
     * Get the resource bundle for this messages class.
     *
     * @return the resource bundle
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Get a string, can be overridden by implementation
     *
     * @param key the resource key
     * @return the string
     */
    public static String getString(final String key) {
        return INSTANCE.getStringImpl(key);
    }
    
    /**
     * Get a string, can be overridden by implementation
     *
     * @param key the resource key
     * @return the string
     */
    public static String get(final String key) {
        return getString(key);
    }

    /**
     * Get an image.
     *
     * @param key the resource key
     * @return the image
     */
    public static Image getImage(final String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * Get a formatted string, can be overridden by implementation
     *
     * @param key       the resource key
     * @param arguments the arguments
     * @return the formatted string
     */
    public static String format(final String key,
                                final Object...arguments) {
        // Arguments fill the numbered placeholders in the keyed message pattern.
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Get an icon.
     *
     * @param key the resource key
     * @return the icon
     */
    public static Icon getIcon(final String key) {
        return INSTANCE.getIconImpl(key);
    }

    /**
     * Get an integer.
     *
     * @param key the resource key
     * @return the number
     */
    public static Integer getInteger(final String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
