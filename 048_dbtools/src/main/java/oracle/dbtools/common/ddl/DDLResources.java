/*
 * Gives one shared access point to a resource bundle of localized DDL texts, images and icons,
 * looked up by string key. The class holds a single private instance built on MessagesBase, and
 * every public static method hands its key straight to a matching inherited method on that
 * instance. Callers name entries through the String constants below, whose values match their
 * names, then call getString, format, getImage, getIcon or getInteger. The instance is the only
 * state, created once when the class is first initialized, so no setup call is needed before
 * lookups.
 */
package oracle.dbtools.common.ddl;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Serves as both the key catalogue and the lookup front end: the constants are plain keys, while
 * the static methods route through the inherited instance methods. Callers never hold an object of
 * this type, since the constructor is private and every lookup goes through the static methods, so
 * an added accessor must be static and delegate to INSTANCE.
 */
public class DDLResources extends MessagesBase
{
  /**
   * The value of each key constant is exactly its own name, so a constant and the matching literal
   * find the same entry. Renaming a constant while keeping its string leaves lookups unchanged,
   * but editing the string changes which entry is read. The constants are not in alphabetical
   * order, and no shown code depends on their order.
   */
  public static final String BYTE = "BYTE";
  public static final String MATCH_CONS_BY_NAME = "MATCH_CONS_BY_NAME";
  public static final String PROC = "PROC";
  public static final String IGN_TABLESPACE = "IGN_TABLESPACE";
  public static final String FORCE = "FORCE";
  public static final String ENCODING = "ENCODING";
  /**
   * The *_FOLDER_LABEL and *_FOLDER_ICON keys come in pairs that share a prefix. A new pair needs
   * both constants and matching bundle entries.
   */
  public static final String ANALYTIC_VIEW_FOLDER_LABEL = "ANALYTIC_VIEW_FOLDER_LABEL";
  public static final String MATCH_CONS_BY_DEF = "MATCH_CONS_BY_DEF";
  public static final String GEN_CON = "GEN_CON";
  public static final String OVERWRITE_DIR = "OVERWRITE_DIR";
  public static final String DIR_REQUIRED = "DIR_REQUIRED";
  public static final String CONFIRM_OVERWRITE = "CONFIRM_OVERWRITE";
  public static final String QUEUE_FOLDER_LABEL = "QUEUE_FOLDER_LABEL";
  /**
   * REF_CONS and REF_CON, declared a few lines apart, are different strings and therefore separate
   * bundle entries, so one cannot stand in for the other.
   */
  public static final String REF_CONS = "REF_CONS";
  public static final String PARTITIONING = "PARTITIONING";
  public static final String HIERARCHY_FOLDER_LABEL = "HIERARCHY_FOLDER_LABEL";
  public static final String REF_CON = "REF_CON";
  /**
   * DATABASE_LINK_FOLDER_ICON and DB_LINK_FOLDER_ICON are distinct keys with distinct strings. The
   * same holds for DATABASE_LINK_FOLDER_LABEL and DB_LINK_FOLDER_LABEL, so a change to one entry
   * leaves the other untouched.
   */
  public static final String DATABASE_LINK_FOLDER_ICON = "DATABASE_LINK_FOLDER_ICON";
  public static final String QUEUE_TABLE = "QUEUE_TABLE";
  public static final String GRANT = "GRANT";
  public static final String SEQUENCE_FOLDER_ICON = "SEQUENCE_FOLDER_ICON";
  public static final String DEFAULT_EXPORT_FILENAME = "DEFAULT_EXPORT_FILENAME";
  /**
   * PACKS, PACKB and PACK are three separate keys, so each one resolves to its own entry.
   */
  public static final String PACKS = "PACKS";
  public static final String DEFAULT_CART_FILENAME = "DEFAULT_CART_FILENAME";
  public static final String FILE_FOUND = "FILE_FOUND";
  public static final String MATERIALIZED_VIEW_LOG_FOLDER_ICON = "MATERIALIZED_VIEW_LOG_FOLDER_ICON";
  public static final String MATCH_CONS_GROUP = "MATCH_CONS_GROUP";
  public static final String PACKB = "PACKB";
  public static final String PACKAGE_SPEC_FOLDER_ICON = "PACKAGE_SPEC_FOLDER_ICON";
  public static final String SEQUENCE_FOLDER_LABEL = "SEQUENCE_FOLDER_LABEL";
  public static final String HIERARCHY_FOLDER_ICON = "HIERARCHY_FOLDER_ICON";
  public static final String ATTRIBUTE_DIMENSION_FOLDER_LABEL = "ATTRIBUTE_DIMENSION_FOLDER_LABEL";
  public static final String DEPLOY_OPT_TITLE_PREF = "DEPLOY_OPT_TITLE_PREF";
  public static final String OPEN_FILE = "OPEN_FILE";
  public static final String CREATE_DIRS = "CREATE_DIRS";
  public static final String MAT_VIEW = "MAT_VIEW";
  public static final String LOCATION_LABEL = "LOCATION_LABEL";
  public static final String APEX_FOLDER_ICON = "APEX_FOLDER_ICON";
  public static final String GEN_SCRIPT = "GEN_SCRIPT";
  public static final String TERM = "TERM";
  public static final String TYPE = "TYPE";
  public static final String FILE_REQUIRED = "FILE_REQUIRED";
  public static final String STORAGE = "STORAGE";
  public static final String IGN_HIGH_VALUES = "IGN_HIGH_VALUES";
  public static final String OPERATOR_FOLDER_LABEL = "OPERATOR_FOLDER_LABEL";
  public static final String DATABASE_LINK_FOLDER_LABEL = "DATABASE_LINK_FOLDER_LABEL";
  public static final String PROCEDURE_FOLDER_LABEL = "PROCEDURE_FOLDER_LABEL";
  public static final String FILE_OPEN_ERR = "FILE_OPEN_ERR";
  public static final String FUN = "FUN";
  public static final String PROCEDURE_FOLDER_ICON = "PROCEDURE_FOLDER_ICON";
  public static final String PACKAGE_FOLDER_ICON = "PACKAGE_FOLDER_ICON";
  public static final String SAVE_AS_SEP_DIRS = "SAVE_AS_SEP_DIRS";
  /**
   * CON and CONS are separate keys, like GEN_CON, GEN_CON_IDX and GEN_REF_CON, which also each
   * read their own entry.
   */
  public static final String CON = "CON";
  public static final String QUEUE_TABLE_FOLDER_LABEL = "QUEUE_TABLE_FOLDER_LABEL";
  public static final String DIRECTORY_FOLDER_ICON = "DIRECTORY_FOLDER_ICON";
  public static final String DIFF_DDL_GEN_OPTIONS = "DIFF_DDL_GEN_OPTIONS";
  public static final String DIRECTORY = "DIRECTORY";
  public static final String FILE_TYPE = "FILE_TYPE";
  public static final String COMPARISON_OPTIONS = "COMPARISON_OPTIONS";
  public static final String TYPE_FOLDER_ICON = "TYPE_FOLDER_ICON";
  public static final String REFCONSTRAINT_FOLDER_LABEL = "REFCONSTRAINT_FOLDER_LABEL";
  public static final String OPERATOR_FOLDER_ICON = "OPERATOR_FOLDER_ICON";
  public static final String GENERAL_GROUP = "GENERAL_GROUP";
  public static final String SYN = "SYN";
  public static final String DIR_FOUND = "DIR_FOUND";
  public static final String INVALID_FILE = "INVALID_FILE";
  public static final String IND = "IND";
  public static final String TRIG = "TRIG";
  public static final String SAVE_AS_MULTIPLE_FILES = "SAVE_AS_MULTIPLE_FILES";
  public static final String GEN_SQL_TERM = "GEN_SQL_TERM";
  public static final String DROP = "DROP";
  public static final String DB_LINK_FOLDER_LABEL = "DB_LINK_FOLDER_LABEL";
  public static final String SYNONYM_FOLDER_ICON = "SYNONYM_FOLDER_ICON";
  public static final String QUEUE = "QUEUE";
  public static final String GEN_SCHEMA = "GEN_SCHEMA";
  public static final String SAVE_AS_TYPE_NA = "SAVE_AS_TYPE_NA";
  public static final String SCHEMA_GROUP = "SCHEMA_GROUP";
  public static final String GEN_PASS = "GEN_PASS";
  public static final String QUEUE_FOLDER_ICON = "QUEUE_FOLDER_ICON";
  public static final String IGN_SEG_ATTR = "IGN_SEG_ATTR";
  public static final String GEN_REF_CON = "GEN_REF_CON";
  public static final String PACKAGE_SPEC_FOLDER_LABEL = "PACKAGE_SPEC_FOLDER_LABEL";
  public static final String MATERIALIZED_VIEW_FOLDER_ICON = "MATERIALIZED_VIEW_FOLDER_ICON";
  public static final String MATERIALIZED_VIEW_FOLDER_LABEL = "MATERIALIZED_VIEW_FOLDER_LABEL";
  public static final String DB_LINK = "DB_LINK";
  public static final String APEX_FOLDER_LABEL = "APEX_FOLDER_LABEL";
  public static final String APEX_PAGE_FOLDER_ICON = "APEX_PAGE_FOLDER_ICON";
  public static final String DDL_GEN_OPTIONS = "DDL_GEN_OPTIONS";
  public static final String PACKAGE_FOLDER_LABEL = "PACKAGE_FOLDER_LABEL";
  public static final String RPT_CONS_NAME_DIFF = "RPT_CONS_NAME_DIFF";
  public static final String SCHEMA = "SCHEMA";
  public static final String SAVE_AS_WORKSHEET = "SAVE_AS_WORKSHEET";
  public static final String VIEW_FOLDER_LABEL = "VIEW_FOLDER_LABEL";
  public static final String IGN_TBL_COL_POS = "IGN_TBL_COL_POS";
  public static final String FUNCTION_FOLDER_LABEL = "FUNCTION_FOLDER_LABEL";
  public static final String ALTER = "ALTER";
  public static final String VIEW_FOLDER_ICON = "VIEW_FOLDER_ICON";
  public static final String DEFAULT_EXPORT = "DEFAULT_EXPORT";
  public static final String REFCONSTRAINT_FOLDER_ICON = "REFCONSTRAINT_FOLDER_ICON";
  public static final String NO_DEFAULT_DIR = "NO_DEFAULT_DIR";
  public static final String DEP = "DEP";
  public static final String OPER = "OPER";
  public static final String DDL_OPTIONS = "DDL_OPTIONS";
  public static final String CASCADE = "CASCADE";
  public static final String DEFAULT_DIR_NOT_WRITABLE = "DEFAULT_DIR_NOT_WRITABLE";
  public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";
  public static final String SAVE_AS_SINGLE = "SAVE_AS_SINGLE";
  public static final String PACK = "PACK";
  public static final String PRETTY = "PRETTY";
  public static final String INVALID_DEFAULT_DIR = "INVALID_DEFAULT_DIR";
  public static final String DB_LINK_FOLDER_ICON = "DB_LINK_FOLDER_ICON";
  public static final String NO_DIR = "NO_DIR";
  public static final String SYNONYM_FOLDER_LABEL = "SYNONYM_FOLDER_LABEL";
  public static final String PACKAGE_BODY_FOLDER_LABEL = "PACKAGE_BODY_FOLDER_LABEL";
  public static final String VIEW = "VIEW";
  public static final String MAINTAIN_SCHEMA = "MAINTAIN_SCHEMA";
  public static final String UNABLE_TO_DELETE_FILE = "UNABLE_TO_DELETE_FILE";
  public static final String DEFAULT_DEPLOY_FILENAME = "DEFAULT_DEPLOY_FILENAME";
  public static final String TRIGGER_FOLDER_LABEL = "TRIGGER_FOLDER_LABEL";
  public static final String DATA = "DATA";
  public static final String CONSTRAINT_FOLDER_LABEL = "CONSTRAINT_FOLDER_LABEL";
  public static final String MAT_VIEW_LOG = "MAT_VIEW_LOG";
  public static final String STATS = "STATS";
  public static final String IGN_PARTITIONING = "IGN_PARTITIONING";
  public static final String TABLESPACE = "TABLESPACE";
  public static final String CONSOLIDATE_SCHEMA = "CONSOLIDATE_SCHEMA";
  public static final String SAVE_AS = "SAVE_AS";
  public static final String TABLE_FOLDER_ICON = "TABLE_FOLDER_ICON";
  public static final String INVALID_DIR = "INVALID_DIR";
  public static final String CONSTRAINT_FOLDER_ICON = "CONSTRAINT_FOLDER_ICON";
  public static final String TRUNCATE = "TRUNCATE";
  public static final String SAVE_AS_BY_TYPE = "SAVE_AS_BY_TYPE";
  public static final String GEN_DATE = "GEN_DATE";
  public static final String CONS = "CONS";
  public static final String MATERIALIZED_VIEW_LOG_FOLDER_LABEL = "MATERIALIZED_VIEW_LOG_FOLDER_LABEL";
  public static final String SAVE_AS_CSTORAGE_MULTIPLE_FILES = "SAVE_AS_CSTORAGE_MULTIPLE_FILES";
  public static final String DIRECTORY_FOLDER_LABEL = "DIRECTORY_FOLDER_LABEL";
  public static final String TAB = "TAB";
  public static final String FILE_LABEL = "FILE_LABEL";
  public static final String CONNECTION_FOLDER_ICON = "CONNECTION_FOLDER_ICON";
  public static final String INDEX_FOLDER_LABEL = "INDEX_FOLDER_LABEL";
  public static final String NO_SAVE_AS = "NO_SAVE_AS";
  public static final String TYPE_FOLDER_LABEL = "TYPE_FOLDER_LABEL";
  public static final String TRIGGER_FOLDER_ICON = "TRIGGER_FOLDER_ICON";
  public static final String ATTRIBUTE_DIMENSION_FOLDER_ICON = "ATTRIBUTE_DIMENSION_FOLDER_ICON";
  public static final String CONFIRM_DEFAULT_DIR = "CONFIRM_DEFAULT_DIR";
  public static final String ANALYTIC_VIEW_FOLDER_ICON = "ANALYTIC_VIEW_FOLDER_ICON";
  public static final String PACKAGE_BODY_FOLDER_ICON = "PACKAGE_BODY_FOLDER_ICON";
  public static final String GEN_CON_IDX = "GEN_CON_IDX";
  public static final String INDEX_FOLDER_ICON = "INDEX_FOLDER_ICON";
  public static final String DDL_NOT_AVAIL = "DDL_NOT_AVAIL";
  public static final String INVALID_FILE_EXISTS = "INVALID_FILE_EXISTS";
  public static final String ALL_DEP = "ALL_DEP";
  public static final String PHYSICAL_GROUP = "PHYSICAL_GROUP";
  public static final String DEPS = "DEPS";
  public static final String TABLE_FOLDER_LABEL = "TABLE_FOLDER_LABEL";
  public static final String OVERWRITE_FILE = "OVERWRITE_FILE";
  public static final String SAVE_AS_CLIPBOARD = "SAVE_AS_CLIPBOARD";
  public static final String DATA_FOLDER_LABEL = "DATA_FOLDER_LABEL";
  public static final String SEQ = "SEQ";
  public static final String GEN_COMMENTS = "GEN_COMMENTS";
  public static final String COMPRESSION = "COMPRESSION";
  public static final String IGN_PHYS = "IGN_PHYS";
  public static final String VERSION = "VERSION";
  public static final String FUNCTION_FOLDER_ICON = "FUNCTION_FOLDER_ICON";
  public static final String NOT_WRITABLE = "NOT_WRITABLE";
  public static final String CONFIRM_CREATE_DIR = "CONFIRM_CREATE_DIR";
  public static final String LOG_COMPARE = "LOG_COMPARE";
  public static final String TARGET_OPTIONS = "TARGET_OPTIONS";
  public static final String IGN_STG = "IGN_STG";
  public static final String APEX_PAGE_FOLDER_LABEL = "APEX_PAGE_FOLDER_LABEL";
  public static final String DIR_LABEL = "DIR_LABEL";
  public static final String QUEUE_TABLE_FOLDER_ICON = "QUEUE_TABLE_FOLDER_ICON";
  
// Class properties.
  private static final String BUNDLE_NAME = "oracle.dbtools.common.ddl.DDLResources"; // reference bundle
  /**
   * Initializing this field runs the private constructor exactly once per loaded copy of the
   * class. That happens on the first call to any static method, not on the first use of a key
   * constant, because Java inlines String constants set from literals and reading them does not
   * initialize the class.
   */
  private static final DDLResources INSTANCE = new DDLResources(); // sharable instance of this class.
  
// Private constructor, should not be instantiated.
private DDLResources() {
    // BUNDLE_NAME is this class's own fully qualified name. The superclass receives it along with
    // the loader that loaded DDLResources, so the bundle is tied to that loader and not to the
    // loader of any class that calls in.
    super(BUNDLE_NAME, DDLResources.class.getClassLoader());
}
  
  
// Public methods - These methods allow for easy access to bundle, preventing the need to 
// reference the bundle and instantiate it.
public static ResourceBundle getBundle() {
    // Returns the bundle exactly as the shared instance exposes it, with no copy or wrapping here.
    // Callers can read it directly when they need a key that has no constant.
    return INSTANCE.getResourceBundle();
  }
  
