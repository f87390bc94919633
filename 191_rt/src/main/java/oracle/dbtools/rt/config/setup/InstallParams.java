/*
 * Builds the parameter map for an install: product name, abbreviation and version (the version
 * read from WEB-INF/web.xml inside the WAR), a default schema name, the install type and a
 * public-exclusion flag, then overlays either the supplied Properties or a properties file. When
 * no Properties are given, the file is the named one or params/ords_params.properties beside the
 * WAR, and both paths are recorded in the map. Keys starting with "@" are passed through
 * Passwords.comingIn before they are stored, and ords.schema.password is stored with an "@" prefix
 * unless it is present but empty. writeInstallProperties later writes the known parameter set back
 * to the file the map names, dropping filtered values.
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

import oracle.dbtools.common.install.InstallConstants;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NSContext;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.common.util.XPaths;
import oracle.dbtools.common.version.Version;

import org.w3c.dom.Node;

/**
 * The static entry points each create a fresh instance; instances hold no fields, so calls share
 * no state.
 */
class InstallParams
{
  /**
   * load installParameters from WAR file. Preference order parameter file,
   * ords_params.properties file
   */
  static Map<String, String> getInstallParameters(File war, String installType, String paramFileName, String logDir) throws IOException
  {
    // installProps is null here, so getParams takes the file route and records file.parameter and
    // file.default.parameter.
    return new InstallParams().getParams(war, installType, paramFileName, null, logDir);
  }

  static Map<String, String> getInstallParameters(File war, String installType, Properties installProps, String logDir)
      throws IOException
  {
    // With Properties supplied, no file is read and the file.parameter and file.default.parameter
    // keys are never set.
    return new InstallParams().getParams(war, installType, null, installProps, logDir);
  }

  private InstallParams()
  {
  }

  private Map<String, String> getParams(File war, String installType, String installParamFile, Properties installProps,
      String logDir)
          throws IOException
  {
    // Defaults go in first, so any loaded parameter with the same key replaces them, e.g. a
    // schema.name in the file overrides ORDS_METADATA.
    Map<String, String> installParams = new HashMap<String, String>();
    // set product version
    installParams.put("product.name", Version.INSTANCE.getProductName());
    installParams.put("product.abbreviation", Version.INSTANCE.getProductAbbreviation());
    // Opening the WAR or finding web.xml can fail with IOException, which aborts the whole call
    // before any parameters are loaded.
    installParams.put("product.version", getProductVersion(war));
    // set defaults
    installParams.put("schema.name", "ORDS_METADATA");
    // An empty or null type becomes install.advanced; an unknown type throws here.
    installParams.put("install.type", getInstallType(installType));
    installParams.put("exclude.user.public", "FALSE");

    if (!NullOrEmpty.nullOrEmpty(logDir))
    {
      installParams.put("log.folder", logDir);
    }

    if (installProps != null)
    {
      loadParams(installParams, installProps);
    }
    else
    {

      // no GUI, therefore use the defined parameter file if it has been set or
      // default location
      String paramFile = installParamFile;
      String defParamFile = Files.file(war.getParentFile(), "params/ords_params.properties").getAbsolutePath();
      // Both paths are kept in the map so writeInstallProperties can pick its target later.
      installParams.put("file.default.parameter", defParamFile);
      if (NullOrEmpty.nullOrEmpty(paramFile))
      {
        paramFile = defParamFile;
      }
      installParams.put("file.parameter", paramFile);
      // A missing file is silently skipped, leaving only the defaults.
      loadParamsFromFile(installParams, paramFile);
    }

    // Check for ords.schema.password: this param has special handling
    if (installParams.containsKey("ords.schema.password"))
    {
      String schemaPwd = installParams.get("ords.schema.password");
      if (!NullOrEmpty.nullOrEmpty(schemaPwd))
      {
        // A value already marked with "@" and something after it is kept; a lone "@" is treated as
        // plain text and wrapped.
        if (schemaPwd.startsWith("@") && schemaPwd.length() > 1)
        {
          installParams.put("ords.schema.password", schemaPwd);
        }
        else
        {
          // For example, a plain value "secret" is stored as "@" followed by
          // Passwords.goingOut("secret").
          installParams.put("ords.schema.password", "@" + Passwords.goingOut(schemaPwd));
        }
      }
    }
    else
    {
      // no password given: set the placeholder that requests a generated one
      installParams.put("ords.schema.password", "@" + Passwords.goingOut("<<GENERATE>>"));
    }

    return installParams;
  }

