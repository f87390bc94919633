/*
 * Drives SQL Server metadata import: it detects the server generation from @@VERSION, lists each
 * database together with its schemas (2005 and later) or its login/user pairs (2000), and supplies
 * the matching handler list and storage site. The detected generation is kept in dbMajorVersion. A
 * value of 0 selects the 2000 paths, and 1 selects the 2005 paths, which are also the default in
 * the switches. For that reason getSchemas(Connection) has to run before getMOHObjects or
 * getRDBMSSite can pick the right branch. One shared instance also holds lazily built handler
 * lists, a cached login list, and default and rule maps; clearInstance discards all of them.
 */
package oracle.dbtools.crest.imports.metadata.sqlserver;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.DBMOConstants;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHDatabaseSqlServerv2k5;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHDatatypeSqlServerv2k5;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHDefaultSqlServerv2k5;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHForeignKeySQLServerv2k5;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHLoginSqlServerv2k5;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHPartitionColumnSqlServerv2k5;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHPartitionFunctionSqlServerv2k5;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHPermissionsSqlServerv2k5;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHProcedureSqlServerv2k5;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHRoleSqlServerv2k5;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHRuleSqlServerv2k5;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHSchemaSqlServer2k5;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHTableSQLServerv2k5;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHUserSqlServerv2k5;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHViewSqlServerv2k5;
import oracle.dbtools.crest.imports.metadata.sqlserver.v2k5.MOHXMLSchemaCollection;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.sqlserver.v2k.StorageDesignSqlServerv2k;
import oracle.dbtools.crest.model.design.storage.sqlserver.v2k5.StorageDesignSqlServerv2k5;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.util.JDBCUtils;
import oracle.dbtools.crest.util.logging.Logger;

public class DBMExtractionHandlerSQLServer extends AbstractDBMExtractionHandler implements DBMOConstants
{
  private static final Logger     LOGGER                 = new Logger(DBMExtractionHandlerSQLServer.class);

  /**
   * Single shared instance. It is created by the first getInstance call and reset only by
   * clearInstance.
   */
  private static DBMExtractionHandlerSQLServer dbmExtractionHandler;

  /**
   * Lazily built handler list for SQL Server 2000, created once and then reused.
   */
  private List              mohObjects             = null;
  /**
   * Lazily built handler list for SQL Server 2005 and later, created once and then reused.
   */
  private List              mohObjectsv2k5         = null;
  private ApplicationView          view;
  /**
   * Cache of every login sid as a "0x"-prefixed string, filled on the first getLogins call.
   */
  private List              loginList              = null;
  private static final String SQL_SERVER_V2K  = "Microsoft SQL Server 2000";
  private static final String SQL_SERVER_V2K5 = "Microsoft SQL Server 2005";
  private static final String SQL_SERVER_V2K8 = "Microsoft SQL Server 2008";
  /**
   * Maps an object name to the list of default names recorded for it through addToDefaultMap.
   */
  private Map                 defaultMap             = new HashMap();
  /**
   * Maps an object name to the list of rule names recorded for it through addToRuleMap.
   */
  private Map                 ruleMap                = new HashMap();

  private DBMExtractionHandlerSQLServer(ApplicationView view)
  {
    super();
    this.view = view;
  }

  /**
   * The view passed in is kept only when the instance is created. Later calls return the existing
   * handler even if they pass a different view, until clearInstance runs.
   */
  public static AbstractDBMExtractionHandler getInstance(ApplicationView view)
  {
    if (dbmExtractionHandler == null)
    {
      dbmExtractionHandler = new DBMExtractionHandlerSQLServer(view);
    }
    return dbmExtractionHandler;
  }


  public static void clearInstance()
  {
    dbmExtractionHandler = null;
  }

  @Override
  public List getMOHObjects()
  {
    // dbMajorVersion is set by getSchemas(Connection). Value 0 picks the 2000 handlers, and every
    // other value picks the 2005 list.
    switch (dbMajorVersion)
    {
    case 0:
      return getMOHObjectsv2k();
    case 1:
    default:
      return getMOHObjectsv2k5();
    }
  }

