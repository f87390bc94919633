/*
 * Gives static lookups of help text, images, icons and integers from one resource bundle. Each
 * call forwards to a single shared instance, and its inherited methods resolve the key.
 */
package oracle.dbtools.migrateadvisor.help;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class Help extends MessagesBase
{

  /**
   * The string value, not the field name, is the key looked up in the bundle, so a value must
   * change along with its bundle entry.
   */
  public static final String FULL_P = "FULL_P";
  public static final String PROPERTIES = "PROPERTIES";
  public static final String ANALYSISPROPS_P = "ANALYSISPROPS_P";
  public static final String EXCLUDESCHEMAS_P = "EXCLUDESCHEMAS_P";
  public static final String ADVISE_EX = "ADVISE_EX";
  public static final String TARGETTYPE_P = "TARGETTYPE_P";
  public static final String REPORTFORMAT_P = "REPORTFORMAT_P";
  public static final String VERSION_EX = "VERSION_EX";
  public static final String MAXTEXTDATAROWS_P = "MAXTEXTDATAROWS_P";
  public static final String MAXRELEVANTOBJECTS_P = "MAXRELEVANTOBJECTS_P";
  public static final String OUTFILEPREFIX_P = "OUTFILEPREFIX_P";
  public static final String MIGRATEADVISOR_EX = "MIGRATEADVISOR_EX";
  public static final String OUTDIR_P = "OUTDIR_P";
  public static final String VERSION = "VERSION";
  public static final String ADVISE = "ADVISE";
  public static final String MIGRATIONMETHOD_P = "MIGRATIONMETHOD_P";
  public static final String SQLTEXT_P = "SQLTEXT_P";
  public static final String SCHEMAS_P = "SCHEMAS_P";
  public static final String PROPERTIES_EX = "PROPERTIES_EX";
  public static final String VERBOSE_P = "VERBOSE_P";

  /**
   * Same as this class's fully qualified name, so the resource is named within this class's own
   * package.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.migrateadvisor.help.Help"; //$NON-NLS-1$

  /**
   * Built once during class initialization, and every static method reads through it.
   */
  private static final Help INSTANCE = new Help();
  
  /**
   * Private, so INSTANCE stays the only instance.
   */
  private Help()
  {
    // Passing this class's loader resolves the bundle from wherever Help itself was loaded.
    super(BUNDLE_NAME,Help.class.getClassLoader());
  }
    
  public static ResourceBundle getBundle()
  {
    return INSTANCE.getResourceBundle();
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }
  
  /**
   * Alias for getString with the identical result.
   */
  public static String get(String key) {
    return getString(key);
  }
  
  public static Image getImage(String key)
  {
    return INSTANCE.getImageImpl(key);
  }

  /**
   * Forwards the varargs array unchanged; calling with no arguments passes an empty array.
   */
  public static String format(String key, Object... arguments)
  {
    return INSTANCE.formatImpl(key, arguments);
  }
  
  public static Icon getIcon(String key) {
	  return INSTANCE.getIconImpl(key);
  }
  
  public static Integer getInteger(String key)
  {
    return INSTANCE.getIntegerImpl(key);
  }
}