  /**
   * The whole file is loaded before any copying, and the stream is closed even if loading fails;
   * entries with empty values are skipped so they never overwrite defaults.
   */
  private void loadParamsFromFile(Map<String, String> installParams, String paramFileName) throws IOException
  {

    if (!NullOrEmpty.nullOrEmpty(paramFileName))
    {
      File paramFile = Files.file(paramFileName);
      if (paramFile.exists())
      {

        Properties props = new Properties();
        InputStream in = null;
        try
        {
          in = Files.inputStream(paramFile);
          props.load(in);
        }
        finally
        {
          Closeables.close(in);
        }
        // load parameters into map
        if (props != null)
        {
          Enumeration<?> names = props.propertyNames();
          while (names.hasMoreElements())
          {
            Object name = names.nextElement();
            String key = name.toString();
            String value = props.getProperty(key);
            if (!NullOrEmpty.nullOrEmpty(value))
            {
              // if the name starts with '@', the name is encrypted
              // and needs to be decrypted
              if (key.startsWith("@"))
              {
                // Only the key after "@" goes through comingIn; the value is unwrapped too only
                // for sys.user when it starts with "@", so other values keep any leading "@".
                String dKey = key.substring(1);
                dKey = Passwords.comingIn(dKey);
                if (dKey.equals("sys.user") && value.startsWith("@"))
                {
                  // the value is encrypted too
                  String dValue = value.substring(1);
                  dValue = Passwords.comingIn(dValue);
                  installParams.put(dKey, dValue);
                }
                else
                {
                  installParams.put(dKey, value);
                }
              }
              else
              {
                // not encrypted
                installParams.put(key, value);
              }
            }
          }
        }
      }
    }

  }

  /**
   * Applies the same key and value rules as loadParamsFromFile to the given Properties, so a
   * change to one must be matched in the other.
   */
  private void loadParams(Map<String, String> installParams, Properties installProps) throws IOException
  {

    if (installProps != null)
    {
      Enumeration<?> names = installProps.propertyNames();
      while (names.hasMoreElements())
      {
        Object name = names.nextElement();
        String key = name.toString();
        String value = installProps.getProperty(key);
        if (!NullOrEmpty.nullOrEmpty(value))
        {
          // if the name starts with '@', the name is encrypted
          // and needs to be decrypted
          if (key.startsWith("@"))
          {
            String dKey = key.substring(1);
            dKey = Passwords.comingIn(dKey);
            if (dKey.equals("sys.user") && value.startsWith("@"))
            {
              // the value is encrypted too
              String dValue = value.substring(1);
              dValue = Passwords.comingIn(dValue);
              installParams.put(dKey, dValue);
            }
            else
            {
              installParams.put(dKey, value);
            }
          }
          else
          {
            // not encrypted
            installParams.put(key, value);
          }
        }
      }
    }

  }

  /**
   * Any failure, including the IllegalStateException for a missing web.xml, reaches the caller as
   * an IOException; the entry stream and then the zip are closed in finally.
   */
  private String getProductVersion(File war) throws IOException
  {
    ZipFile zip = null;
    InputStream content = null;
    // Open WAR file
    try
    {
      zip = new ZipFile(war);
      ZipEntry entry = zip.getEntry("WEB-INF/web.xml");
      if (entry == null)
      {
        throw new IllegalStateException(SetupMessages.format("ERR_WEBXMLNOTFOUND", "WEB-INF/web.xml"));
      }
      content = zip.getInputStream(entry);

      return getVersion(content);
    }
    catch (Exception ex)
    {
      throw new IOException(ex);
    }
    finally
    {
      Closeables.close(content, zip);
    }
  }

  /**
    Get the product version from web.xml.
    <p>
    Example for web.xml:
    <pre>
    &lt;param-name>version&lt;/param-name>
    &lt;param-value>product version&lt;/param-value>
    </pre>

    @param content the web.xml content
    @return product version
    @throws IOException if the content cannot be read or holds no version.
  */
  static String getVersion(final InputStream content) throws IOException
  {
    // VERSION_TEXT selects the text of the param-value whose param-name is "version"; no match
    // returns null, while a blank text throws, wrapped as IOException.
    try
    {
      Node paramValue = XPaths.select(content, VERSION_TEXT, Node.class);
      if (paramValue == null)
      {
        return null;
      }

      String text = paramValue.getNodeValue();
      if (NullOrEmpty.nullOrEmpty(text))
      {
        throw new IllegalStateException(SetupMessages.getString("ERR_VERSIONNUM"));
      }

      // Surrounding whitespace in the element text is removed.
      return text.trim();
    }

    // turn into a checked exception
    catch (Exception e)
    {
      throw new IOException(e);
    }
  }

  /**
   * Matching is exact and case-sensitive: "simple" gives install.simple, but "Simple" falls
   * through to the error.
   */
  private String getInstallType(String installType) throws IOException
  {
    // install type parameter
    if (NullOrEmpty.nullOrEmpty(installType) || installType.equals("advanced"))
    {
      return "install.advanced";
    }
    else if (installType.equals("simple"))
    {
      return "install.simple";
    }
    else
    {
      // invalid
      throw new IOException(SetupMessages.format("ERR_INVALID_ARGUMENT", SetupMessages.getString("ARG_SIMPLE"),
          SetupMessages.getString("ARG_ADVANCED")));
    }
  }

