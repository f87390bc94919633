/*
 * Builds the map of install parameters for schema setup and writes selected entries back out as a
 * properties file. getParams first seeds the map with product entries, the schema name, the mapped
 * install type and the default and chosen parameter-file paths. The product version comes from the
 * WEB-INF/web.xml inside the war. It then overlays the non-empty pairs read from the parameter
 * file, so file entries replace seeded ones with the same key. writeInstallProperties later picks
 * one of the two recorded paths and stores, in sorted order, only keys from
 * InstallConstants.INSTALL_PARAM_SET. simpleInstall reads back the install.type value that
 * getInstallType placed in the map.
 */
package oracle.dbtools.rt.config.setup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.namespace.NamespaceContext;

import oracle.dbtools.common.app.Version;
import oracle.dbtools.common.install.InstallConstants;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NSContext;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.common.util.XPaths;

import org.w3c.dom.Node;

class InstallParams {

  /**
   * Same as the four-argument form without a log folder, so the map gets no log.folder entry.
   */
  static Map<String, String> getInstallParameters(
      final File war, final String installType, final String paramFileName) throws IOException {
    return (new InstallParams()).getParams(war, installType, paramFileName, null);
  }

  static Map<String, String> getInstallParameters(
      final File war,
      final String installType,
      final String paramFileName,
      final String logDir)
      throws IOException {
    return (new InstallParams()).getParams(war, installType, paramFileName, logDir);
  }

  private InstallParams() {}

  private Map<String, String> getParams(
      final File war, final String installType, final String installParamFile, final String logDir)
      throws IOException {
    Map<String, String> installParams = new HashMap<>();
    installParams.put("product.name", Version.INSTANCE.getProductName());
    installParams.put(
        "product.abbreviation", Version.INSTANCE.getProductAbbreviation());
    installParams.put("product.version", getProductVersion(war));
    installParams.put("schema.name", "ORDS_METADATA");
    installParams.put("install.type", getInstallType(installType));

    String paramFile = installParamFile;
    // The default path is the war's parent directory path followed by INSTALL_PARAMS_XML. It is
    // recorded even when another file is chosen, because writeInstallProperties writes there for
    // sqldev-created parameters.
    final String defParamFile =
        war.getParentFile().getPath() + InstallConstants.INSTALL_PARAMS_XML;
    installParams.put("file.default.parameter", defParamFile);
    // A null or empty file name falls back to the default path, so file.parameter is never empty
    // in the result.
    if (NullOrEmpty.nullOrEmpty(paramFile)) {
      paramFile = defParamFile;
    }
    installParams.put("file.parameter", paramFile);

    if (!NullOrEmpty.nullOrEmpty(logDir)) {
      installParams.put("log.folder", logDir);
    }

    // Loading runs last so that file entries override the seeded ones, install.type and
    // product.version included.
    loadParamsFromFile(installParams, paramFile);

    return installParams;
  }

