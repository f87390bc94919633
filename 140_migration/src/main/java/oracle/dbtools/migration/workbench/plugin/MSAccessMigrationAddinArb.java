/*
 * Gives the Access plugin static access to its localized strings, images, icons and integers. One
 * private instance is created when the class is initialized, bound to the bundle named by
 * BUNDLE_NAME through this class's class loader. Every static method forwards to the matching
 * MessagesBase implementation on that instance. The public constants are the keys callers pass in,
 * such as the capture dialog's title and its error messages.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class MSAccessMigrationAddinArb extends MessagesBase 
{
  /**
   * Each constant's value is its own name. The string, not the Java name, must match an entry in
   * the bundle, so a changed value needs the same change in the bundle.
   */
  public static final String CAPTURE_DIALOG_LBL_OK_BUTTON = "CAPTURE_DIALOG_LBL_OK_BUTTON"; 
  public static final String LOADING_XML = "LOADING_XML"; 
  public static final String ACCESS_DB_PASSWORD = "ACCESS_DB_PASSWORD"; 
  /**
   * Shown by the capture dialog when the chosen name does not end with xml.
   */
  public static final String NOT_A_VALID_XML = "NOT_A_VALID_XML"; 
  public static final String ACCESS_RUN_EXPORTER_2007_LABEL = "ACCESS_RUN_EXPORTER_2007_LABEL"; 
  public static final String DIALOG_INFORMATION_TEXT = "DIALOG_INFORMATION_TEXT"; 
  public static final String MSG_TEMP_MOVE = "MSG_TEMP_MOVE"; 
  public static final String ACCESS_CHANGE_MDB_LABEL = "ACCESS_CHANGE_MDB_LABEL"; 
  public static final String ACCESS_CHANGE_MDB_TITLE = "ACCESS_CHANGE_MDB_TITLE"; 
  public static final String ACCESS_RUN_EXPORTER_2002_LABEL = "ACCESS_RUN_EXPORTER_2002_LABEL"; 
  public static final String ACCESS_RUN_EXPORTER_97_LABEL = "ACCESS_RUN_EXPORTER_97_LABEL"; 
  public static final String MSG_COULDNT_LOCATE_ACCESS = "MSG_COULDNT_LOCATE_ACCESS"; 
  public static final String ACCESS_CHANGE_MDB_OPTION = "ACCESS_CHANGE_MDB_OPTION"; 
  public static final String ACCESS_EXPORTER_LABEL = "ACCESS_EXPORTER_LABEL"; 
  public static final String ACCESS_CAPTURE_EXPORTER_LABEL = "ACCESS_CAPTURE_EXPORTER_LABEL"; 
  public static final String CAPTURE_DIALOG_LBL_FILE_PATH = "CAPTURE_DIALOG_LBL_FILE_PATH"; 
  public static final String ACCESS_TABLE_ID = "ACCESS_TABLE_ID";  
  public static final String MSG_TEMP_MOVE_BACK = "MSG_TEMP_MOVE_BACK"; 
  public static final String CAPTURE_DIALOG_LBL_BROWSE_BUTTON = "CAPTURE_DIALOG_LBL_BROWSE_BUTTON"; 
  public static final String MIGPREFS_TIP_REMOVE_LOCAL_TABLES = "MIGPREFS_TIP_REMOVE_LOCAL_TABLES"; 
  public static final String ACCESS_DB_USER = "ACCESS_DB_USER"; 
  public static final String MIGPREFS_ACCESS_OPTIONS = "MIGPREFS_ACCESS_OPTIONS"; 
  /**
   * Shown by the capture dialog when the file cannot be opened or parsed, or fails validation
   * against the bundled DTD.
   */
  public static final String DOCUMENT_NOT_GENERATED_FROM_TOOL = "DOCUMENT_NOT_GENERATED_FROM_TOOL";
  public static final String ACCESS_CAPTURE_DIALOG_TITLE = "ACCESS_CAPTURE_DIALOG_TITLE"; 
  public static final String CONNECTION = "CONNECTION"; 
  public static final String TITLE_COULDNT_LOCATE_ACCESS = "TITLE_COULDNT_LOCATE_ACCESS"; 
  public static final String MIGPREFS_REMOVE_LOCAL_TABLES = "MIGPREFS_REMOVE_LOCAL_TABLES";
  public static final String ACCESS_RUN_EXPORTER_2003_LABEL = "ACCESS_RUN_EXPORTER_2003_LABEL"; 
  public static final String ACCESS_COLUMN_ID = "ACCESS_COLUMN_ID"; 
  public static final String ACCESS_RUN_EXPORTER_2000_LABEL = "ACCESS_RUN_EXPORTER_2000_LABEL";

  /**
   * Base name of the bundle; it equals this class's qualified name and is resolved through this
   * class's loader in the constructor.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.plugin.MSAccessMigrationAddinArb"; 
  /**
   * Created eagerly during class initialization; because the constructor is private, this is the
   * only instance, and every static method below uses it.
   */
  private static final MSAccessMigrationAddinArb INSTANCE = 
      new MSAccessMigrationAddinArb(); 

  private MSAccessMigrationAddinArb() 
  {
    super( BUNDLE_NAME, MSAccessMigrationAddinArb.class.getClassLoader());
  }

  public static ResourceBundle getBundle() 
  {
    return INSTANCE.getResourceBundle();
  }

  public static String getString(String name) 
  {
    return INSTANCE.getStringImpl(name);
  }

  /**
   * Alias of getString, for callers that use the shorter name.
   */
  public static String get(String name) 
  {
    return getString(name);
  }
  
  public static Image getImage(String name) 
  {
    return INSTANCE.getImageImpl(name);
  }

  public static String format(String name,Object... arguments) 
  {
    return INSTANCE.formatImpl(name,arguments);
  }

  public static Icon getIcon(String name) 
  {
    return INSTANCE.getIconImpl(name);
  }

  public static Integer getInteger(String name) 
  {
    return INSTANCE.getIntegerImpl(name);
  }
}
