/*
 * Gives static, key-based access to the datapump help text resource bundle through one private
 * instance that is built when the class initializes. Each public string constant is a lookup key,
 * and each static accessor forwards to the matching inherited implementation method on that
 * instance. Callers pass a constant, such as DUMPFILE_P, to getString, get or format instead of
 * typing the key text. No state is kept beyond that shared instance, and no call order is needed.
 */
package oracle.dbtools.extension.datapump.help;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Subclasses the shared message base only so that it can bind that base to this package's help
 * bundle, and it adds no lookup logic of its own.
 */
public class Help extends MessagesBase {
  public static final String REMAPTABLESPACES_P = "REMAPTABLESPACES_P";
  public static final String EXPORT = "EXPORT";
  public static final String JOBNAME_P = "JOBNAME_P";
  public static final String POS1_P = "POS1_P";
  public static final String NAMEEXPR_P = "NAMEEXPR_P";
  public static final String ENCRYPTIONPASSWORD_P = "ENCRYPTIONPASSWORD_P";
  /**
   * Unlike the other keys, this value is the literal size pattern text and not an upper-case name,
   * so any lookup with it uses that whole brace-and-bar string as the bundle key.
   */
  public static final String __n__B_KB_MB_GB_TB__ = "{<n>{B|KB|MB|GB|TB}}";
  public static final String EXCLUDEEXPR_P = "EXCLUDEEXPR_P";
  public static final String DUMPURI_P = "DUMPURI_P";
  public static final String WAIT_P = "WAIT_P";
  public static final String STORAGE_P = "STORAGE_P";
  public static final String VERSION_P = "VERSION_P";
  public static final String LOGFILE_P = "LOGFILE_P";
  public static final String COPYCLOUD_P = "COPYCLOUD_P";
  public static final String SEGMENTATTRIBUTES_P = "SEGMENTATTRIBUTES_P";
  public static final String TABLEEXISTS_P = "TABLEEXISTS_P";
  public static final String COLUMNENCRYPTION_P = "COLUMNENCRYPTION_P";
  public static final String DIRECTORY_P = "DIRECTORY_P";
  public static final String DEFAULT_P = "DEFAULT_P";
  public static final String VERBOSE_P = "VERBOSE_P";
  public static final String DUMPFILE_P = "DUMPFILE_P";
  public static final String TABLECOMPRESSION_P = "TABLECOMPRESSION_P";
  public static final String DATAPUMP = "DATAPUMP";
  public static final String ENCRYPTIONALGORITHM_P = "ENCRYPTIONALGORITHM_P";
  public static final String FLASHBACKSCN_P = "FLASHBACKSCN_P";
  public static final String LOGDIRECTORY_P = "LOGDIRECTORY_P";
  public static final String IMPORT = "IMPORT";
  public static final String REUSEFILE_P = "REUSEFILE_P";
  public static final String REMAPSCHEMAS_P = "REMAPSCHEMAS_P";
  public static final String DUMPDIRECTORY_P = "DUMPDIRECTORY_P";
  public static final String EXCLUDELIST_P = "EXCLUDELIST_P";
  public static final String INCLUDEROWS_P = "INCLUDEROWS_P";
  public static final String SCHEMAS_P = "SCHEMAS_P";
  public static final String ESTIMATE_P = "ESTIMATE_P";
  public static final String FILESIZE_P = "FILESIZE_P";
  public static final String NAMELIST_P = "NAMELIST_P";
  public static final String OBJECTID_P = "OBJECTID_P";
  public static final String CREDENTIAL_P = "CREDENTIAL_P";
  public static final String ENCRYPTION_P = "ENCRYPTION_P";
  public static final String INCLUDEMETADATA_P = "INCLUDEMETADATA_P";
  public static final String SKIPUNUSABLEINDEXES_P = "SKIPUNUSABLEINDEXES_P";
  public static final String DEBUG_P = "DEBUG_P";
  public static final String INCLUDELIST_P = "INCLUDELIST_P";
  public static final String PARALLEL_P = "PARALLEL_P";
  public static final String ENCRYPTIONMODE_P = "ENCRYPTIONMODE_P";
  public static final String COMPRESSION_P = "COMPRESSION_P";
  public static final String INCLUDEEXPR_P = "INCLUDEEXPR_P";
  public static final String NOEXEC_P = "NOEXEC_P";

  /**
   * The base name equals this class's fully qualified name, and the constructor pairs it with this
   * class's own class loader for the bundle lookup.
   */
  private static final String BUNDLE_NAME =
      "oracle.dbtools.extension.datapump.help.Help";

  /**
   * Created during class initialization, so it exists before any static accessor below can run and
   * every accessor shares this one object.
   */
  private static final Help INSTANCE = new Help();

  /**
   * Private so that INSTANCE is the only object, and callers reach the bundle only through the
   * static methods.
   */
  private Help() {
    super(BUNDLE_NAME, Help.class.getClassLoader());
  }

  public static java.util.ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * A shorter alias that returns exactly what getString returns for the same key.
   */
  public static String get(String key) {
    return getString(key);
  }

  /**
   * The varargs arguments are passed on unchanged as one array for the base class to substitute
   * into the text found under key.
   */
  public static String format(String key, Object... arguments) {
    return INSTANCE.formatImpl(key, arguments);
  }

  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
