/*
 * Gives static access to one resource bundle for the cloud connection code. The bundle is named by
 * BUNDLE_NAME and loaded through this class's class loader via the MessagesBase constructor. One
 * private instance is built when the class initializes, and each static accessor hands the key on
 * to the matching inherited Impl method of that instance, so callers never create the class. The
 * string constants are the keys callers pass to those accessors.
 */
package oracle.dbtools.raptor.cloud;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Access to the resource bundle holding the cloud connection strings.
 */
public class CloudResources extends MessagesBase {

    /**
     * Each constant's value is its own name, so the constant is the bundle key itself; the NON-NLS
     * markers flag the literals as keys that are not to be externalized.
     */
    public static final String LABEL_CLOUD = "LABEL_CLOUD"; //$NON-NLS-1$
    public static final String LABEL_PROXY_PORT = "LABEL_PROXY_PORT"; //$NON-NLS-1$
    public static final String ERROR_INVALID_JCE_CONFIG = "ERROR_INVALID_JCE_CONFIG"; //$NON-NLS-1$
    public static final String LABEL_KEYSTORE_PWD = "LABEL_KEYSTORE_PWD"; //$NON-NLS-1$
    public static final String LABEL_OSS_CONFIGURE_BUTTON = "LABEL_OSS_CONFIGURE_BUTTON"; //$NON-NLS-1$
    public static final String ERROR_INVALID_CONFIG = "ERROR_INVALID_CONFIG"; //$NON-NLS-1$
    public static final String JCE_INSTALL_LOCATION = "JCE_INSTALL_LOCATION"; //$NON-NLS-1$
    public static final String LABEL_CONFIG_FILE = "LABEL_CONFIG_FILE"; //$NON-NLS-1$
    public static final String ERROR_REASON_MISSING_KEYSTORE = "ERROR_REASON_MISSING_KEYSTORE"; //$NON-NLS-1$
    public static final String ERROR_REASON_INVALID_TNS = "ERROR_REASON_INVALID_TNS"; //$NON-NLS-1$
    public static final String LABEL_SERVICE = "LABEL_SERVICE"; //$NON-NLS-1$
    public static final String LABEL_ZIP_FILES = "LABEL_ZIP_FILES"; //$NON-NLS-1$
    public static final String LABEL_TRUSTSTORE_PWD = "LABEL_TRUSTSTORE_PWD"; //$NON-NLS-1$
    public static final String LABEL_USE_PROXY = "LABEL_USE_PROXY"; //$NON-NLS-1$
    public static final String LABEL_PROXY_HOST = "LABEL_PROXY_HOST"; //$NON-NLS-1$
    public static final String TITLE_OSS_CONFIGURE = "TITLE_OSS_CONFIGURE"; //$NON-NLS-1$
    public static final String MSG_MISSING_JCE_CONFIG = "MSG_MISSING_JCE_CONFIG"; //$NON-NLS-1$

    /**
     * The base name equals this class's fully qualified name, so the bundle is looked up under the
     * same package path as this class.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.cloud.CloudResources";
    /**
     * Eager singleton: because the constructor is private, this is the only instance, and every
     * static method below works through it.
     */
    private static final CloudResources INSTANCE = new CloudResources();

    /**
     * Passing this class's own loader decides where the bundle resources are searched for,
     * independent of the caller's loader.
     */
    private CloudResources() {
    	super(BUNDLE_NAME, CloudResources.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
    	return INSTANCE.getResourceBundle();
    }
    
    /** @see java.util.ResourceBundle#getString(String) */
    public static String getString( String key )   {
    	return INSTANCE.getStringImpl(key);
    }
    
    /** @see java.util.ResourceBundle#getString(String) */
    public static String get( String key )   {
        // Plain alias of getString, giving the same result for the same key.
        return getString(key);
    }

    /** @see java.util.ResourceBundle#getObject(String) */
    public static Image getImage(String key) {
    	return INSTANCE.getImageImpl(key);
    }

    /** @see java.text.MessageFormat#format(String,Object[])*/
    public static String format(String key, Object... params) {
    	// The params are handed on as the varargs array; a call with no params passes an empty
    	// array, not null.
    	return INSTANCE.formatImpl(key, params);
    }

    /** @see #getImage(String)
     * @return ImageIcon based on an image from the bundle
     */
    public static Icon getIcon(String key) {
    	return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key) {
    	// Unlike the other accessors this one returns a boxed Integer, taken from the inherited
    	// getIntegerImpl.
    	return INSTANCE.getIntegerImpl(key);
    }
}