  /**
   * writeInstallProperties
   */
  static void writeInstallProperties(Map<String, String> installParams) throws IOException
  {
    // get install parameters and write to parameter file

    if (!NullOrEmpty.nullOrEmpty(installParams))
    {
      // A GUI creator ("sqldev") writes to the default parameter file; any other creator, or none,
      // writes to file.parameter.
      String paramFileName = null;
      String paramCreator = installParams.get("file.creator");
      if (paramCreator != null && paramCreator.equals("sqldev"))
      {
        // GUI It is the default parameter file name
        paramFileName = installParams.get("file.default.parameter");
      }
      else
      {
        // installer
        paramFileName = installParams.get("file.parameter");
      }
      // create parameter file
      SortedProperties sortedProps = createInstallProperties(installParams);
      if (!NullOrEmpty.nullOrEmpty(sortedProps))
      {
        File paramFile = Files.file(paramFileName);

        OutputStream out = null;
        try
        {
          out = Files.outputStream(paramFile);
          sortedProps.store(out, null);
        }
        finally
        {
          Closeables.close(out);
        }
      }

    }
  }

  /**
   * Only keys listed in INSTALL_PARAM_SET are considered, so other map entries are never written
   * whatever their values.
   */
  private static SortedProperties createInstallProperties(Map<String, String> installParams)
  {
    if (NullOrEmpty.nullOrEmpty(installParams))
    {
      return null;
    }

    SortedProperties props = new SortedProperties();
    Iterator<String> iter = InstallConstants.INSTALL_PARAM_SET.iterator();

    while (iter.hasNext())
    {
      String key = iter.next();
      String value = installParams.get(key);

      // Filtered keys are dropped first; a blank value is written as an empty string for required
      // keys and omitted for optional ones.
      if (isFilter(key, value))
      {
        continue;
      }
      else if ((value != null) && value.trim().isEmpty())
      {
        if (!InstallConstants.INSTALL_PARAM_OPTIONAL.contains(key))
        {
          props.put(key, "");
        }
      }
      else
      {
        // Non-blank values are written unchanged, so "@"-prefixed passwords stay in their stored
        // form.
        props.put(key, value);
      }

    }
    return props;
  }

  /**
   * Returns true to omit: tablespace keys left at "-DEFAULT", an ords.schema.password whose
   * unwrapped value is the generate placeholder, and pdb.disable.lockdown set to "true". Null or
   * empty values return false and are handled by the caller.
   */
  private static boolean isFilter(String key, String value)
  {

    if (NullOrEmpty.nullOrEmpty(key) || NullOrEmpty.nullOrEmpty(value))
    {
      return false;
    }
    else if ((key.equals("schema.tablespace.default") || key.equals("schema.tablespace.temp")
        || key.equals("user.tablespace.default") || key.equals("user.tablespace.temp"))
        && value.equals("-DEFAULT"))
    {
      // exclude parameters not specified by user
      return true;
    }
    else if (key.equals("ords.schema.password"))
    {
      // decrypt the ords user password
      String passwd = (value.startsWith("@") && ((value.length()) >= 2)) ? Passwords.comingIn(value.substring(1)) : value;
      // The prefix is stripped only when something follows "@", mirroring the check in getParams.
      if (passwd.equals("<<GENERATE>>"))
      {
        // value was not set by the user - omit from file
        return true;
      }
    }
    else if (key.equals("pdb.disable.lockdown") && value.equals("true"))
    {
      return true;
    }

    return false;
  }

  /**
   * A missing or empty install.type counts as simple here, although getInstallType maps an empty
   * argument to advanced; maps built by getParams always carry one of the two values.
   */
  static boolean simpleInstall(Map<String, String> installParams)
  {
    String installType = installParams.get("install.type");
    if (NullOrEmpty.nullOrEmpty(installType) || installType.equals("install.simple"))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  private static final Log LOG = Log.get(InstallParams.class);
  private static final String EMPTY = "";

  private static final String _NS = "http://java.sun.com/xml/ns/j2ee";
  private static final String _NS_PREFIX = "j";
  private static final NamespaceContext NS_CONTEXT = NSContext.namespaceContext(_NS_PREFIX, _NS);

  /**
   * Elements must be in the namespace bound to prefix "j"; a web.xml without that namespace gives
   * no match, so getVersion returns null.
   */
  private  static final XPaths.Expression VERSION_TEXT = XPaths.expression("/j:web-app/j:context-param[j:param-name=\"version\"]/j:param-value/text()", NS_CONTEXT);
}
