/*
 * Gives static access to the CodeScan help resource bundle through one shared instance, which
 * loads the bundle by name with this class's loader. The key constants come in pairs per option, a
 * _SH and an _EX entry, plus CODESCAN and CODESCAN_EX for the command itself. Lookups, formatting
 * and integer reads all delegate to the MessagesBase methods of that instance.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.CodeScan;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class Help extends MessagesBase {

    public static final String EXTENSIONS_EX = "EXTENSIONS_EX";
    public static final String SETTINGS_SH = "SETTINGS_SH";
    public static final String FORMAT_EX = "FORMAT_EX";
    public static final String DEPTH_EX = "DEPTH_EX";
    public static final String FORMAT_SH = "FORMAT_SH";
    public static final String PATH_SH = "PATH_SH";
    public static final String IGNORE_EX = "IGNORE_EX";
    public static final String PATH_EX = "PATH_EX";
    public static final String IGNORE_SH = "IGNORE_SH";
    public static final String DEPTH_SH = "DEPTH_SH";
    public static final String LIST_RULES_EX = "LIST_RULES_EX";
    public static final String OUTPUT_SH = "OUTPUT_SH";
    public static final String SETTINGS_EX = "SETTINGS_EX";
    public static final String LIST_RULES_SH = "LIST_RULES_SH";
    public static final String OUTPUT_EX = "OUTPUT_EX";
    public static final String EXTENSIONS_SH = "EXTENSIONS_SH";
    public static final String CODESCAN_EX = "CODESCAN_EX";
    public static final String CODESCAN = "CODESCAN";
    /**
     * The bundle base name is this class's fully qualified name.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.commands.CodeScan.Help";

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final Help INSTANCE = new Help();

    private Help() {
        super(BUNDLE_NAME, Help.class.getClassLoader());
    }
    
    /**
     * Returns the resource bundle for the Help messages.
     *
     * @return ResourceBundle
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Gets the string for the given key from the Help messages.
     *
     * @param key the key for the desired string
     * @return the string for the given key
     */
    public static String getString(final String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Alias of getString.
     */
    public static String get(final String key) {
        return getString(key);
    }

    /**
     * Formats the keyed message with the given arguments through MessagesBase.
     */
    public static String format(final String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    public static Integer getInteger(final String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
