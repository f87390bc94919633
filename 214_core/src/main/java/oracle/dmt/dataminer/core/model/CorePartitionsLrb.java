/*
 * Exposes the CorePartitionsLrb resource bundle through static methods that pass a key to one
 * private instance and return the string, formatted text, image, icon or integer stored under that
 * key. The public constants are the keys for partition fields and filter operator labels. Each
 * constant's value is the same as its name, so the constant and the literal text reach the same
 * entry.
 */
package oracle.dmt.dataminer.core.model;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class CorePartitionsLrb
  extends MessagesBase
{
  private static final String BUNDLE_NAME = "oracle.dmt.dataminer.core.model.CorePartitionsLrb";
  /**
   * Built when the class loads, so every static accessor can delegate to it directly.
   */
  private static final CorePartitionsLrb INSTANCE = new CorePartitionsLrb();
  /**
   * Each key below must exist in the bundle under exactly this text, or the lookup will not find
   * its entry.
   */
  public static final String FILTER_OPERATOR_NOT_CONTAINS = "FILTER_OPERATOR_NOT_CONTAINS";
  public static final String FILTER_OPERATOR_LT = "FILTER_OPERATOR_LT";
  public static final String FILTER_OPERATOR_EXIST = "FILTER_OPERATOR_EXIST";
  public static final String FILTER_OPERATOR_IS = "FILTER_OPERATOR_IS";
  public static final String FILTER_OPERATOR_NOT_STARTS = "FILTER_OPERATOR_NOT_STARTS";
  public static final String FILTER_OPERATOR_END = "FILTER_OPERATOR_END";
  public static final String FILTER_OPERATOR_CONTAINS = "FILTER_OPERATOR_CONTAINS";
  public static final String FILTER_OPERATOR_ISNOT = "FILTER_OPERATOR_ISNOT";
  public static final String PARTITION_EXPRESSION = "PARTITION_EXPRESSION";
  public static final String FILTER_OPERATOR_NOT_END = "FILTER_OPERATOR_NOT_END";
  public static final String PARTITION_NAME = "PARTITION_NAME";
  public static final String PARTITION_ID = "PARTITION_ID";
  public static final String FILTER_OPERATOR_GT = "FILTER_OPERATOR_GT";
  public static final String FILTER_OPERATOR_EQUALS = "FILTER_OPERATOR_EQUALS";
  public static final String FILTER_OPERATOR_STARTS = "FILTER_OPERATOR_STARTS";
  
  private CorePartitionsLrb()
  {
    // The bundle name here duplicates BUNDLE_NAME; change both together.
    super("oracle.dmt.dataminer.core.model.CorePartitionsLrb", CorePartitionsLrb.class.getClassLoader());
  }
  
  public static String getString(String paramString)
  {
    return INSTANCE.getStringImpl(paramString);
  }
  
  public static String get(String paramString)
  {
    // Same result as getString; it is only a shorter name.
    return getString(paramString);
  }
  
  public static Image getImage(String paramString)
  {
    return INSTANCE.getImageImpl(paramString);
  }
  
  public static String format(String paramString, Object... paramVarArgs)
  {
    // The bundle entry for the key acts as the pattern, and the varargs fill its arguments.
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
