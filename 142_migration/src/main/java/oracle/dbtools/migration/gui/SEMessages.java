/*
 * Gives static, key-based access to a second localized bundle, named by BUNDLE_NAME and loaded
 * with this class's class loader. It follows the same pattern as Messages. One private instance is
 * made when the class loads. Static methods forward a key to the MessagesBase lookups for strings,
 * formatted text, images, icons and integers. The constants hold the key strings those lookups
 * search for, covering labels, messages and icons.
 */
package oracle.dbtools.migration.gui;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class SEMessages extends MessagesBase {

    /**
     * A dotted key such as ZebraMainPanel.8 becomes ZebraMainPanel_8 as a field name, but the
     * string value keeps the dot, and the bundle is searched for that string.
     */
    public static final String ZebraMainPanel_8 = "ZebraMainPanel.8";
    public static final String offlineButtonText = "offlineButtonText";
    /**
     * The InstallSQLTranslatorMenu keys come in pairs, with and without a trailing 2, and each
     * member of a pair is a separate bundle entry.
     */
    public static final String InstallSQLTranslatorMenu_SysPasswordRequiredTitle
        = "InstallSQLTranslatorMenu.SysPasswordRequiredTitle";
    public static final String MYSQL_TO_PLSQL = "MYSQL_TO_PLSQL";
    public static final String translatorPanel_2 = "translatorPanel.2";
    public static final String TSQLController_11 = "TSQLController.11";
    public static final String translatorPanel_3 = "translatorPanel.3";
    public static final String InstallSQLTranslatorMenu_SysPasswordRequired2
        = "InstallSQLTranslatorMenu.SysPasswordRequired2";
    public static final String translatorPanel_1 = "translatorPanel.1";
    public static final String TSQL_TO_PLSQL = "TSQL_TO_PLSQL";
    public static final String InstallSQLTranslatorMenu_FinishedMessage
        = "InstallSQLTranslatorMenu.FinishedMessage";
    /**
     * Same key string as Messages.TRANSLATE_ICON, but it is looked up in this class's bundle, so
     * the two can resolve to different icons.
     */
    public static final String TRANSLATE_ICON = "TRANSLATE_ICON";
    public static final String InstallSQLTranslatorMenu_PanelTitle
        = "InstallSQLTranslatorMenu.PanelTitle";
    public static final String translatorPanel_4 = "translatorPanel.4";
    public static final String TD_ICON = "TD_ICON";
    public static final String TDV_ICON = "TDV_ICON";
    public static final String UTILS_COMMAND_ICON = "UTILS_COMMAND_ICON";
    public static final String ScratchNode_2 = "ScratchNode.2";
    public static final String ZebraMainPanel_20 = "ZebraMainPanel.20";
    public static final String ZEBRA_COMMAND_ICON = "ZEBRA_COMMAND_ICON";
    public static final String ZebraMainPanel_9 = "ZebraMainPanel.9";
    public static final String DB2_TO_PLSQL = "DB2_TO_PLSQL";
    public static final String InstallFailed = "InstallFailed";
    /**
     * TargetNA and SourceNA are read by SQLObjDoubleWorksheetGUI as the texts of the glass panes
     * over its two worksheets.
     */
    public static final String TargetNA = "TargetNA";
    public static final String onlineButtonText = "onlineButtonText";
    public static final String ScriptFailed = "ScriptFailed";
    public static final String UtilsMissing = "UtilsMissing";
    public static final String COMMIT_ICON = "COMMIT_ICON";
    public static final String NEXT_DIFF = "NEXT_DIFF";
    public static final String PasswordRequest = "PasswordRequest";
    public static final String ACCESS_TO_PLSQL = "ACCESS_TO_PLSQL";
    public static final String DropSQLTranslatorMenu_Title
        = "DropSQLTranslatorMenu.Title";
    public static final String PREV_DIFF = "PREV_DIFF";
    public static final String SYBASE_ICON = "SYBASE_ICON";
    public static final String DB2_ICON = "DB2_ICON";
    public static final String InstallSQLTranslatorMenu_Title
        = "InstallSQLTranslatorMenu.Title";
    public static final String DropSQLTranslatorMenu_FinishedMessage
        = "DropSQLTranslatorMenu.FinishedMessage";
    public static final String InstallSQLTranslatorMenu_SysPasswordRequiredTitle2
        = "InstallSQLTranslatorMenu.SysPasswordRequiredTitle2";
    public static final String onlineOfflineModelLabel
        = "onlineOfflineModelLabel";
    public static final String TD_TO_PLSQL = "TD_TO_PLSQL";
    public static final String LAST_DIFF = "LAST_DIFF";
    public static final String FIRST_DIFF = "FIRST_DIFF";
    public static final String TRANSLATOR = "TRANSLATOR";
    public static final String MYSQL_ICON = "MYSQL_ICON";
    public static final String SourceNA = "SourceNA";
    public static final String CompareInitiator_6 = "CompareInitiator.6";
    public static final String ScratchNode_0 = "ScratchNode.0";
    public static final String CompareInitiator_5 = "CompareInitiator.5";
    public static final String TSQL_ICON = "TSQL_ICON";
    public static final String ZebraMainPanel_18 = "ZebraMainPanel.18";
    public static final String ZebraMainPanel_19 = "ZebraMainPanel.19";
    public static final String PackageExists = "PackageExists";
    public static final String ZebraMainPanel_12 = "ZebraMainPanel.12";
    public static final String ZebraMainPanel_13 = "ZebraMainPanel.13";
    public static final String ZebraMainPanel_10 = "ZebraMainPanel.10";
    public static final String ZebraMainPanel_11 = "ZebraMainPanel.11";
    public static final String ZebraMainPanel_16 = "ZebraMainPanel.16";
    public static final String ZebraMainPanel_17 = "ZebraMainPanel.17";
    public static final String ZebraMainPanel_14 = "ZebraMainPanel.14";
    public static final String ZebraMainPanel_15 = "ZebraMainPanel.15";
    public static final String SYBASE_TO_PLSQL = "SYBASE_TO_PLSQL";
    public static final String SaveChanges = "SaveChanges";
    public static final String InstallSQLTranslatorMenu_SysPasswordRequired
        = "InstallSQLTranslatorMenu.SysPasswordRequired";
    public static final String ACCESS_ICON = "ACCESS_ICON";
    public static final String CompareInitiator_2 = "CompareInitiator.2";
    public static final String SCRATCH_COMMAND_ICON = "SCRATCH_COMMAND_ICON";
    public static final String CompareInitiator_1 = "CompareInitiator.1";

    /**
     * Base name passed to MessagesBase; it has to match the bundle's resource path for any key to
     * be found.
     */
    private static final String BUNDLE_NAME
        = "oracle.dbtools.migration.gui.SEMessages";
    /**
     * Created once during class initialization and shared by every static accessor.
     */
    private static final SEMessages INSTANCE = new SEMessages();

    /**
     * Private, so the bundle is bound once to this class's loader and no other instance can be
     * made.
     */
    private SEMessages() {
        super(BUNDLE_NAME, SEMessages.class.getClassLoader());
    }

    /**
     * Returns the bundle held by INSTANCE, for callers that need it directly rather than through
     * the typed accessors.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Alias for getString; both end in the same getStringImpl call.
     */
    public static String get(String key) {
        return getString(key);
    }

    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * Passes the key and the variable arguments unchanged to formatImpl, which builds the final
     * text.
     */
    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    /**
     * Returns the Swing Icon that getIconImpl resolves for the key; getImage does the same for an
     * AWT Image.
     */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    /**
     * Returns the Integer that getIntegerImpl reads for the key.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
