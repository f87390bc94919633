/*
 * Looks up localized strings in the resource bundle named by BUNDLE_NAME through one shared
 * MessagesBase instance, created when the class loads; each static accessor delegates to it. The
 * public constants are the keys of the help texts.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class LegacyMessages extends MessagesBase {

    /**
     * Each constant's value equals its name, so the constant can be passed directly as a bundle
     * key.
     */
    public static final String LB_HELP_DATA = "LB_HELP_DATA";
    public static final String LB_HELP_UPDATE = "LB_HELP_UPDATE";
    public static final String LB_HELP_TAG = "LB_HELP_TAG";
    public static final String LB_HELP_RELEASELOCKS = "LB_HELP_RELEASELOCKS";
    public static final String LB_HELP_DIFF = "LB_HELP_DIFF";
    public static final String LB_HELP_LISTLOCKS = "LB_HELP_LISTLOCKS";
    public static final String LB_HELP_ROLLBACK = "LB_HELP_ROLLBACK";
    public static final String LB_HELP_CLEARCHECKSUMS = "LB_HELP_CLEARCHECKSUMS";
    public static final String LB_HELP_CHANGELOGSYNC = "LB_HELP_CHANGELOGSYNC";
    public static final String LB_HELP_OVERVIEW = "LB_HELP_OVERVIEW";
    public static final String LB_HELP_STATUS = "LB_HELP_STATUS";
    public static final String LB_HELP_GENCONTROLFILE = "LB_HELP_GENCONTROLFILE";
    public static final String LB_HELP_VERSION = "LB_HELP_VERSION";
    public static final String LB_HELP_TAGEXISTS = "LB_HELP_TAGEXISTS";
    public static final String LB_HELP_GENOBJECT_ORDS = "LB_HELP_GENOBJECT_ORDS";
    public static final String LB_HELP_DBDOC = "LB_HELP_DBDOC";
    public static final String LB_HELP_UPDATESQL = "LB_HELP_UPDATESQL";
    public static final String LB_HELP_GENOBJECT_APEX = "LB_HELP_GENOBJECT_APEX";
    public static final String LB_HELP_GENOBJECT = "LB_HELP_GENOBJECT";
    public static final String LB_HELP_VALIDATE = "LB_HELP_VALIDATE";
    public static final String LB_HELP_GENSCHEMA = "LB_HELP_GENSCHEMA";
    public static final String LB_HELP_ROLLBACKSQL = "LB_HELP_ROLLBACKSQL";

    /**
     * The bundle base name is this class's fully qualified name, and it is loaded with this
     * class's class loader.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.scriptrunner.commands.liquibase.LegacyMessages";
    /**
     * Created eagerly during class initialisation, so every static call shares this one instance.
     */
    private static final LegacyMessages INSTANCE = new LegacyMessages();

    private LegacyMessages() {
        super(BUNDLE_NAME, LegacyMessages.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
    
    public static String get(String key) {
        // An alias that behaves exactly like getString.
        return getString(key);
    }

    public static String format(String key,  Object...arguments) {
        // Looks up the pattern for the key and fills it with the arguments through formatImpl.
        return INSTANCE.formatImpl(key, arguments);
    }

    public static Integer getInteger(String key) {
        // Reads the key's value as an Integer through getIntegerImpl.
        return INSTANCE.getIntegerImpl(key);
    }
}
