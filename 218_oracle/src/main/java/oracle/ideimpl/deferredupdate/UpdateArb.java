/*
 * Supplies the messages of deferred update failures as a list resource bundle. Each public key
 * constant pairs with an English pattern in contents. format looks the pattern up by key and fills
 * its numbered placeholders with the arguments.
 */
package oracle.ideimpl.deferredupdate;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * The resources for deferred updates: the messages of the update tasks, formatted by key.
 **/
public class UpdateArb extends ListResourceBundle {
  public static final String CREATE_DIR_FAILED = "CREATE_DIR_FAILED";
  public static final String DELETE_FAILED = "DELETE_FAILED";
  public static final String DELETE_FAILED_BACKUP = "DELETE_FAILED_BACKUP";
  public static final String READ_FAILED = "READ_FAILED";
  public static final String EXTRACT_FAILED = "EXTRACT_FAILED";
  public static final String WRITE_FAILED = "WRITE_FAILED";
  public static final String DIRECTORY_IN_THE_WAY = "DIRECTORY_IN_THE_WAY";
  public static final String RESTORE_DELETED_FILE_FAILED_1 = "RESTORE_DELETED_FILE_FAILED_1";
  public static final String RESTORE_DELETED_FILE_FAILED_2 = "RESTORE_DELETED_FILE_FAILED_2";
  public static final String BACKUP_DELETE_FAILED = "BACKUP_DELETE_FAILED";
  public static final String ROLLBACK_FAILED = "ROLLBACK_FAILED";

  /**
   * Each row is a key and its MessageFormat pattern, and {0} and {1} are filled from format's
   * arguments in order. DIRECTORY_IN_THE_WAY uses {0} twice, so its one argument fills both
   * places.
   */
  static final Object[][] contents =
    {{CREATE_DIR_FAILED, "Failed to create directory {0}."},
     {DELETE_FAILED, "Failed to delete {0}."},
     {DELETE_FAILED_BACKUP, "Unable to delete file: failed to back up {0} to {1}."},
     {READ_FAILED, "Unable to read {0}."},
     {EXTRACT_FAILED, "Failed to extract zip entry to {0}."},
     {WRITE_FAILED, "Failed to write {0}."},
     {DIRECTORY_IN_THE_WAY, "Failed to create file {0}, because {0} is an existing directory."},
     {RESTORE_DELETED_FILE_FAILED_1, "Unable to restore original file {0} because a new file exists in its place."},
     {RESTORE_DELETED_FILE_FAILED_2, "Unable to restore deleted file {0}; a backup is in {1}."},
     {BACKUP_DELETE_FAILED, "Failed to delete backup file {0}."},
     {ROLLBACK_FAILED, "Failed to roll back task: {0}"}};

  public Object[][] getContents() {
    return contents;
  }

  /** The message of the key in the default locale, its {n} placeholders filled with the arguments. */
  public static String format(String key, Object... args) {
    // getBundle resolves the bundle by this class's name, and a key missing from contents makes
    // getString throw MissingResourceException. For example, format(DELETE_FAILED, file) gives
    // "Failed to delete ", then the file's text, then a period.
    return MessageFormat.format(ResourceBundle.getBundle(UpdateArb.class.getName()).getString(key), args);
  }
}
