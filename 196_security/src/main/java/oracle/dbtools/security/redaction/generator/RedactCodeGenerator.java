package oracle.dbtools.security.redaction.generator;

import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.raptor.utils.templates.TemplateSupport;
import oracle.dbtools.util.Logger;
import oracle.javatools.db.DBException;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;

/**
 * Looks up the STG templates under oracle/dbtools/security/redaction/generator/templates
 * for a database version and renders code from them with the data model given to it.
 *
 */
public final class RedactCodeGenerator
{
  /**
   * Singleton Instance Holder
   */
  private static class InstanceHolder
  {
    /**
     * Built lazily on the first call to getInstance, since the JVM loads the nested holder class
     * only then; class initialization makes this thread-safe without locking.
     */
    private static final RedactCodeGenerator INSTANCE = new RedactCodeGenerator();
  }

  /**
   * Kept apart from InstanceHolder so the templates are loaded only when a group is first
   * requested, not when the generator is created.
   */
  private static class TemplatesHolder extends TemplateSupport
  {
    private static STGroup getTemplateGroup(Version version)
    {
      return INSTANCE.findTemplateGroup(version);
    }
    
    private final static TemplatesHolder INSTANCE = new TemplatesHolder();
    private static final String TEMPLATE_BASE_NAME = "DBMS_REDACT";
    private static final String TEMPLATE_PATH = "oracle/dbtools/security/redaction/generator/templates";

    static {
      try {
        // A failure here is only logged, so the class still loads; later lookups then run against
        // whatever versions were loaded, possibly none.
        INSTANCE.initVersions();
      } catch (Exception e) {
        Logger.severe(RedactCodeGenerator.class, "Unexpected error loading templates", e);
      }
    }

    private TemplatesHolder()
    {
      super(TEMPLATE_PATH, TEMPLATE_BASE_NAME, RedactCodeGenerator.class.getClassLoader());
    }

  }

  private RedactCodeGenerator()
  {
  }

  /**
   * @return the singleton instance
   */
  public static RedactCodeGenerator getInstance()
  {
    return InstanceHolder.INSTANCE;
  }

  private STGroup getTemplateGroup(String version)
  {
    return TemplatesHolder.getTemplateGroup(new Version(version));
  }

  /**
   * Returns the named template from the template group for a database version.
   * @param version
   * @param templateName
   * @return the template, or null if there is no group for the version or an error occurs
   */
  public ST getTemplate(String version, String templateName)
  {
    try
    {
      STGroup group = getTemplateGroup(version);
      if (group == null)
        return null;
      return group.getInstanceOf(templateName);
    }
    catch (Throwable e)
    {
      // Every failure, not only a missing template, is logged and turned into null, so callers
      // cannot tell a bad version from a bad name.
      Logger.severe(RedactCodeGenerator.class, e.getLocalizedMessage(), e);
    }
    return null;
  }

  public String generateForConnection(String connectionName,
      String templateName, Map<String, Object> dataModel)
  {
    Connection conn = null;
    try
    {
      conn = Connections.getInstance().getConnection(connectionName);
      // Null comes back when the connection cannot be obtained, and also when generate itself
      // returns null.
      return generate(conn, templateName, dataModel);
    }
    catch (DBException e)
    {
      // connection could not be obtained; nothing is generated
    }
    return null;
  }

  /**
   * Generates code for the database version of the given connection.
   * @param conn
   * @param templateName
   * @param dataModel
   * @return
   */
  public String generate(Connection conn, String templateName,
      Map<String, Object> dataModel)
  {
    // The template group is chosen from the canonical version string of the live connection, so
    // each database version can use its own templates.
    Version version = RaptorVersionTracker.getDbVersion(conn);
    String dbVersion = version.toCanonicalString();
    return generate(dbVersion, templateName, dataModel);
  }

  /**
   * Generate a 'chunk' of code
   * @param dbVersion
   * @param templateName
   * @param dataModel
   * @return
   */
  public String generate(String dbVersion, String templateName,
      Map<String, Object> dataModel)
  {
    String code = null;
    try
    {
      ST st = getTemplate(dbVersion, templateName);
      if(st == null) {
        return  null;
      }
      
      // A null data model renders the template with no attributes set.
      if (dataModel != null)
      {
        for (Map.Entry<String, Object> entry : dataModel.entrySet())
        {
          // Every key must name a formal argument of the template; an unknown key throws, which is
          // logged, and the method returns null.
          st.add(entry.getKey(), entry.getValue());
        }
      }
      code = st.render();      
      // Renders for version strings beginning with "10" get CRLF pairs turned into LF; other
      // versions keep the line endings the templates produced.
      if (dbVersion.startsWith("10"))
        code = code.replaceAll("\r\n", "\n");
    }
    catch (Throwable e)
    {
      Logger.severe(RedactCodeGenerator.class, e.getLocalizedMessage(), e);
    }
    return code;
  }
  
  public String getQuery(String templateName, String version){
    // Unlike getTemplate, nothing here catches a missing group: a null group throws
    // NullPointerException instead of returning null.
    ST st = getTemplateGroup(version).getInstanceOf(templateName);
    if(st == null) return null;
    return st.render();
  }

}
