/*
 * Provides one static entry point to the create-test wizard's localized resources. The public
 * constants are the lookup keys. Every static accessor forwards to the matching inherited
 * implementation on a single instance, which is created eagerly and bound to the bundle named
 * below and to this class's class loader, so callers never construct the class themselves.
 */
package oracle.dbtools.unit_test.create_wizard;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class CreateWizArb extends MessagesBase
{
    /**
     * Each constant's value equals its own name, so it can be passed directly as the key to
     * getString, format, getImage, getIcon or getInteger; the bundle entry must carry exactly that
     * key.
     */
    public static final String VALIDATIONS_STEP = "VALIDATIONS_STEP"; 
    public static final String TEARDOWN_LABEL = "TEARDOWN_LABEL"; 
    public static final String CONNECTION_NOTICE = "CONNECTION_NOTICE"; 
    public static final String RET_CHAR_NOT_RELIABLE = "RET_CHAR_NOT_RELIABLE"; 
    public static final String STARTUP_STEP = "STARTUP_STEP"; 
    public static final String CREATE_TEST_SUMMARY_NOTICE = "CREATE_TEST_SUMMARY_NOTICE"; 
    public static final String SEED_BUTTON_LABEL = "SEED_BUTTON_LABEL"; 
    public static final String MAIN_TITLE = "MAIN_TITLE"; 
    public static final String ARG_MODE_NOT_SUPPORTED = "ARG_MODE_NOT_SUPPORTED"; 
    public static final String ARG_CHAR_NOT_RELIABLE = "ARG_CHAR_NOT_RELIABLE"; 
    public static final String VALIDATIONS_LABEL = "VALIDATIONS_LABEL"; 
    public static final String OPTIONS_STEP = "OPTIONS_STEP"; 
    public static final String OPERATION_LABEL = "OPERATION_LABEL"; 
    public static final String OPERATION_FIELD_INITIAL_VALUE = "OPERATION_FIELD_INITIAL_VALUE"; 
    public static final String TEARDOWN_STEP = "TEARDOWN_STEP"; 
    public static final String RET_MODE_NOT_SUPPORTED = "RET_MODE_NOT_SUPPORTED"; 
    public static final String BROWSE_BUTTON_LABEL = "BROWSE_BUTTON_LABEL"; 
    public static final String SELECTOR_STEP = "SELECTOR_STEP"; 
    public static final String CHAR_TEST_NOT_RELIABLE = "CHAR_TEST_NOT_RELIABLE"; 
    public static final String TEST_NAME_NOTICE = "TEST_NAME_NOTICE"; 
    public static final String OPERATION_NOTICE = "OPERATION_NOTICE"; 
    public static final String EXPECTED_STATUS_NOTICE = "EXPECTED_STATUS_NOTICE"; 
    public static final String CANNOT_TEST_OPERATION = "CANNOT_TEST_OPERATION"; 
    public static final String ARG_TYPE_NOT_SUPPORTED = "ARG_TYPE_NOT_SUPPORTED"; 
    public static final String SUMMARY_STEP = "SUMMARY_STEP"; 
    public static final String WIZ_IMAGE = "WIZ_IMAGE"; 
    public static final String OPTION_NOTICE = "OPTION_NOTICE"; 
    public static final String NO_SEED_BUTTON_LABEL = "NO_SEED_BUTTON_LABEL"; 
    public static final String PARAMETERS_STEP = "PARAMETERS_STEP"; 
    public static final String TEST_NAME_LABEL = "TEST_NAME_LABEL"; 
    public static final String REF_CURSOR_TEST_DYNAMIC = "REF_CURSOR_TEST_DYNAMIC"; 
    public static final String RET_TYPE_NOT_SUPPORTED = "RET_TYPE_NOT_SUPPORTED"; 
    public static final String STARTUP_LABEL = "STARTUP_LABEL";
    public static final String PARAMETERS_LABEL = "PARAMETERS_LABEL";

    /**
     * Fully qualified base name passed to the superclass; the resource files must sit under this
     * package path for the class loader given in the constructor to find them.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.unit_test.create_wizard.CreateWizArb"; //$NON-NLS-1$
    
    /**
     * Created during class initialization, before any static accessor can run, so each accessor
     * dereferences it without a null check.
     */
    private static final CreateWizArb INSTANCE = new CreateWizArb();

    /**
     * Private so that INSTANCE stays the only object and all lookups go through the static
     * methods.
     */
    private CreateWizArb() {
        super(BUNDLE_NAME, CreateWizArb.class.getClassLoader());
    }
    
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }
    
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Alias for getString with an identical result.
     */
    public static String get(String key) {
        return getString(key);
    }
    
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }
    
    /**
     * Hands the key and the varargs to the inherited formatImpl on the shared instance.
     */
    public static String format(String key,  Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
    
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