  /**
   * Built on the first call and returned unchanged afterwards, so every caller shares the same
   * handler objects.
   */
  private List getMOHObjectsv2k5()
  {
    if (mohObjectsv2k5 == null)
    {
      mohObjectsv2k5 = new ArrayList();
      mohObjectsv2k5.add(new MOHSchemaSqlServer2k5(this, view));
      mohObjectsv2k5.add(new MOHDatatypeSqlServerv2k5(this, view));
      mohObjectsv2k5.add(new MOHDatabaseSqlServerv2k5(this, view));
      mohObjectsv2k5.add(new MOHLoginSqlServerv2k5(this, view));
      mohObjectsv2k5.add(new MOHUserSqlServerv2k5(this, view));
      mohObjectsv2k5.add(new MOHXMLSchemaCollection(this, view));
      mohObjectsv2k5.add(new MOHPartitionFunctionSqlServerv2k5(this, view));
      mohObjectsv2k5.add(new MOHTableSQLServerv2k5(this, view));
      mohObjectsv2k5.add(new MOHForeignKeySQLServerv2k5(this, view));
      mohObjectsv2k5.add(new MOHPartitionColumnSqlServerv2k5(this, view));
      mohObjectsv2k5.add(new MOHViewSqlServerv2k5(this, view));
      mohObjectsv2k5.add(new MOHDefaultSqlServerv2k5(this, view));
      mohObjectsv2k5.add(new MOHRoleSqlServerv2k5(this, view));
      mohObjectsv2k5.add(new MOHRuleSqlServerv2k5(this, view));
      mohObjectsv2k5.add(new MOHProcedureSqlServerv2k5(this, view));
      mohObjectsv2k5.add(new MOHPermissionsSqlServerv2k5(this, view));
      mohObjectsv2k5.add(new MOHCommentsSqlServer(this, view));
    }
    return mohObjectsv2k5;
  }

  /**
   * The 2000 counterpart of getMOHObjectsv2k5. It has no schema, XML schema collection or
   * partition handlers.
   */
  public List getMOHObjectsv2k()
  {
    if (mohObjects == null)
    {
      mohObjects = new ArrayList();
      mohObjects.add(new MOHDatatypeSqlServer(this, view));
      mohObjects.add(new MOHDatabaseSqlServer(this, view));
      mohObjects.add(new MOHLoginSqlServer(this, view));
      mohObjects.add(new MOHUserSqlServer(this, view));
      mohObjects.add(new MOHTableSQLServer(this, view));
      mohObjects.add(new MOHForeignKeySQLServer(this, view));
      mohObjects.add(new MOHViewSqlServer(this, view));
      mohObjects.add(new MOHDefaultSqlServer(this, view));
      mohObjects.add(new MOHRoleSqlServer(this, view));
      mohObjects.add(new MOHRuleSqlServer(this, view));
      mohObjects.add(new MOHProcedureSqlServer(this, view));
      mohObjects.add(new MOHPermissionsSqlServer(this, view));
      mohObjects.add(new MOHCommentsSqlServer(this, view));
    }
    return mohObjects;
  }

  @Override
  public List getSchemas(Connection connection) throws Exception
  {
    List result = new ArrayList();
    if (connection != null)
    {
      DatabaseMetaData metaData = connection.getMetaData();
      // The version is detected before any catalog is scanned, because the loop below branches on
      // it. If detection fails, the message is only printed and the fields keep their earlier
      // values.
      try
      {
        dbProductName = metaData.getDatabaseProductName();
        dbProductVersion = metaData.getDatabaseProductVersion();
        dbMajorVersion = getDatabaseMajorVersion(connection);
      }
      catch (Throwable e)
      {
        System.out.println(e.getMessage());
      }

      ResultSet catalogs = metaData.getCatalogs();

      List schemasInCatalog = null;
      List catalogNames = new ArrayList();
      // All catalog names are read and the result set is closed before any per-catalog query is
      // issued on the same connection.
      while (catalogs.next())
      {
        catalogNames.add(catalogs.getString(1));
      }
      catalogs.close();

      for (Iterator i = catalogNames.iterator(); i.hasNext();)
      {
        String catalogName = (String)i.next();
        if (dbMajorVersion == 0)
        {
          schemasInCatalog = getUsers(catalogName, connection);
        }
        else if (dbMajorVersion == 1)
        {
          schemasInCatalog = getSchemas(catalogName, connection);
        }

        // A catalog with no entries is left out. Otherwise a DATABASE entry comes first and its
        // entries follow. For example, if catalog X yields a and b, the result gains X, a, b.
        if (!schemasInCatalog.isEmpty())
        {
          result.add(new DBObject(false, catalogName, "DATABASE"));
          result.addAll(schemasInCatalog);
        }
      }
    }
    return result;
  }

