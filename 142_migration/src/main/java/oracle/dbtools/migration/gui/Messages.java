/*
 * Gives static, key-based access to one localized resource bundle. A single private instance is
 * built when the class loads, using the bundle name and this class's class loader. Every static
 * method forwards its key to the matching MessagesBase lookup on that instance and returns text,
 * formatted text, an image, an icon or an integer. Each public constant holds its own name as the
 * key string, so callers can pass constants instead of literals.
 */
package oracle.dbtools.migration.gui;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Provides resource bundle accessors to enable strongly
 * typed key-value pair with respect to locale.
 */
public class Messages extends MessagesBase {

    /**
     * Each constant's value is the exact bundle key. A field can be renamed freely, but changing
     * its string changes which bundle entry is read.
     */
    public static final String SQLTranslationFrameworkFolderIcon
        = "SQLTranslationFrameworkFolderIcon";
    public static final String ASTResultPaneTab = "ASTResultPaneTab";
    public static final String SQLTranslationProfiles
        = "SQLTranslationProfiles";
    public static final String ScratchEditorDiffEditorLabel
        = "ScratchEditorDiffEditorLabel";
    public static final String ScratchEditorTranslateLabel
        = "ScratchEditorTranslateLabel";
    public static final String TRANSLATE_ICON = "TRANSLATE_ICON";
    public static final String SQLTranslationFolderIcon
        = "SQLTranslationFolderIcon";
    public static final String SQLObjPinLabel = "SQLObjPinLabel";
    public static final String ScratchEditorSaveToModelLabel
        = "ScratchEditorSaveToModelLabel";
    public static final String ScratchEditorUtilsLabel
        = "ScratchEditorUtilsLabel";
    public static final String SQLObjSaveLabel = "SQLObjSaveLabel";
    /**
     * A key that contains a dot, such as ScratchNode.2, is exposed with an underscore in the field
     * name, while the string keeps the dot.
     */
    public static final String ScratchNode_2 = "ScratchNode.2";
    public static final String ASTResultPaneTip = "ASTResultPaneTip";
    public static final String INSTALL_SQL_TRANSLATOR
        = "INSTALL_SQL_TRANSLATOR";
    public static final String SQLTranslationProfileFolderIcon
        = "SQLTranslationProfileFolderIcon";
    public static final String ScratchNode_0 = "ScratchNode.0";
    public static final String ScratchEditorAddin_0
        = "ScratchEditorAddin.0";
    public static final String ScratchEditorFingerprintLabel
        = "ScratchEditorFingerprintLabel";
    public static final String SQLTranslation = "SQLTranslation";
    public static final String SQLTranslationTranslators
        = "SQLTranslationTranslators";
    public static final String PackageIcon = "PackageIcon";
    public static final String SAVE_ICON = "SAVE_ICON";
    public static final String SQLTranslationProfileIcon
        = "SQLTranslationProfileIcon";
    public static final String SCRATCH_COMMAND_ICON
        = "SCRATCH_COMMAND_ICON";

    private static final String BUNDLE_NAME
        = "oracle.dbtools.migration.gui.Messages";
    /**
     * Built once during class initialization and used by every static accessor.
     */
    private static final Messages INSTANCE = new Messages();

    /**
     * Private, so INSTANCE stays the only object bound to this bundle.
     */
    private Messages() {
        super(BUNDLE_NAME, Messages.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String get(String key) {
        // Alias for getString; both end in the same getStringImpl call.
        return getString(key);
    }

    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
