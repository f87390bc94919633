/*
 * Gives static access to the deploy messages bundle through one shared instance, which looks up
 * plain strings and formats strings with arguments.
 */
package oracle.dbtools.extension.project.commands.deploy;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * The messages of the bundle {@code oracle.dbtools.extension.project.commands.deploy.DeployMessages}.
 */
public class DeployMessages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.project.commands.deploy.DeployMessages"; //$NON-NLS-1$
    /**
     * This single instance is created when the class loads, from the bundle name and this class's
     * loader, and every static method delegates to it.
     */
    private static final DeployMessages INSTANCE = new DeployMessages();

    private DeployMessages() {
        super(BUNDLE_NAME, DeployMessages.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Same result as getString, kept as a shorter name for the same lookup.
     */
    public static String get(String key) {
        return getString(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