  /**
   * Returns one DBUserSqlServer of type "Schema" per user schema in the catalog, sorted by name.
   * Fixed database-role schemas and INFORMATION_SCHEMA are excluded.
   */
  private List getSchemas(String catalogName, Connection connection) throws Exception
  {
    List schemas = new ArrayList();
    Statement stmt = connection.createStatement();
    ResultSet users = null;

    try
    {
      try
      {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT").append(' ');
        sb.append("NAME").append(' ');
        sb.append("AS").append(' ');
        sb.append("schema_name").append(',');
        sb.append("schema_id").append(',');
        sb.append("principal_id").append(' ');
        sb.append("FROM").append(' ');
        // The catalog name is bracket-quoted into a three-part name. A query failure still
        // gives an empty list.
        sb.append(quoteName(catalogName)).append(".sys.schemas").append(' ');
        sb.append("WHERE").append(' ');
        sb.append("NAME").append(' ');
        sb.append("NOT").append(' ').append("IN").append(' ');
        sb.append('(').append("'db_owner'").append(',');
        sb.append("'db_accessadmin'").append(',');
        sb.append("'db_backupoperator'").append(',');
        sb.append("'db_datareader'").append(',');
        sb.append("'db_datawriter'").append(',');
        sb.append("'db_ddladmin'").append(',');
        sb.append("'db_denydatareader'").append(',');
        sb.append("'db_denydatawriter'").append(',');
        sb.append("'db_securityadmin'").append(',');
        sb.append("'INFORMATION_SCHEMA'").append(')');
        sb.append("ORDER BY").append(' ').append("NAME");
        users = stmt.executeQuery(sb.toString());
      }
      catch (SQLException se)
      {
        // A failed query is only logged. users stays null, so the method returns an empty list.
        LOGGER.error("DBMExtractionHandlerSQLServer.getSchemas(): " + se.getMessage());
      }

      // columns: schema_name, schema_id, principal_id
      String userName = null;
      if (users != null)
      {
        while (users.next())
        {
          userName = users.getString(1);
          String uid = users.getString(2);
          String principal_id = users.getString(3);
          DBUserSqlServer user = new DBUserSqlServer(false, userName, "Schema");
          // The principal_id is stored as the uid, and schema_id as the id.
          user.setUid(principal_id);
          user.setDb(catalogName);
          user.setId(uid);
          schemas.add(user);
        }
      }
    }
    finally
    {
      // The result set and statement are closed even when reading the rows throws.
      JDBCUtils.close(users, stmt);
    }
    return schemas;
  }

  /**
   * Wraps the name in brackets and doubles any closing bracket, so "a]b" becomes "[a]]b]".
   */
  private static String quoteName(String name)
  {
    return "[" + name.replace("]", "]]") + "]";
  }

  private int getDatabaseMajorVersion(Connection connection) throws Exception
  {
    // The result starts at 1, so any @@VERSION text that names none of the three releases is
    // treated as the 2005 generation.
    int majorVersion = 0;
    majorVersion = 1;
    try
    {

      Statement stmt = connection.createStatement();
      ResultSet serverVersionResultSet = stmt.executeQuery("SELECT @@VERSION");

      if (serverVersionResultSet != null)
      {
        while (serverVersionResultSet.next())
        {
          String version = serverVersionResultSet.getString(1);

          // The checks run in order, and the first release name found in the text decides the
          // value.
          if (Token.hasString(version, SQL_SERVER_V2K))
          {
            majorVersion = 0;
          }
          else if (Token.hasString(version, SQL_SERVER_V2K5))
          {
            majorVersion = 1;
          }
          else if (Token.hasString(version, SQL_SERVER_V2K8))
          {
            majorVersion = 1;
          }
        }
      }

      if (stmt != null)
      {
        stmt.close();
      }
    }
    catch (SQLException se)
    {
      // On an SQLException the value reached so far is returned, which is 1 unless the 2000 text
      // was already matched.
      LOGGER.error("DBMExtractionHandlerSQLServer.getDatabaseMajorVersion(): " + se.getMessage());
    }
    return majorVersion;
  }

  /**
   * Lists database users whose sid is not null, each labelled "login / user".
   */
  protected List getUsers(String catalogName, Connection connection) throws Exception
  {
    List users = new ArrayList();
    Statement stmt = connection.createStatement();
    ResultSet aliases = null;

    try
    {
      try
      {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT").append(' ');
        sb.append("NAME").append(' ').append(',');
        sb.append("UID").append(' ').append(',');
        sb.append("sid").append(' ');
        sb.append("FROM").append(' ');
        sb.append(quoteName(catalogName)).append(".dbo.sysusers").append(' ');
        sb.append("WHERE").append(' ');
        sb.append("sid").append(' ').append("IS").append(' ').append("NOT").append(' ').append("NULL");
        aliases = stmt.executeQuery(sb.toString());
      }
      catch (SQLException se)
      {
        LOGGER.error("DBMExtractionHandlerSQLServer.getUsers(): " + se.getMessage());
      }

      // columns: name, uid, sid
      String userName = null;
      if (aliases != null)
      {
        while (aliases.next())
        {
          userName = aliases.getString(1);
          String uid = aliases.getString(2);
          String sid = aliases.getString(3);
          // TODO what about an already existing entry ?
          String login = getLogin("0x" + sid, connection);
          String loginUser = login + " / " + userName;
          // TODO what about simple builtin accounts ?
          if (login == null && !userName.equalsIgnoreCase("guest"))
          {
            loginUser = "BUILTIN\\Admin" + " / " + userName;
          }
          DBUserSqlServer user = new DBUserSqlServer(false, loginUser, "Login / User");
          user.setUid(uid);
          user.setDb(catalogName);
          users.add(user);
        }
      }
    }
    finally
    {
      JDBCUtils.close(aliases, stmt);
    }
    return users;
  }

