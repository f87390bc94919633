/*
 * Exposes the CoreErrorsLrb resource bundle through static methods, each of which hands its key to
 * one private instance. That instance is built when the class loads and is bound to the bundle
 * through this class's loader, so callers never create or hold an instance themselves.
 */
package oracle.dmt.dataminer.core;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class CoreErrorsLrb
  extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dmt.dataminer.core.CoreErrorsLrb";
  /**
   * Created during class initialisation, before any static accessor can run, so the accessors need
   * no null check.
   */
  private static final CoreErrorsLrb INSTANCE = new CoreErrorsLrb();
  public static final String SORT_ATTRIBUTE_NAME_ERROR = "SORT_ATTRIBUTE_NAME_ERROR";
  public static final String MODEL_SETTINGS_VIEWER_FAILURE_TITLE = "MODEL_SETTINGS_VIEWER_FAILURE_TITLE";
  
  private CoreErrorsLrb()
  {
    // The bundle name is written out here rather than taken from BUNDLE_NAME, so the two must be
    // kept identical.
    super("oracle.dmt.dataminer.core.CoreErrorsLrb", CoreErrorsLrb.class.getClassLoader());
  }
  
  public static String getString(String paramString)
  {
    return INSTANCE.getStringImpl(paramString);
  }
  
  public static String get(String paramString)
  {
    // Same lookup as getString under a shorter name.
    return getString(paramString);
  }
  
  public static Image getImage(String paramString)
  {
    return INSTANCE.getImageImpl(paramString);
  }
  
  public static String format(String paramString, Object... paramVarArgs)
  {
    return INSTANCE.formatImpl(paramString, paramVarArgs);
  }
  
  public static Icon getIcon(String paramString)
  {
    return INSTANCE.getIconImpl(paramString);
  }
  
  public static Integer getInteger(String paramString)
  {
    return INSTANCE.getIntegerImpl(paramString);
  }
}
