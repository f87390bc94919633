/*
 * Static keyed access to the bundle named after this class, built from key constants, one eagerly
 * created private instance, and static methods that forward each key to that instance's
 * MessagesBase helpers.
 */
package oracle.dbtools.raptor;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class UtilResources extends MessagesBase {

  /**
   * Field names use underscores, but several literals use a dot instead, so TNSHelper_0 is the key
   * "TNSHelper.0". SqlTraceListStatisticsEditor_0, HTMLFormatter_0 and UpdateEditorPane_1 keep the
   * underscore. The literal, not the field name, is what gets looked up.
   */
  public final static String TNSHelper_0 = "TNSHelper.0"; //$NON-NLS-1$
  public final static String TNSHelper_20 = "TNSHelper.20"; //$NON-NLS-1$
  public final static String TNSHelper_43 = "TNSHelper.43"; //$NON-NLS-1$
  public final static String SqlTraceListStatisticsEditor_0 =
    "SqlTraceListStatisticsEditor_0"; //$NON-NLS-1$
  public final static String TNSHelper_24 = "TNSHelper.24"; //$NON-NLS-1$
  public final static String TNSHelper_12 = "TNSHelper.12"; //$NON-NLS-1$
  public final static String TNSHelper_26 = "TNSHelper.26"; //$NON-NLS-1$
  public final static String ExceptionHandler_3 = "ExceptionHandler.3"; //$NON-NLS-1$
  public final static String TNSHelper_39 = "TNSHelper.39"; //$NON-NLS-1$
  public final static String HTMLFormatter_0 = "HTMLFormatter_0"; //$NON-NLS-1$
  public final static String TNSHelper_38 = "TNSHelper.38"; //$NON-NLS-1$
  public final static String TNSHelper_29 = "TNSHelper.29"; //$NON-NLS-1$
  public final static String UpdateEditorPane_1 = "UpdateEditorPane_1"; //$NON-NLS-1$
  public final static String ExceptionHandler_0 = "ExceptionHandler.0"; //$NON-NLS-1$
  public final static String ExceptionHandler_1 = "ExceptionHandler.1"; //$NON-NLS-1$
  public final static String ExceptionHandler_2 = "ExceptionHandler.2"; //$NON-NLS-1$
  public final static String ViewUtil_ACTIVATE_VIEW_FAIL = "ViewUtil.ACTIVATE_VIEW_FAIL"; //$NON-NLS-1$

  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.UtilResources";
  /**
   * Built during class initialization, when the constant BUNDLE_NAME already holds its value; the
   * private constructor keeps this the only instance.
   */
  private static final UtilResources INSTANCE = new UtilResources();

  private UtilResources() {
    super(BUNDLE_NAME, UtilResources.class.getClassLoader());
  }

  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  public static String get(String key) {
    return getString(key);
  }

  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }

  /**
   * Hands the varargs array to formatImpl unchanged; with no extra arguments that array is empty.
   */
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