  /**
   * Returns the loginname of the last matching row in master.dbo.syslogins. It returns null when
   * no row matches or the query fails.
   */
  protected String getLogin(String sid, Connection connection) throws Exception
  {
    ResultSet logins = null;
    Statement stmt = connection.createStatement();
    try
    {
      try
      {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT").append(' ');
        sb.append("loginname").append(' ');
        sb.append("FROM").append(' ');
        sb.append("master.dbo.syslogins").append(' ');
        sb.append("WHERE").append(' ');
        sb.append("sid").append('=').append(sid);
        logins = stmt.executeQuery(sb.toString());
      }
      catch (SQLException se)
      {
        LOGGER.error("DBMExtractionHandlerSQLServer.getLogin(): " + se.getMessage());
      }
      String loginName = null;
      if (logins != null)
      {
        while (logins.next())
        {
          loginName = logins.getString(1);
        }
      }
      return loginName;
    }
    finally
    {
      JDBCUtils.close(logins, stmt);
    }
  }

  /**
   * loginList is assigned before the query runs, so a failed first load caches an empty list for
   * the life of this instance.
   */
  protected List getLogins(Connection connection) throws Exception
  {
    if (loginList == null)
    {
      loginList = new ArrayList();
      Statement stmt = connection.createStatement();
      ResultSet logins = null;
      try
      {
        try
        {
          StringBuffer sb = new StringBuffer();
          sb.append("SELECT").append(' ');
          sb.append("sid").append(' ');
          sb.append("FROM").append(' ');
          sb.append("master.dbo.syslogins");
          logins = stmt.executeQuery(sb.toString());
        }
        catch (SQLException se)
        {
          LOGGER.error("DBMExtractionHandlerSQLServer.getLogins(): " + se.getMessage());
        }

        if (logins != null)
        {
          while (logins.next())
          {
            String loginName = logins.getString(1);
            loginList.add("0x" + loginName);
          }
        }
      }
      finally
      {
        JDBCUtils.close(logins, stmt);
      }
    }
    return loginList;
  }

  @Override
  public RDBMSSite getRDBMSSite()
  {
    // Chooses the design's storage site by RDBMS type: the 2000 type for version 0, and the 2005
    // type otherwise.
    switch (dbMajorVersion)
    {
    case 0:
      return view.getCurrentDesign().getRDBMSSiteSet().get(StorageDesignSqlServerv2k.RDBMS_TYPE);
    case 1:
    default:
      return view.getCurrentDesign().getRDBMSSiteSet().get(StorageDesignSqlServerv2k5.RDBMS_TYPE);
    }
  }

  public Map getDefaultMap()
  {
    return defaultMap;
  }

  public Map getRuleMap()
  {
    return ruleMap;
  }

  /**
   * Appends defaultName to the object's list and creates the list on first use. For example,
   * ("t1","d1") followed by ("t1","d2") gives t1 → [d1, d2]. Repeated names are appended again, an
   * empty objectName is ignored, and a null objectName throws NullPointerException.
   */
  public void addToDefaultMap(String objectName, String defaultName)
  {
    if (!objectName.equals(""))
    {
      List defaults = new ArrayList();
      if (defaultMap.containsKey(objectName))
      {
        defaults = (List)defaultMap.get(objectName);
      }
      defaults.add(defaultName);
      defaultMap.put(objectName, defaults);
    }
  }

  /**
   * Works the same way as addToDefaultMap, but for rules: it appends ruleName to the object's list
   * and skips an empty objectName.
   */
  public void addToRuleMap(String objectName, String ruleName)
  {
    if (!objectName.equals(""))
    {
      List rules = new ArrayList();
      if (ruleMap.containsKey(objectName))
      {
        rules = (List)ruleMap.get(objectName);
      }
      rules.add(ruleName);
      ruleMap.put(objectName, rules);
    }
  }
}
