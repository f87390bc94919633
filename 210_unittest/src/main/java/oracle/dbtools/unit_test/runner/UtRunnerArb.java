/*
 * Gives static access to the runner's localized resources through one instance bound to the
 * UtRunnerArb bundle and this class's loader. The string constants are the keys callers pass to
 * getString, get and format, and each static method forwards to the matching MessagesBase
 * implementation on that single instance.
 */
package oracle.dbtools.unit_test.runner;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public  class UtRunnerArb extends MessagesBase
{

    /**
     * Each value repeats its constant's name and has to match a key in the resource bundle for a
     * lookup to find it.
     */
    public static final String VALIDATION_IGNORED   = "VALIDATION_IGNORED";
    public static final String DQV_NO_VALUES        = "DQV_NO_VALUES";
    public static final String DEBUG_RESULTS        = "DEBUG_RESULTS";
    public static final String UT_RUNNING           = "UT_RUNNING";
    public static final String DEBUG_NORUN          = "DEBUG_NORUN";
    public static final String UT_TASK_NAME         = "UT_TASK_NAME";
    public static final String NONE                 = "NONE";
    public static final String UT_ASSERT_DETAIL     = "UT_ASSERT_DETAIL";
    public static final String DEBUG_HEADER         = "DEBUG_HEADER";
    public static final String DEBUG_CODE           = "DEBUG_CODE";
    public static final String UT_SUCCESS           = "UT_SUCCESS";
    public static final String UT_TASK_FAIL         = "UT_TASK_FAIL";
    public static final String UT_VALIDATION_NAME   = "UT_VALIDATION_NAME";
    public static final String UT_HOOK_IDENT        = "UT_HOOK_IDENT";
    public static final String UT_TEARDOWN_NAME     = "UT_TEARDOWN_NAME";
    public static final String DEBUG_NO_IMPL        = "DEBUG_NO_IMPL";
    public static final String UT_STARTUP_NAME      = "UT_STARTUP_NAME";
    public static final String RUNNER_NO_CONN       = "RUNNER_NO_CONN";
    public static final String DEBUG_NO_ERROR       = "DEBUG_NO_ERROR";
    public static final String UT_WARNING           = "UT_WARNING";
    public static final String UT_ERROR             = "UT_ERROR";
    public static final String OUT_VALUE_IGNORED       = "OUT_VALUE_IGNORED";
    public static final String UT_VALUE_DETAIL                  = "UT_VALUE_DETAIL";
    public static final String UT_ASSERT_EXCEPTION_DETAIL       = "UT_ASSERT_EXCEPTION_DETAIL";
    public static final String DQV_ERROR             = "DQV_ERROR";
    public static final String DEBUG_BINDS          = "DEBUG_BINDS";
    public static final String PROFILER_NOT_INSTALLED   = "PROFILER_NOT_INSTALLED";
    private static final String BUNDLE_NAME = "oracle.dbtools.unit_test.runner.UtRunnerArb";

    /**
     * Created during class initialization, so the bundle is bound before any static method can
     * run.
     */
    private static final UtRunnerArb INSTANCE = new UtRunnerArb((BUNDLE_NAME));
    
    /**
     * Private, so INSTANCE stays the only object; this class's loader is passed so the bundle is
     * resolved with the same loader that loaded this class.
     */
    private UtRunnerArb(String resourceName) {
        super(resourceName, UtRunnerArb.class.getClassLoader());
    }
    
    public static ResourceBundle getBundle() {
      return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
      return INSTANCE.getStringImpl(key);
    }

    /**
     * Short alias for getString, with identical results.
     */
    public static String get(String key) {
      return getString(key);
    }

    public static Image getImage(String key) {
      return INSTANCE.getImageImpl(key);
    }

    /**
     * The key and the varargs are forwarded together as one array to formatImpl on the shared
     * instance.
     */
    public static String format(String key, Object ... args) {
      return INSTANCE.formatImpl(key, args);
    }

    public static Icon getIcon(String key) {
      return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key) {
      return INSTANCE.getIntegerImpl(key);
    }
}
