/*
 * Gives static access to the MLE extension's localized strings through one private instance. That
 * instance is backed by the resource bundle named in BUNDLE_NAME and loaded with this class's
 * class loader. Each static method forwards to the matching MessagesBase implementation method.
 * The string constants are bundle keys: get and getString return plain text, and format fills a
 * keyed pattern with arguments.
 */
package oracle.dbtools.extension.mle.command;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class MLEMessages extends MessagesBase {

    public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
    public static final String EXTENSION_NAME = "EXTENSION_NAME";
    public static final String MOD_NOT_ALTERED = "MOD_NOT_ALTERED";
    public static final String MOD_CREATED = "MOD_CREATED";
    public static final String INVALID_META = "INVALID_META";
    public static final String MOD_WARNINGS = "MOD_WARNINGS";
    public static final String MOD_ALTERED = "MOD_ALTERED";
    public static final String META_REQ_ERR = "META_REQ_ERR";
    public static final String EXTENSION_DESC = "EXTENSION_DESC";
    public static final String MOD_FILE_EMPTY = "MOD_FILE_EMPTY";
    public static final String META_EXCL_ERR = "META_EXCL_ERR";
    public static final String MOD_FILE_READ = "MOD_FILE_READ";
    public static final String NO_ERR_PRIV = "NO_ERR_PRIV";
    public static final String NO_MLE_SUPPORT = "NO_MLE_SUPPORT";
    public static final String MOD_NOT_CREATED = "MOD_NOT_CREATED";

    private static final String BUNDLE_NAME = "oracle.dbtools.extension.mle.command.MLEMessages";
    /**
     * Created when the class is initialized; the private constructor means every lookup goes
     * through the static methods.
     */
    private static final MLEMessages INSTANCE = new MLEMessages();


    private MLEMessages() {
        super(BUNDLE_NAME, MLEMessages.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Same result as getString under a shorter name.
     */
    public static String get(String key) {
        return getString(key);
    }

    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * MLEEngine passes values such as the object reference, a line separator and error text to be
     * placed into the keyed pattern.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
