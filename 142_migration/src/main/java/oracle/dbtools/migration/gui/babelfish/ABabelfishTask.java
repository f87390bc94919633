/*
 * Base for background tasks around the Sybase, SQL Server and DB2 translators, holding
 * per-translator constants and static helpers that resolve them. Each translator is named by one
 * of three title strings. getJarFiles, getPackageName and getPackageFileName match that name
 * case-insensitively and return its jar list, package name or package script path. Jar paths are
 * built under an install home found two directories above the code-source location of
 * InstallSQLTranslatorMenu, then converted to the platform separator. Protected helpers give
 * subclasses file-name handling and a password prompt.
 */
package oracle.dbtools.migration.gui.babelfish;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.javatools.util.ClosureException;

public abstract class ABabelfishTask extends RaptorTask<Void> {
  public static final String SYBASETRANSLATOR = "Sybase SQL Translator";
  public static final String SQLSERVERTRANSLATOR = "SQL Server SQL Translator";
  public static final String DB2FINGERPRINTER = "DB2 SQL Fingerprinter";

  public static final String SYBASEPACKAGEFILENAME = "offline/package_sybase.sql";
  public static final String SQLSERVERPACKAGEFILENAME = "offline/package_sqlserver.sql";
  public static final String DB2PACKAGEFILENAME = "offline/package_db2.sql";

  public static final String SYBASEPACKAGENAME = "sybase_tsql_translator";
  public static final String SQLSERVERPACKAGENAME = "sqlserver_tsql_translator";
  public static final String DB2PACKAGENAME = "db2_sql_fingerprinter";

  public static final String SYBASEZIP = "sybase_translator.zip";
  public static final String SQLSERVERZIP = "sqlserver_translator.zip";
  public static final String DB2ZIP = "db2_fingerpinter.zip";

  /**
   * The three file lists differ only in the database-specific load scripts and package script.
   */
  public static final String[] SYBASEFILES = { "create_profile.sh", "create_profile.sql", "load_abstract.sh",
      "load_sybase.sh", "loadjava_sybase.sh", "package_sybase.sql", "permission_profile_run.sql",
      "permission_profile_create.sql", "permission_translator_create.sql", "permission_translator_run.sql",
      "run.sql" };

  public static final String[] SQLSERVERFILES = { "create_profile.sh", "create_profile.sql", "load_abstract.sh",
      "load_sqlserver.sh", "loadjava_sqlserver.sh", "package_sqlserver.sql", "permission_profile_run.sql",
      "permission_profile_create.sql", "permission_translator_create.sql", "permission_translator_run.sql",
      "run.sql" };

  public static final String[] DB2FILES = { "create_profile.sh", "create_profile.sql", "load_abstract.sh",
      "load_db2.sh", "loadjava_db2.sh", "package_db2.sql", "permission_profile_run.sql",
      "permission_profile_create.sql", "permission_translator_create.sql", "permission_translator_run.sql", "run.sql" };

  public ABabelfishTask(final String title) {
    super(title);
  }

  public ABabelfishTask(final String title, final boolean background) {
    super(title, background);
  }

  public ABabelfishTask(final String title, final boolean background, final IRaptorTaskRunMode mode) {
    super(title, background, mode);
  }

  /**
   * Returns absolute jar paths under the install home. The Sybase list is the SQL Server list plus
   * the Sybase jar, and the DB2 list swaps the SQL Server jar for the DB2 translation jar. The
   * translator name must be one of the three constants.
   */
  public static String[] getJarFiles(String translator) {
    String home = getInstallHome();
    String[] files = null;
    if (translator.equalsIgnoreCase(SYBASETRANSLATOR)) {
      files = new String[] { home + "lib/antlr-all-2.7.6.jar", home + "lib/antlr-runtime-3.1.3.jar",
          home + "lib/stringtemplate-3.1b1.jar", home + "lib/PropertyStorage.jar",
          home + "extensions/oracle.sqldeveloper.migration.translation.core.jar",
          home + "extensions/oracle.sqldeveloper.migration.jar",
          home + "extensions/oracle.sqldeveloper.migration.sqlserver.jar",
          home + "extensions/oracle.sqldeveloper.migration.sybase.jar" };
    } else if (translator.equalsIgnoreCase(SQLSERVERTRANSLATOR)) {
      files = new String[] { home + "lib/antlr-all-2.7.6.jar", home + "lib/antlr-runtime-3.1.3.jar",
          home + "lib/stringtemplate-3.1b1.jar", home + "lib/PropertyStorage.jar",
          home + "extensions/oracle.sqldeveloper.migration.translation.core.jar",
          home + "extensions/oracle.sqldeveloper.migration.jar",
          home + "extensions/oracle.sqldeveloper.migration.sqlserver.jar" };
    } else if (translator.equalsIgnoreCase(DB2FINGERPRINTER)) {
      files = new String[] { home + "lib/antlr-all-2.7.6.jar", home + "lib/antlr-runtime-3.1.3.jar",
          home + "lib/stringtemplate-3.1b1.jar", home + "lib/PropertyStorage.jar",
          home + "extensions/oracle.sqldeveloper.migration.translation.core.jar",
          home + "extensions/oracle.sqldeveloper.migration.jar",
          home + "extensions/oracle.sqldeveloper.migration.translation.db2.jar" };
    }
    return replaceSeperator(files);
  }

