/*
 * Gives static access to a single shared message bundle, loaded by name through this class's class
 * loader. The static initializer creates the single instance, and each static accessor forwards to
 * the matching MessagesBase implementation method on it. The public string constants hold the
 * preference keys used with this bundle.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class TeradataArb extends MessagesBase {
    /**
     * Private, so the static initializer below is the only place an instance is created.
     */
    private TeradataArb() {
        super("oracle.dbtools.migration.workbench.plugin.TeradataArb", TeradataArb.class.getClassLoader());
    }
    
    private static final TeradataArb INSTANCE;

    public static final String TERADATA_PREFS_USE_FEXP  = "TERADATA_PREFS_USE_FEXP"; //$NON-NLS-1$
    public static final String TERADATA_PREFS_FEXP_MIN_SESSIONS = "TERADATA_PREFS_FEXP_MIN_SESSIONS"; //$NON-NLS-1$
    public static final String TERADATA_PREFS = "TERADATA_PREFS"; //$NON-NLS-1$
    public static final String TERADATA_PREFS_FEXP_MAX_SESSIONS = "TERADATA_PREFS_FEXP_MAX_SESSIONS"; //$NON-NLS-1$
    private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.plugin.TeradataArb"; //$NON-NLS-1$

    static {
        // Runs once when the class loads, so INSTANCE is set before any static accessor can use
        // it.
        INSTANCE = new TeradataArb();
    }
    
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
    
    /**
     * Same lookup as getString under a shorter name.
     */
    public static String get(String key) {
		return getString(key);
	}


    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }


    /**
     * Resolves the key and then fills its placeholders from args in order.
     */
    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }


    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }
    
    /**
     * Resolves the key through the bundle and returns it as an Integer.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
