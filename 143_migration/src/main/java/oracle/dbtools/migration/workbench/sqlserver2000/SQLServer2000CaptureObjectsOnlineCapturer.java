/*
 * Builds SQL Server 2000 query text run against a live server, naming the database in brackets and
 * reading its catalog plus master..syslogins. Names are escaped before going into brackets by
 * doubling each ']'. The constructor marks the instance online and keeps the storer and connection
 * that privilege and role capture pass to SQLServer7OnlineCapturerPrivilegeExtra. Its constant
 * type-filter fragments are also borrowed by the offline capturer.
 */
package oracle.dbtools.migration.workbench.sqlserver2000;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7CaptureObjectsOnlineCapturer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7OnlineCapturerPrivilegeExtra;

public class SQLServer2000CaptureObjectsOnlineCapturer extends
    SQLServer7CaptureObjectsOnlineCapturer
{

  private static SQLServer2000CaptureQueries s_captureQueries;

  /**
   * The use statement switches to the database before the SELECT. The *= style =* is the older
   * outer join that keeps every user row even with no matching login, leaving l.name null. E.g.
   * "a]b" becomes "[a]]b]".
   */
  @Override
  protected String getShowUsersInDatabase(String databaseName)
  {
    return "use [" +
      escapeBracketedName(databaseName) +
      "] SELECT l.name, u.name, u.uid FROM [" +
      escapeBracketedName(databaseName) +
      "]..sysusers u, master..syslogins l  where l.sid  =* u.sid and u.uid < 16384 and u.uid<>u.gid ";
  }

  /**
   * Doubles each ']' so sales]2 becomes sales]]2 and cannot close the bracket early; null stays
   * null, which string concatenation then writes as "null".
   */
  private static String escapeBracketedName(String name)
  {
    return name == null ? null : name.replace("]", "]]");
  }

  /**
   * Appended to the user query; keeps only users owning at least one object whose IsMSShipped
   * property is 0.
   */
  @Override
  protected String andExistsTablesOrProcedures(String databaseName)
  {
    return " and exists (select 1 from [" +
      escapeBracketedName(databaseName) + "]..sysobjects o where ObjectProperty(o.id, 'IsMSShipped') = 0 and o.uid=u.uid) ";
  }

  /**
   * Each fragment carries spaces on both sides so callers can splice it between other clauses.
   */
  @Override
  protected String getXTypeWhere()
  {
    return " a2.xtype = 'U' ";
  }

  @Override
  protected String getXTypeWhereInIndex()
  {
    return " o.xtype = 'U' ";
  }

  @Override
  protected String getForCaptureIndex()
  {
    return " i.name NOT LIKE '_WA_Sys%' ";
  }

  @Override
  protected String getWhereForStoredPrograms()
  {
    return " ( a.xtype = 'P' OR a.xtype = 'FN' OR a.xtype = 'TF' OR a.xtype = 'IF') ";
  }

  @Override
  protected void capturePrivileges(Connection connection,
                                   MigrationStorer storer,
                                   CaptureContext context,
                                   ArrayList<MdGroup> list, MdGroup group,
                                   MdUser user) throws SQLException,
      PersistenceException
  {
    new SQLServer7OnlineCapturerPrivilegeExtra().capturePrivileges(getRepositoryConnection(), getStorer(), context, list, group, user
                                        ,  m_online);
  }

  @Override
  protected void captureRoleMembership(Connection connection,
                                       MigrationStorer storer,
                                       CaptureContext context,
                                       ArrayList<MdGroup> list) throws SQLException,
      PersistenceException
  {
    new SQLServer7OnlineCapturerPrivilegeExtra().captureRoleMembership(getRepositoryConnection(), storer, context, list, m_online);
  }

  @Override
  public String getModelName() throws CaptureException
  {
    return null;
  }

  /**
   * Sets m_online, the flag the privilege helpers receive, and stores storer and connection in the
   * inherited fields.
   */
  public SQLServer2000CaptureObjectsOnlineCapturer(MigrationStorer storer,
                                                   Connection m_repositoryConnection)
  {
    super(storer, m_repositoryConnection);
    m_online = true;
    setStorer(storer);
    this.m_repositoryConnection = m_repositoryConnection;
  }

  @Override
  public String getSourceURL() throws CaptureException
  {
    return "/tmp/sqlserver7";
  }

  @Override
  public void setStorer(MigrationStorer m_storer)
  {
    this.m_storer = m_storer;
  }

  @Override
  public MigrationStorer getStorer()
  {
    return m_storer;
  }

  @Override
  public Connection getRepositoryConnection()
  {
    return m_repositoryConnection;
  }

  @Override
  public void setRepositoryConnection(Connection m_repositoryConnection)
  {
    this.m_repositoryConnection = m_repositoryConnection;
  }

  /**
   * Reads the unqualified sysproperties on the server, where the offline class reads
   * ss2k_sysproperties; placeholders are id, then smallid.
   */
  @Override
  protected String captureCommentsString()
  {
    return "select value from sysproperties where id=? and smallid=?";
  }
}