  /**
   * Rewrites the array in place and returns it. Both slash kinds become File.separator, so on
   * Windows "lib/x.jar" becomes "lib\x.jar", and on Unix backslashes become slashes.
   */
  private static String[] replaceSeperator(String[] files) {
    for (int i = 0; i < files.length; i++) {
      files[i] = files[i].replace("/", File.separator);
      files[i] = files[i].replace("\\", File.separator);
    }
    return files;
  }

  protected static String genMissingHome() {
    return getInstallHome() + "genmissing" + File.separator;
  }

  /**
   * Takes the URL path of the class's code source and URL-decodes it, so escapes such as %20
   * become spaces. It then climbs two directories and appends a separator; for example, a jar at
   * /app/extensions/m.jar gives /app/. Returns null if UTF-8 decoding is reported unsupported.
   */
  protected static String getInstallHome() {
    String path1 = InstallSQLTranslatorMenu.class.getProtectionDomain().getCodeSource().getLocation().getPath();
    String decodedPath;
    try {
      decodedPath = URLDecoder.decode(path1, "UTF-8");
      String path = new File(decodedPath).getParentFile().getParentFile().getAbsolutePath();
      return path + File.separator;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Example: run.sql becomes gm_run.sql.
   */
  protected static String createMissingFileName(String filename) {
    return "gm_" + filename;
  }

  /**
   * An unrecognised translator name returns null.
   */
  public static String getPackageName(String translator) {
    if (translator.equalsIgnoreCase(SQLSERVERTRANSLATOR))
      return SQLSERVERPACKAGENAME;
    if (translator.equalsIgnoreCase(SYBASETRANSLATOR)) {
      return SYBASEPACKAGENAME;
    }
    if (translator.equalsIgnoreCase(DB2FINGERPRINTER)) {
      return DB2PACKAGENAME;
    }
    return null;
  }

  /**
   * The returned path keeps its offline/ prefix, for example offline/package_db2.sql for the DB2
   * fingerprinter. An unrecognised name returns null.
   */
  public static String getPackageFileName(String translator) {
    if (translator.equalsIgnoreCase(SQLSERVERTRANSLATOR))
      return SQLSERVERPACKAGEFILENAME;
    if (translator.equalsIgnoreCase(SYBASETRANSLATOR)) {
      return SYBASEPACKAGEFILENAME;
    } ;
    if (translator.equalsIgnoreCase(DB2FINGERPRINTER)) {
      return DB2PACKAGEFILENAME;
    };
    return null;
  }

  /**
   * Strips everything up to the later of the last slash or backslash, so
   * "offline/package_sybase.sql" gives "package_sybase.sql". A name with neither is returned
   * unchanged.
   */
  protected String getFileName(String filename) {
    int index1 = filename.lastIndexOf("/");
    int index2 = filename.lastIndexOf("\\");
    int index = index1 > index2 ? index1 : index2;
    if (index > -1)
      filename = filename.substring(index + 1);
    return filename;
  }

  /**
   * A ClosureException is ignored, so the result is whatever PromptClosure left in m_result, even
   * when running it failed.
   */
  protected String getPassword(String connName, boolean force) {
    PromptClosure closure = new PromptClosure(connName, force);
    try {
      closure.run();
    } catch (ClosureException e) {
    }
    return closure.m_result;
  }

}
