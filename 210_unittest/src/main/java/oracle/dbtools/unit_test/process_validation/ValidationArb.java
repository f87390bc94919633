/*
 * Holds the message keys for validation hooks and one bundle-backed instance that resolves them.
 * Each key constant's value equals its name. The private instance loads the bundle named after
 * this class through this class's loader. The static methods forward to that single instance's
 * lookups, so callers never construct it.
 */
package oracle.dbtools.unit_test.process_validation;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class ValidationArb extends MessagesBase {

    /**
     * Each value is looked up as a key in the resource bundle, so constants and bundle entries
     * have to stay in step.
     */
    public static final String
            SUCCESS_TITLE = "SUCCESS_TITLE",
            RESULTSET_COMPARE_NAME = "RESULTSET_COMPARE_NAME",
            LIB_LOCAL = "LIB_LOCAL",
            BOOLEAN_FUNCTION_NAME = "BOOLEAN_FUNCTION_NAME",
            RESULTSET_COMPARE_NOTE = "RESULTSET_COMPARE_NOTE",
            RESULTS_LABEL = "RESULTS_LABEL",
            RESULT_SET_COMPARE_CHECK_FAILED = "RESULT_SET_COMPARE_CHECK_FAILED",
            SOURCE_QUERY_LABEL = "SOURCE_QUERY_LABEL",
            QUERY_ROWS_NAME = "QUERY_ROWS_NAME",
            QUERY_ROWS_CHECK_FAILED = "QUERY_ROWS_CHECK_FAILED",
            CODE_VALIDATION_NAME = "CODE_VALIDATION_NAME",
            SELECT_SUCCESS_MESSAGE = "SELECT_SUCCESS_MESSAGE",
            VALIDATION_LABEL = "VALIDATION_LABEL",
            QUERY_NO_ROWS_CHECK_FAILED = "QUERY_NO_ROWS_CHECK_FAILED",
            SELECT_FAILED_MESSAGE = "SELECT_FAILED_MESSAGE",
            QUERY_RET_NO_ROWS_TEMPLATE = "QUERY_RET_NO_ROWS_TEMPLATE",
            TABLE_COMPARE_NAME = "TABLE_COMPARE_NAME",
            NONE = "NONE",
            EDIT_BUTTON_LABEL = "EDIT_BUTTON_LABEL",
            SOURCE_TABLE_LABEL = "SOURCE_TABLE_LABEL",
            TABLE_COMPARE_NOTE = "TABLE_COMPARE_NOTE",
            CHECK_BUTTON_LABEL = "CHECK_BUTTON_LABEL",
            QUERY_NO_ROWS_NAME = "QUERY_NO_ROWS_NAME",
            BROWSE_BUTTON_LABEL = "BROWSE_BUTTON_LABEL",
            TARGET_TABLE_LABEL = "TARGET_TABLE_LABEL",
            BOOLEAN_CODE_TEMPLATE = "BOOLEAN_CODE_TEMPLATE",
            FAILED_TITLE = "FAILED_TITLE",
            PLSQL_CODE_TEMPLATE = "PLSQL_CODE_TEMPLATE",
            BOOLEAN_CHECK_FAILED = "BOOLEAN_CHECK_FAILED",
            QUERY_RET_ROWS_TEMPLATE = "QUERY_RET_ROWS_TEMPLATE",
            TABLE_COMPARE_CHECK_FAILED = "TABLE_COMPARE_CHECK_FAILED",
            EDIT_QUERY_TITLE = "EDIT_QUERY_TITLE",
            EDIT_CONDITION_TITLE = "EDIT_CONDITION_TITLE",
            TARGET_QUERY_LABEL = "TARGET_QUERY_LABEL";

    /**
     * The bundle base name matches this class's fully qualified name.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.unit_test.process_validation.ValidationArb";
    /**
     * Created once, when the class initializes, and used by every static accessor.
     */
    private static final ValidationArb _INSTANCE = new ValidationArb();

    private ValidationArb() {
        super(BUNDLE_NAME, ValidationArb.class.getClassLoader());
    }


    public static ResourceBundle getBundle(){
        return _INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return _INSTANCE.getStringImpl(key);
    }

    /**
     * Alias for getString with identical results.
     */
    public static String get(String key) {
        return getString(key);
    }

    public static Image getImage(String key) {
        return _INSTANCE.getImageImpl(key);
    }

    /**
     * Forwards the key and arguments to the base class's formatting of the key's message.
     */
    public static String format(String key, Object... oarray) {
        return _INSTANCE.formatImpl(key, oarray);
    }


    /**
     * Forwards the key to the base class's icon lookup on the shared instance.
     */
    public static Icon getIcon(String key) {
        return _INSTANCE.getIconImpl(key);
    }

    /**
     * Forwards the key to the base class's integer lookup on the shared instance.
     */
    public static Integer getInteger(String key) {
        return _INSTANCE.getIntegerImpl(key);
    }
}
