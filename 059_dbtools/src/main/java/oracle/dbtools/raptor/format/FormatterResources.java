/*
 * Gives static access to this package's formatter resource bundle: strings, formatted messages,
 * images, icons and integers. All lookups go through one private, eagerly created instance built
 * on MessagesBase. That instance loads the bundle named by BUNDLE_NAME with this class's own class
 * loader. The public constants are the lookup key names, each equal to its own identifier. Callers
 * pass these keys to the static getters instead of writing literal strings.
 */
package oracle.dbtools.raptor.format;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class FormatterResources extends MessagesBase {
    /**
     * Key names for the bundle; each constant's value matches its identifier, so getString(ZIP)
     * looks up "ZIP".
     */
    public static final String ZIP = "ZIP";
    public static final String MSUNG_LIGHT_FONT = "MSUNG_LIGHT_FONT";
    public static final String BLOB = "BLOB";
    public static final String MHEI_MEDIUM_FONT = "MHEI_MEDIUM_FONT";
    public static final String CJK_UNSUPPORTED = "CJK_UNSUPPORTED";
    public static final String SAMPLE_COLUMN_3 = "SAMPLE_COLUMN_3";
    public static final String CUSTOM_HEADER = "CUSTOM_HEADER";
    public static final String SAMPLE_COLUMN_2 = "SAMPLE_COLUMN_2";
    public static final String SAMPLE_COLUMN_1 = "SAMPLE_COLUMN_1";
    public static final String HYSMYEONGJO_MEDIUM_FONT = "HYSMYEONGJO_MEDIUM_FONT";
    public static final String BLOB_DIR = "BLOB_DIR";
    public static final String FILE_MISSING_ERROR = "FILE_MISSING_ERROR";
    public static final String BLOB_TYPE = "BLOB_TYPE";
    public static final String PDF_FORMAT = "PDF_FORMAT";
    public static final String COLUMN_FOOTER = "COLUMN_FOOTER";
    public static final String FONT_DIRECTORY_ERROR = "FONT_DIRECTORY_ERROR";
    public static final String CONTENT_SPACE_MARGIN_ERROR = "CONTENT_SPACE_MARGIN_ERROR";
    public static final String COLUMN_HEADER = "COLUMN_HEADER";
    public static final String CJK_INFO = "CJK_INFO";
    public static final String LINK_FILE_IMAGE = "LINK_FILE_IMAGE";
    public static final String CUSTOM_FOOTER = "CUSTOM_FOOTER";
    public static final String KOZMINPRO_REGULAR_FONT = "KOZMINPRO_REGULAR_FONT";
    public static final String STSONG_LIGHT_FONT = "STSONG_LIGHT_FONT";
    public static final String HEISEIKAKUGO_W5_FONT = "HEISEIKAKUGO_W5_FONT";
    public static final String ASIAN_JAR = "ASIAN_JAR";
    public static final String HYSMYEONGJOSTD_FONT = "HYSMYEONGJOSTD_FONT";
    public static final String CJK_TITLE = "CJK_TITLE";
    public static final String CONTENT_SPACE_SIZE_ERROR = "CONTENT_SPACE_SIZE_ERROR";
    public static final String CJK_CREATE_PATCH = "CJK_CREATE_PATCH";
    public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";
    public static final String SAMPLE_COLUMN_4 = "SAMPLE_COLUMN_4";
    public static final String PATCH_DIR2 = "PATCH_DIR2";
    public static final String PATCH_DIR1 = "PATCH_DIR1";
    public static final String HEISEIMIN_W3_FONT = "HEISEIMIN_W3_FONT";
    public static final String HYGOTHIC_MEDIUM_FONT = "HYGOTHIC_MEDIUM_FONT";
    public static final String MSUNGSTD_LIGHT_FONT = "MSUNGSTD_LIGHT_FONT";
    public static final String TYPE_UNSUPPORTED = "TYPE_UNSUPPORTED";
    public static final String STSONGSTD_LIGHT_FONT = "STSONGSTD_LIGHT_FONT";
    public static final String FONT_REGISTER_ERROR = "FONT_REGISTER_ERROR";
    /**
     * Base name of the bundle that MessagesBase is asked to load.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.format.FormatterResources";
    /**
     * Created when the class loads; every static method below delegates to this single instance.
     */
    private static final FormatterResources INSTANCE = new FormatterResources();

    /**
     * Private, so the only instance is INSTANCE; the class loader passed here is the one the
     * bundle is resolved through.
     */
    private FormatterResources() {
        super(BUNDLE_NAME, FormatterResources.class.getClassLoader());
    }

    /**
     * Exposes the underlying ResourceBundle for callers that need more than single-key lookups.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Short alias that gives the same result as getString(key).
     */
    public static String get(String key) {
        return getString(key);
    }
    
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * Looks up the pattern under key and fills it with args through the base class's formatImpl.
     */
    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    /**
     * Icon lookup; getImage above and getInteger below delegate the same way to the matching base
     * class method.
     */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
