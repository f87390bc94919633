/*
 * Builds SQL text that reads SQL Server 2000 catalog data from repository tables prefixed ss2k_,
 * so capture can run without a live server. Most queries select one captured database by joining
 * ss2k_sysdatabases on d.name=? with db_id=1, then join each catalog table on its db_id column;
 * bind values are positional, with the database name first. Object-type filters are not written
 * here: they are borrowed from a private online capturer so both modes use the same predicates.
 * Privilege and role capture go to SQLServer2000OfflineCapturerPrivilegeExtra with this instance's
 * repository connection, storer and m_online flag, held in inherited fields set through the
 * accessors at the end.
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
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7CaptureObjectsOfflineCapturer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7CaptureQueries;

public class SQLServer2000CaptureObjectsOfflineCapturer extends
    SQLServer7CaptureObjectsOfflineCapturer
{

  private static SQLServer7CaptureQueries s_captureQueries;
  /**
   * Used only for getXTypeWhere and the three fragment methods like it; in the online class these
   * return constant strings, so a null storer and connection are enough here.
   */
  private SQLServer2000CaptureObjectsOnlineCapturer m_captureObjectsOnlineCapturer =
    new SQLServer2000CaptureObjectsOnlineCapturer(null, null);

  /**
   * Leaves storer and connection null; setStorer and setRepositoryConnection can supply them
   * afterwards.
   */
  public SQLServer2000CaptureObjectsOfflineCapturer()
  {
    super(null, null);

  }

  public SQLServer2000CaptureObjectsOfflineCapturer(MigrationStorer storer,
                                                    Connection connection)
  {
    super(storer, connection);
  }

  /**
   * Keeps users of the named database with UID below 16384, UID unequal to GID, and at least one
   * owned row in SS2K_SYSOBJECTS. The Oracle (+) outer join keeps users with no matching SID in
   * SS2K_SYSLOGINS, and NVL reports their login name as 'Orphan'. The only placeholder is the
   * database name.
   */
  @Override
  protected String getShowUsersInDatabase(String databaseName)
  {
    return " SELECT NVL(L.NAME,'Orphan') Name, U.Name, U.\"UID\"  FROM (  SELECT U.\"NAME\", U.\"UID\" , U.\"SID\"  FROM SS2K_SYSUSERS U, SS2K_SYSDATABASES D " +
      "   WHERE D.NAME=?  AND D.DB_ID=1  AND U.DB_ID = D.DBID  AND U.\"UID\" < 16384 " +
      "  AND U.\"UID\"<>U.GID    " +
      " AND EXISTS (SELECT 1 FROM SS2K_SYSOBJECTS O WHERE O.\"UID\"=U.\"UID\" AND O.DB_ID  = D.DBID)  )" +
      "U, SS2K_SYSLOGINS L  WHERE U.\"SID\" = L.\"SID\" (+)";
  }

  /**
   * Empty because the offline user query already holds its own EXISTS test on SS2K_SYSOBJECTS; the
   * online class supplies that test as this appended clause instead.
   */
  @Override
  protected String andExistsTablesOrProcedures(String databaseName)
  {
    return "";
  }

  /**
   * Yields " a2.xtype = 'U' ", which limits captureUniqueAndPrimaryKeysString to constraints whose
   * parent a2 is a user table.
   */
  @Override
  protected String getXTypeWhere()
  {
    return m_captureObjectsOnlineCapturer.getXTypeWhere();
  }

  @Override
  protected String getXTypeWhereInIndex()
  {
    return m_captureObjectsOnlineCapturer.getXTypeWhereInIndex();
  }

  /**
   * The borrowed predicate drops index names matching LIKE '_WA_Sys%'; in LIKE each underscore
   * also matches any single character.
   */
  @Override
  protected String getForCaptureIndex()
  {
    return m_captureObjectsOnlineCapturer.getForCaptureIndex();
  }

  /**
   * Limits a.xtype to P, FN, TF or IF and is shared by both stored-program queries, so a change
   * here affects both.
   */
  @Override
  protected String getWhereForStoredPrograms()
  {
    return m_captureObjectsOnlineCapturer.getWhereForStoredPrograms();
  }

  /**
   * The database is matched by dbid, the only placeholder, not by name, and its name is returned
   * only if some SS2K_SYSUSERS row carries that dbid.
   */
  @Override
  protected String getDatabasesString()
  {
    return "select name from ss2k_sysdatabases d where d.db_id=1 and d.dbid=? and d.dbid in (select distinct(u.db_id) from ss2k_sysusers u) ";
  }

  /**
   * Two placeholders in order: database name, then owner name; returns name and id of objects with
   * XTYPE 'U'.
   */
  @Override
  protected String getTablesString(String databaseName)
  {
    return "SELECT a.name , a.id FROM ss2k_sysobjects a, ss2k_sysusers b, ss2k_sysdatabases d WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid  and b.db_id = d.dbid and b.name=? and  a.\"XTYPE\"='U'  and b.\"UID\" = a.\"UID\" ";

  }

  /**
   * tableId is spliced in as a literal while the database name stays a placeholder; for tableId 42
   * the text reads "a.id = 42". The join on XUSERTYPE to ss2k_systypes supplies the type name, and
   * rows are ordered by upper-cased table name, then COLID, so columns come in column-id order.
   */
  @Override
  protected String getColumnsString(String databaseName, int tableId)
  {
    return "select DISTINCT " + "a.\"NAME\", b.\"NAME\",  " +

    "c.\"NAME\", c.\"COLID\", d.\"NAME\",  " +
      "c.\"LENGTH\", c.\"PREC\", c.\"SCALE\", c.\"STATUS\",  " +
      "c.\"XUSERTYPE\", c.\"XTYPE\", c.\"CDEFAULT\",  " +
      "UPPER(a.\"NAME\") from ss2k_sysobjects a, ss2k_sysusers b, " +
      "ss2k_syscolumns c, ss2k_systypes d, ss2k_sysdatabases dd " +
      "where dd.name=? and dd.db_id=1 and a.db_id =  dd.dbid  and dd.dbid = b.db_id and " +
      "dd.dbid = c.db_id and dd.dbid = d.db_id and " +
      "a.\"XTYPE\"='U'  and a.id = " +
      tableId +
      " and b.\"UID\" = a.\"UID\" " +
      " and a.\"ID\" = c.\"ID\"  and d.\"XUSERTYPE\" = c.\"XUSERTYPE\"  " +
      "order by UPPER(a.\"NAME\"), c.\"COLID\" ";

  }

  /**
   * Returns names of types with the given XUSERTYPE, ordered by USERTYPE so the lowest USERTYPE
   * comes first; e.g. userTypeId 56 gives "a.\"XUSERTYPE\" = 56".
   */
  @Override
  protected String getBaseTypeString(String databaseName, int userTypeId)
  {
    return " SELECT a.\"NAME\" FROM ss2k_systypes a, ss2k_sysdatabases d " +
      " WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid " +
      " and a.\"XUSERTYPE\" = " + userTypeId +
      " ORDER BY a.\"USERTYPE\" ";
  }

  /**
   * Reads the TEXT rows in ss2k_syscomments for objectId within the named database; objectId is
   * spliced in as a literal.
   */
  @Override
  protected String getColumnDefaultString(String databaseName,
                                          int objectId)
  {
    return "SELECT a.\"TEXT\" " +
      " FROM ss2k_syscomments a, ss2k_sysdatabases d " +
      " WHERE d.name=? and d.db_id=1 and a.\"ID\" = " +
      objectId + " and a.db_id = d.dbid ";
  }

  /**
   * Three placeholders in order: database, owner, table name. INDID must lie between 1 and 254 and
   * KEYCNT above zero. Both fragment calls bring their own leading and trailing spaces, which
   * keeps the concatenated text valid.
   */
  @Override
  protected String getCaptureIndexString(String databaseName)
  {
    return " SELECT i.\"ID\", i.\"INDID\", i.\"NAME\"," +

    "          i.\"STATUS\", o.\"NAME\", o.\"ID\" " +
      " FROM  ss2k_sysindexes i, ss2k_sysobjects o, ss2k_sysusers u, ss2k_sysdatabases d  " +
      "WHERE d.name=? and d.db_id=1 and i.db_id = d.dbid and " +
      " d.dbid = o.db_id and u.db_id = d.dbid and " +
      getXTypeWhereInIndex() +
      " AND   o.\"ID\" = i.\"ID\"         AND   i.\"KEYCNT\" > 0            AND   o.\"UID\" = u.\"UID\"       AND   i.\"INDID\" >0 and i.\"INDID\" < 255  AND " +
      getForCaptureIndex() +
      " AND   u.\"NAME\" = ? AND o.\"NAME\" = ? ";
  }

  /**
   * Two placeholders: database name, then object name; selects every column of objects with TYPE
   * 'K'.
   */
  @Override
  protected String getPrimaryKeyString(String databaseName)
  {
    return "SELECT *" +
      " FROM ss2k_sysobjects o, ss2k_sysdatabases d " +
      " WHERE d.name=? and d.db_id=1 and o.db_id = d.dbid " +
      " and o.NAME = ? AND o.TYPE = 'K' ";
  }

  /**
   * objectId and indexId become literals, so objectId 5 and indexId 2 give "a.id = 5 ... a.indid =
   * 2"; each key number comes back with its column name through the id and colid join.
   */
  @Override
  protected String getIndexString(String databaseName, int objectId,
                                  int indexId)
  {

    return " SELECT a.keyno, b.name " +
      " FROM ss2k_sysindexkeys a , ss2k_syscolumns b, ss2k_sysdatabases d " +
      " WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid " +
      " and d.dbid = b.db_id and a.id = " + objectId + " AND b.id = a.id " +
      " AND b.colid = a.colid " + " AND a.indid = " + indexId;

  }

  /**
   * Joins each TYPE 'K' constraint a to the index b with the same name on its parent a2, then to
   * index keys and columns. Placeholders are database, table, owner. Ordering by constraint id
   * then keyno keeps each constraint's columns together and in key order.
   */
  @Override
  protected String captureUniqueAndPrimaryKeysString(String databaseName)
  {
    return " SELECT a.NAME, a2.name, " +

    " a.id, c.keyno, d.name, c.id ," +
      "b.indid , a.XTYPE,a.status  " + "FROM ss2k_sysobjects a2, ss2k_sysobjects a, " +
      "ss2k_sysindexes b, ss2k_sysindexkeys c, " +
      "ss2k_syscolumns d, ss2k_sysusers e, ss2k_sysdatabases dd  " +
      "WHERE dd.name=? and dd.db_id=1 and a2.db_id = dd.dbid " +
      " and dd.dbid = a.db_id and dd.dbid = b.db_id and " +
      "dd.dbid = c.db_id and dd.dbid = d.db_id and " +
      " e.db_id = dd.dbid and " + "a.type='K' AND a2.id = a.parent_obj  " +

      "AND a.name=b.name and a2.name = ?  and e.name = ? AND c.id = b.id AND " +

      "c.INDID = b.indid  and  b.id=a.parent_obj  AND " +
      "d.id = c.id  AND d.colid = c.colid  AND " +
      "e.\"UID\" = a.\"UID\"  AND " + getXTypeWhere() +
      " ORDER BY a.id, c.keyno";

  }

  /**
   * Returns constraint name, referencing and referenced object ids, KEYCNT, and the sixteen FKEYn
   * and RKEYn slots. Placeholders are database, referencing table name, and that table's owner; b
   * must have XTYPE 'F'.
   */
  @Override
  protected String captureForeignKeysStringString(String databaseName)
  {
    return " select b.name, a.fkeyid, " +
      "a.rkeyid, a.KEYCNT, " + " a.FKEY1, a.FKEY2, a.FKEY3, a.FKEY4, " +
      "a.FKEY5, a.FKEY6, " +

    " a.FKEY7, a.FKEY8, a.FKEY9, a.FKEY10, " +
      "a.FKEY11, a.FKEY12, " +

    " a.FKEY13, a.FKEY14, a.FKEY15, a.FKEY16, " +
      " a.RKEY1, a.RKEY2, a.RKEY3, a.RKEY4, a.RKEY5, a.RKEY6, " +

    " a.RKEY7, a.RKEY8, a.RKEY9, a.RKEY10, a.RKEY11, a.RKEY12, " +

    " a.RKEY13, a.RKEY14, a.RKEY15, a.RKEY16 " +
      " from ss2k_sysreferences a, ss2k_sysobjects b, " +
      "ss2k_sysobjects b2, ss2k_sysusers c, " +
      " ss2k_sysusers e, ss2k_sysdatabases d " +
      " where d.name=? and d.db_id=1 and a.db_id = d.dbid " +
      " and d.dbid = b.db_id and d.dbid = b2.db_id and" +
      " c.db_id = d.dbid and d.dbid = e.db_id " +
      " and a.fkeyid = b2.id and b2.name = ? " +
      " and e.\"UID\"=b2.\"UID\" and e.name= ? " +
      " and b.id = a.constid " +
      " and b.\"XTYPE\" = 'F' " + " and b.\"UID\" = c.\"UID\" ";
  }

  /**
   * Maps objectId, spliced in as a literal, to its object name and owner name; the only
   * placeholder is the database name.
   */
  @Override
  protected String getTableNameAndUserString(String databaseName,
                                             int objectId)
  {
    return "SELECT a.name , b.name " +
      " FROM ss2k_sysobjects a, ss2k_sysusers b, ss2k_sysdatabases d" +
      " WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid " +
      " and d.dbid = b.db_id and  a.id=" + objectId +
      " and b.\"UID\" = a.\"UID\" ";

  }

  /**
   * Takes only SS2K_SYSCONSTRAINTS rows with COLID 0, while the column-level query takes those
   * with COLID other than 0, so each check constraint row falls into exactly one of the two.
   * Placeholders: database, parent table, owner.
   */
  @Override
  protected String captureTableLevelCheckConstraintString(String databaseName)
  {

    return "SELECT a.\"NAME\", b.\"TEXT\", d.\"ID\" " + " FROM ss2k_sysobjects a, " +
      "ss2k_sysobjects a2, ss2k_syscomments b, ss2k_sysusers c, " +
      " ss2k_sysconstraints d, ss2k_sysdatabases dd "+
      " WHERE dd.name=? and dd.db_id=1 and a.db_id = dd.dbid " +
      " and dd.dbid = a2.db_id and dd.dbid = c.db_id and dd.dbid = b.db_id" +
      " and dd.dbid = d.db_id " +
      " and a.\"XTYPE\"='C' " +
      "AND a.\"ID\" = b.\"ID\" " + " AND a.\"UID\" = c.\"UID\"  " +


    " AND d.\"CONSTID\" = a.\"ID\" " + " AND d.\"COLID\" = 0" +

    " AND a.parent_obj = a2.id and a2.name= ? " +
      " AND c.name = ? ";

  }

  /**
   * Same joins as the table-level query, but it returns both the comment COLID (b) and the
   * constraint COLID (d) so the two can be told apart.
   */
  @Override
  protected String captureColumnLevelCheckConstraintString(String databaseName)
  {
    return "SELECT a.\"NAME\", b.\"COLID\", " +

    " d.\"COLID\", b.\"TEXT\", d.\"ID\" " + "FROM ss2k_sysobjects a, " +
      "ss2k_sysobjects a2, ss2k_syscomments b, ss2k_sysusers c, " +
      "ss2k_sysconstraints d, ss2k_sysdatabases dd " +
      " WHERE dd.name=? and dd.db_id=1 and a.db_id = dd.dbid " +
      " and dd.dbid = a2.db_id and dd.dbid = b.db_id" +
      " and dd.dbid = c.db_id  and d.db_id = dd.dbid and" +
      " a.\"XTYPE\"='C' " +
      " " + "AND a.\"ID\" = b.\"ID\"  AND a.\"UID\" = c.\"UID\"   " +

    "AND d.\"CONSTID\" = a.\"ID\" " + " AND d.\"COLID\" <> 0" +

    "" + " AND a.parent_obj = a2.id and a2.name= ? " +
      "" + " AND c.name = ? ";
  }

  /**
   * Returns columns of the named user table whose DOMAIN is above zero, together with that DOMAIN
   * value, ordered by COLID. Placeholders: database, table, owner.
   */
  @Override
  protected String captureRulesString(String databaseName)
  {
    return " SELECT DISTINCT a.\"NAME\", " +

      " b.\"NAME\", b.\"COLID\", b.\"DOMAIN\" " +
      " FROM ss2k_sysobjects a, ss2k_syscolumns b, ss2k_sysusers c" +
      ", ss2k_sysdatabases d" +
      " WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid " +
      " and d.dbid = b.db_id and d.dbid = c.db_id "+
      " and a.\"NAME\" = ? AND c.name = ?  AND a.\"XTYPE\" = 'U' " +


    " AND b.\"ID\" = a.\"ID\"  AND c.\"UID\" = a.\"UID\"  AND b.\"DOMAIN\" >  0 " +


    " ORDER BY b.\"COLID\" ";
  }

  /**
   * Takes the database name and then an object id, and returns each TEXT row stored for that id.
   */
  @Override
  protected String captureRulesTextString(String databaseName)
  {
    return " SELECT \"TEXT\" FROM ss2k_syscomments a, ss2k_sysdatabases d  " +
      " WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid " +
      " and a.\"ID\" = ? ";
  }

  /**
   * Lists id and name of views, XTYPE 'V' with category 0, owned by the given user; each id fits
   * the second placeholder of captureViewInnerString.
   */
  @Override
  protected String captureViewOuterString(String databaseName)
  {
    return "SELECT a.id, a.name " + "" +
      " FROM ss2k_sysobjects a, ss2k_sysusers b, ss2k_sysdatabases d" +
      " WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid " +
      " and d.dbid = b.db_id and" +

    " a.\"XTYPE\"='V' " +

    " AND a.\"UID\" = b.\"UID\" " + " and b.name=? and a.category=0 ";

  }

  /**
   * Returns the text pieces of one view, with database name then view id as placeholders, ordered
   * by COLID so the pieces arrive in sequence.
   */
  @Override
  protected String captureViewInnerString(String databaseName)
  {
    return "SELECT a.\"NAME\", b.\"COLID\", " +
      "b.text " + "" +
      " FROM ss2k_sysobjects a, ss2k_syscomments b, ss2k_sysdatabases d " +
      " WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid " +
      " and  d.dbid = b.db_id and a.\"ID\" = ? and a.\"XTYPE\"='V' AND a.\"ID\" = b.\"ID\" " +

    " AND a.\"ID\" = b.\"ID\"" + " and a.category=0 ORDER BY b.\"COLID\" ";

  }

  /**
   * Placeholders: database name, then owner name; which object types count as stored programs
   * comes from getWhereForStoredPrograms.
   */
  @Override
  protected String captureStoredProgramOuterString(String databaseName)
  {

    return " SELECT a.\"NAME\", a.\"ID\" " +
      " FROM  ss2k_sysobjects a, ss2k_sysusers b, ss2k_sysdatabases d " +
      " WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid " +
      " and d.dbid = b.db_id and " +

      getWhereForStoredPrograms() +

    " AND a.\"UID\" = b.\"UID\"   AND a.category = 0" +
      "  AND b.\"NAME\" = ?";

  }

  /**
   * extraCondition is appended as it stands right after "AND a.category = 0 ", so it must be empty
   * or start with its own AND. Placeholders are database name and program id.
   */
  @Override
  protected String captureStoredProgramInnerString(String databaseName,
                                                   String extraCondition)
  {
    return " SELECT a.\"NAME\", a.\"ID\", b.colid, b.text, a.xtype " +
      "  FROM   ss2k_sysobjects a, ss2k_syscomments b, ss2k_sysdatabases d " +
      " WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid " +
      " and d.dbid = b.db_id and a.\"ID\" = ? AND " + getWhereForStoredPrograms() +

    " AND a.\"ID\" = b.\"ID\"  " + " AND a.category = 0 " +
      extraCondition + " order by b.colid";
  }

  /**
   * Triggers, XTYPE 'TR', whose parent object d is owned by user c; placeholders are database,
   * owner, table. Ordering by trigger id then colid keeps each trigger's pieces together and in
   * sequence.
   */
  @Override
  protected String captureTriggersString(String databaseName)
  {
    return " SELECT a.\"NAME\", a.\"ID\", b.colid, b.text " +
      " FROM   ss2k_sysobjects a,  ss2k_syscomments b, ss2k_sysusers c,  " +
      "ss2k_sysobjects d, ss2k_sysdatabases dd " +
      " WHERE dd.name=? and dd.db_id=1 and a.db_id = dd.dbid " +
      " and dd.dbid = b.db_id and dd.dbid = c.db_id and " +
      "dd.dbid = d.db_id and " + " a.\"XTYPE\" = 'TR' " +

    " AND a.\"ID\" = b.\"ID\"  " + "" + " AND d.\"UID\" = c.\"UID\"  " +

    " AND a.category = 0 " + " AND c.\"NAME\" = ? " + " AND d.\"NAME\" = ? " +

    " AND a.parent_obj=d.id " +

    " order by a.\"ID\", b.colid";
  }

  /**
   * Pairs each row b with ISSQLROLE 1 with the row a whose UID equals b's ALTUID, returning b's
   * name then a's name.
   */
  @Override
  protected String captureRolesString(String databaseName)
  {
    return "select b.name, a.name from ss2k_sysusers a, ss2k_sysusers b, ss2k_sysdatabases d " +
      " where " +
      " d.name=? and d.db_id=1 and a.db_id = d.dbid and " +
      " d.dbid = b.db_id " +
      "and b.issqlrole=1 and b.altuid=a.\"UID\" ";
  }

  /**
   * Four placeholders in order: database, owner, table name, column id; yields that column's name.
   */
  @Override
  protected String getColumnNameString(String databaseName)
  {
    return "select a.name from ss2k_syscolumns a, ss2k_sysobjects b, ss2k_sysusers c, ss2k_sysdatabases d " +
      " where a.id = b.id and b.\"UID\" = c.\"UID\" " +
      "and d.name = ? and d.db_id=1 and a.db_id = d.dbid and " +

    " b.db_id = d.dbid and c.db_id = d.dbid and" + " c.name = ? " +
      " and b.name = ? and a.colid = ? ";

  }

  /**
   * Passes this instance's own repository connection and storer, plus the inherited m_online flag,
   * to the offline helper.
   */
  @Override
  protected void capturePrivileges(Connection connection,
                                   MigrationStorer storer,
                                   CaptureContext context,
                                   ArrayList<MdGroup> list, MdGroup group,
                                   MdUser user) throws SQLException,
      PersistenceException
  {
    new SQLServer2000OfflineCapturerPrivilegeExtra().capturePrivileges(getRepositoryConnection(),
                                                                       getStorer(),
                                                                       context,
                                                                       list,
                                                                       group,
                                                                       user,
                                                                       m_online);
  }

  @Override
  protected void captureRoleMembership(Connection connection,
                                       MigrationStorer storer,
                                       CaptureContext context,
                                       ArrayList<MdGroup> list) throws SQLException,
      PersistenceException
  {
    new SQLServer2000OfflineCapturerPrivilegeExtra().captureRoleMembership(getRepositoryConnection(),
                                                                           getStorer(),
                                                                           context,
                                                                           list,
                                                                           m_online);
  }

  @Override
  public String getModelName() throws CaptureException
  {
    return null;
  }

  /**
   * Returns a fixed path string, whatever the capture settings.
   */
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
   * Reads property values from ss2k_sysproperties with only two placeholders, object id then
   * smallid, and no database filter.
   */
  @Override
  protected String captureCommentsString()
  {
    return "select value from ss2k_sysproperties where id=? and smallid=?";
  }
}