  /**
   * A null name or a missing file leaves the map unchanged, and entries with empty values are
   * skipped. A key starting with @ is stored as Passwords.comingIn of the rest of the key. Its
   * value is left as is unless that result is sys.user and the value also starts with @, in which
   * case the value gets the same stripping and comingIn.
   */
  private void loadParamsFromFile(Map<String, String> installParams, String paramFileName)
      throws IOException {
    if (!NullOrEmpty.nullOrEmpty(paramFileName)) {
      File paramFile = oracle.dbtools.common.util.Files.file(paramFileName);
      if (paramFile.exists()) {
        Properties props = new Properties();
        InputStream in = null;
        try {
          in = oracle.dbtools.common.util.Files.inputStream(paramFile);
          props.load(in);
        } finally {
          Closeables.close(in);
        }
        if (props != null) {
          Enumeration<?> names = props.propertyNames();
          while (names.hasMoreElements()) {
            Object name = names.nextElement();
            String key = name.toString();
            String value = props.getProperty(key);
            if (!NullOrEmpty.nullOrEmpty(value)) {
              if (key.startsWith("@")) {
                String dKey = key.substring(1);
                dKey = Passwords.comingIn(dKey);
                if (dKey.equals("sys.user") && value.startsWith("@")) {
                  String dValue = value.substring(1);
                  dValue = Passwords.comingIn(dValue);
                  installParams.put(dKey, dValue);
                } else {
                  installParams.put(dKey, value);
                }
              } else {
                installParams.put(key, value);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Any failure, including the IllegalStateException for a war without WEB-INF/web.xml, reaches
   * the caller as an IOException. The entry stream and the zip are closed on every path.
   */
  private String getProductVersion(final File war) throws IOException {
    ZipFile zip = null;
    InputStream content = null;

    try {
      zip = new ZipFile(war);

      ZipEntry entry = zip.getEntry("WEB-INF/web.xml");
      if (entry == null) {
        throw new IllegalStateException(
            SetupMessages.format("WEBXMLNOTFOUND", "WEB-INF/web.xml"));
      }

      content = zip.getInputStream(entry);

      return getVersion(content);
    } catch (Exception e) {
      throw new IOException(e);
    } finally {
      Closeables.close(content, zip);
    }
  }

  /**
   * Selects the text of the param-value whose context-param has param-name "version", in the j2ee
   * namespace. A missing node returns null, but a node with empty text throws. Surrounding
   * whitespace is trimmed. Every exception is rethrown wrapped in IOException.
   */
  static String getVersion(final InputStream content) throws IOException {
    try {
      Node paramValue = XPaths.select(content, VERSION_TEXT, Node.class);

      if (paramValue == null) return null;

      String text = paramValue.getNodeValue();
      if (NullOrEmpty.nullOrEmpty(text)) {
        throw new IllegalStateException(
            SetupMessages.getString("VERSIONNUM_ERROR"));
      }

      return text.trim();
    } catch (Exception e) {
      throw new IOException(e);
    }
  }

  /**
   * Matching is exact and case-sensitive: null or empty maps to advanced, "simple" maps to simple,
   * and any other value, such as "Simple", throws.
   */
  private String getInstallType(final String installType) throws IOException {
    if (NullOrEmpty.nullOrEmpty(installType)
        || installType.equals("advanced")) {
      return "install.advanced";
    } else if (installType.equals("simple")) {
      return "install.simple";
    }
    throw new IOException(
        SetupMessages.format(
            "INVALID_INSTALL_TYPE",
            SetupMessages.getString("ARG_SIMPLE"),
            SetupMessages.getString("ARG_ADVANCED")));
  }

  /**
   * The target is file.default.parameter when file.creator is sqldev and file.parameter otherwise.
   * Nothing is written for an empty map, or when no listed key survives filtering.
   */
  static void writeInstallProperties(final Map<String, String> installParams) throws IOException {
    if (NullOrEmpty.nullOrEmpty(installParams)) {
      return;
    }

    String paramFileName = null;
    String paramCreator = installParams.get("file.creator");
    if ((paramCreator != null) && paramCreator.equals("sqldev")) {
      paramFileName = installParams.get("file.default.parameter");
    } else {
      paramFileName = installParams.get("file.parameter");
    }

    SortedProperties sortedProps = createInstallProperties(installParams);
    if (!NullOrEmpty.nullOrEmpty(sortedProps)) {

      File paramFile = oracle.dbtools.common.util.Files.file(paramFileName);
      OutputStream out = null;
      try {
        out = oracle.dbtools.common.util.Files.outputStream(paramFile);
        sortedProps.store(out, null);
      } finally {
        Closeables.close(out);
      }
    }
  }

  /**
   * Only keys in INSTALL_PARAM_SET are looked up, so map entries under other keys never reach the
   * file.
   */
  private static SortedProperties createInstallProperties(
      final Map<String, String> installParams) {
    if (NullOrEmpty.nullOrEmpty(installParams)) {
      return null;
    }
    SortedProperties props = new SortedProperties();
    Iterator<String> iter = InstallConstants.INSTALL_PARAM_SET.iterator();
    while (iter.hasNext()) {
      String key = iter.next();
      String value = installParams.get(key);
      // Tablespace keys holding -DEFAULT are dropped entirely, not written blank.
      if (isFilter(key, value)) {
        continue;
      }
      // A blank value is written as "" for required keys and left out for optional ones. A null
      // value is left out.
      if ((value != null) && value.trim().isEmpty()) {
        if (!InstallConstants.INSTALL_PARAM_OPTIONAL.contains(key)) {
          props.put(key, "");
        }
      } else if (value != null) {
        props.put(key, value);
      }
    }
    return props;
  }

  /** Do not write default tablespace or temp tablespace value if it is -DEFAULT. */
  private static boolean isFilter(final String key, final String value) {
    if (NullOrEmpty.nullOrEmpty(key) || NullOrEmpty.nullOrEmpty(value)) {
      return false;
    }
    if ((key.equals("schema.tablespace.default")
            || key.equals("schema.tablespace.temp")
            || key.equals("user.tablespace.default")
            || key.equals("user.tablespace.temp"))
        && value.equals("-DEFAULT")) {
      return true;
    }
    return false;
  }

  /**
   * A missing or empty install.type counts as simple. Any other value than install.simple, such as
   * install.advanced or an unmapped value from the parameter file, counts as not simple.
   */
  static boolean simpleInstall(Map<String, String> installParams) {
    String installType = installParams.get("install.type");
    if (NullOrEmpty.nullOrEmpty(installType)
        || installType.equals("install.simple")) {
      return true;
    }
    return false;
  }

  private static final Log LOG = Log.get(InstallParams.class);

  private static final String EMPTY = "";

  private static final String _NS = "http://java.sun.com/xml/ns/j2ee";
  private static final String _NS_PREFIX = "j";
  private static final NamespaceContext NS_CONTEXT =
      NSContext.namespaceContext(_NS_PREFIX, _NS);

  /**
   * The predicate and later steps spell the prefix as a literal j, so this path matches only while
   * _NS_PREFIX is j. NS_CONTEXT binds that prefix to the j2ee namespace.
   */
  private static final XPaths.Expression VERSION_TEXT =
      XPaths.expression(
          "/"
              + _NS_PREFIX
              + ":web-app/"
              + _NS_PREFIX
              + ":context-param[j:param-name=\"version\"]/j:param-value/text()",
          NS_CONTEXT);
}
