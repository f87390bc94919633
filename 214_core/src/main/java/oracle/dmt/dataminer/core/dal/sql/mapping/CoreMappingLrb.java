/*
 * Exposes the CoreMappingLrb resource bundle through static methods, each of which hands its key
 * to one private instance. That instance is created when the class loads and is bound to the
 * bundle through this class's loader.
 */
package oracle.dmt.dataminer.core.dal.sql.mapping;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class CoreMappingLrb
  extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dmt.dataminer.core.dal.sql.mapping.CoreMappingLrb";
  /**
   * Built once at class initialisation; every static method below goes through this single
   * instance.
   */
  private static final CoreMappingLrb INSTANCE = new CoreMappingLrb();
  public static final String INTERCEPT_NAME = "INTERCEPT_NAME";
  
  private CoreMappingLrb()
  {
    // The bundle name is repeated literally here, so it must stay in step with BUNDLE_NAME.
    super("oracle.dmt.dataminer.core.dal.sql.mapping.CoreMappingLrb", CoreMappingLrb.class.getClassLoader());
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
