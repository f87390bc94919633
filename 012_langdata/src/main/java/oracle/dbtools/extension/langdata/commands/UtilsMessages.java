/*
 * Defines three message keys and looks them up in the UtilsMessages bundle of this package through
 * one instance created when the class loads.
 */
package oracle.dbtools.extension.langdata.commands;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class UtilsMessages extends MessagesBase {
    /**
     * As in the other message classes, each value is the constant's own name, and the bundle entry
     * must match it exactly.
     */
    public static final String ORACLE_HOME_OML_NOT_FOUND = "ORACLE_HOME_OML_NOT_FOUND";
    public static final String ORACLE_HOME_NOT_FOUND_EXCEPTION = "ORACLE_HOME_NOT_FOUND_EXCEPTION";
    public static final String ORACLE_HOME_PYTHON_NOT_FOUND = "ORACLE_HOME_PYTHON_NOT_FOUND";
    
    private static final String BUNDLE_NAME = UtilsMessages.class.getPackage().getName() + ".UtilsMessages"; //$NON-NLS-1$
    /**
     * Follows BUNDLE_NAME so that the constructor receives the computed name rather than null.
     */
    private static final UtilsMessages INSTANCE = new UtilsMessages();

    private  UtilsMessages() {
        super(BUNDLE_NAME, UtilsMessages.class.getClassLoader());
    }
    
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Alias for getString with the same result.
     */
    public static String get(String key) {
      return getString(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
