/*
 * Serves the SECRET command's texts: the static getString and format calls forward each key to one
 * instance that is built when the class loads.
 */
package oracle.dbtools.plusplus.secret;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * The messages of the SECRET command (SecretResources.properties beside this class).
 */
public class SecretResources extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.plusplus.secret.SecretResources";

    private static final SecretResources INSTANCE = new SecretResources();

    private SecretResources() {
        // The bundle is looked up through this class's own loader.
        super(BUNDLE_NAME, SecretResources.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