  /**
   * Lookup is done wholly by the inherited getStringImpl, so its handling of an unknown or null
   * key is what every string caller sees.
   */
  public static String getString(final String key) {
    return INSTANCE.getStringImpl(key);
  }
  
  /**
   * A shorter alias that calls getString, so both names always return the same result for the same
   * key.
   */
  public static String get(final String key) {
    return getString(key);
  }
  
  /**
   * Passes the key to the inherited getImageImpl and returns its result unchanged. A key for an
   * image entry must name an entry the superclass can turn into an Image.
   */
  public static Image getImage(final String key) {
      return INSTANCE.getImageImpl(key);
    }

   /**
    * The varargs arguments reach formatImpl as one array. A call with no trailing values passes an
    * empty array, and a call with a single explicit null array passes null rather than a
    * one-element array. For example, format(FILE_FOUND, "a.sql") hands formatImpl the array
    * ["a.sql"].
    */
   public static String format(final String key, final Object... arguments) {
     return INSTANCE.formatImpl(key, arguments);
    }

 /**
  * Works like getImage but returns the Swing Icon form from getIconImpl, so Swing components can
  * take the result directly.
  */
 public static Icon getIcon(final String key) {
     return INSTANCE.getIconImpl(key);
   }

  /**
   * Returns the wrapper type Integer from getIntegerImpl. Callers that unbox it to int depend on
   * that method always producing a value.
   */
  public static Integer getInteger(final String key) {
      return INSTANCE.getIntegerImpl(key);
    }
  
  
}
