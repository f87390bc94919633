/*
 * Gives the export command static access to its resource bundle through one private MessagesBase
 * instance built on first use of the class. The string constants are the bundle keys; each lookup
 * method passes its key straight to the matching MessagesBase implementation on that instance.
 */
package oracle.dbtools.extension.project.commands.export;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class ExportMessages extends MessagesBase {

   public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
   public static final String FILTERS_FILE_NOT_FOUND = "FILTERS_FILE_NOT_FOUND";
   public static final String EXPORT_PROJECT_SETTINGS_NO_SCHEMAS = "EXPORT_PROJECT_SETTINGS_NO_SCHEMAS";
   public static final String FILTER_DOESNT_MATCH_ANY_VIEW = "FILTER_DOESNT_MATCH_ANY_VIEW";
   public static final String EXPORTED_N_OBJECTS = "EXPORTED_N_OBJECTS";
   public static final String INTERNAL_FILTERS_MISSING = "INTERNAL_FILTERS_MISSING";
   public static final String FILTER_SYNTAX_ERROR = "FILTER_SYNTAX_ERROR";
   public static final String EXPORT_PROJECT_NOT_IDENTIFIED = "EXPORT_PROJECT_NOT_IDENTIFIED";
   public static final String LISTED_N_OBJECTS = "LISTED_N_OBJECTS";
   public static final String INTERNAL_FILTERS_FOUND = "INTERNAL_FILTERS_FOUND";
   public static final String EXPORT_ELAPSED = "EXPORT_ELAPSED";
   public static final String EXPORT_ERRORS = "EXPORT_ERRORS";
   public static final String FILTER_DOESNT_MATCH_ANY_COLUMN = "FILTER_DOESNT_MATCH_ANY_COLUMN";
   private static final String BUNDLE_NAME = "oracle.dbtools.extension.project.commands.export.ExportMessages";
   /**
    * The private constructor makes this the only instance, loading the bundle named BUNDLE_NAME
    * through this class's class loader.
    */
   private static final ExportMessages INSTANCE = new ExportMessages();

   private ExportMessages() {
      super(BUNDLE_NAME, ExportMessages.class.getClassLoader());
   }

   public static ResourceBundle getBundle() {
      return INSTANCE.getResourceBundle();
   }

   public static String getString(String key) {
      return INSTANCE.getStringImpl(key);
   }

   /**
    * get is a shorter alias for getString and returns the same result.
    */
   public static String get(String key) {
      return getString(key);
   }
   
   public static Image getImage(String key) {
      return INSTANCE.getImageImpl(key);
   }

   /**
    * Passes the arguments to formatImpl, which fills them into the message stored under key.
    */
   public static String format(String key, Object... arguments){
      return INSTANCE.formatImpl(key, arguments);
   }

   public static Icon getIcon(String key) {
      return INSTANCE.getIconImpl(key);
   }
   
   public static Integer getInteger(String key) {
      return INSTANCE.getIntegerImpl(key);
   }
}
