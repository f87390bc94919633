/*
 * Supplies the SQL text that an online SQL Server 7 capture runs against the source server. Each
 * protected method returns the query for one kind of object: users, tables, columns, indexes,
 * keys, check constraints, rules, views, stored programs, triggers or roles. Catalog tables are
 * named as [db]..table with the database name spliced into the text. Per-owner and per-table
 * filters are left as ? placeholders, which the caller binds in the order each query expects.
 * Privilege and role-membership capture is handed to SQLServer7OnlineCapturerPrivilegeExtra
 * together with the online flag, using the storer and connection stored by the constructor.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * Captures Objects from a SQL Server 7.0 Online database.
 */
public class SQLServer7CaptureObjectsOnlineCapturer 
  extends SQLServer7AbstractCapturer
  {
    /**
     * Sets the online flag before storing the storer and connection, so both privilege delegates
     * below always pass true for m_online.
     */
    public SQLServer7CaptureObjectsOnlineCapturer( MigrationStorer p_storer, Connection p_repositoryConnection )
    {    
      super();
      m_online = true;
      setStorer( p_storer );
      setRepositoryConnection( p_repositoryConnection );
    }
    
    /**
     * Returns one row per database user with its login name, user name and uid. The T-SQL begins
     * with "use [db]", so running it also switches the connection's current database. The =*
     * operator is the old outer join: every sysusers row is kept even when no login matches, and
     * the login name then comes back NULL. Rows whose uid equals their gid are dropped, and so are
     * the users sys and INFORMATION_SCHEMA.
     */
    protected String getShowUsersInDatabase( String p_databaseName )
    {
      String sql = 
        "use [" + p_databaseName + "] " + 
        "SELECT l.name, u.name, u.uid " +
        "FROM [" + p_databaseName + "]..sysusers u, " +
        "master..syslogins l " + 
        " where l.suid  =* u.suid " + 
        "and u.uid < 16384 " +
        "and u.uid<>u.gid " + 
        "and u.name <> 'sys' and  u.name <> 'INFORMATION_SCHEMA' "
        ;

      return sql;      
    }
    
    /**
     * Returns a fragment that begins with "and". It works only when appended to a query that
     * aliases sysusers as u. It keeps the users who own at least one object whose IsMSShipped
     * property is 0.
     */
    protected String andExistsTablesOrProcedures(String p_databaseName) {
      //allows procedures and tables
      String ret = " and exists (select 1 from [" +
              p_databaseName + "]..sysobjects o where ObjectProperty(o.id, 'IsMSShipped') = 0" +
              " and o.uid=u.uid) ";
      return ret;
    }

    /**
     * db_name() with no argument gives the current database, so this returns only the row for the
     * database the connection is in.
     */
    protected String getDatabasesString( )
    {    
      return "select name from master..sysdatabases where name = db_name() ";
    }
    
    /**
     *  Gets the query to get all the tables of a user in a database.
     */
    protected String getTablesString( String p_databaseName )
    {
      // Takes one bound parameter, the owner's user name. Returns the name and id of each object
      // of xtype U owned by that user.
      return "SELECT a.name , a.id " +
             "FROM [" + p_databaseName + "]..sysobjects a, " + 
             "[" + p_databaseName + "]..sysusers b " +
             "WHERE b.name=? and  a.xtype='U'  " +
             "and b.uid = a.uid ";
    }
    protected String captureCommentsString()
    {
      // Need to fix this to get SQLServer comments.
      return null;
    }
    /**
     * The object id is spliced in as a number, so only that one table is read. The join to
     * systypes on xusertype gives each column's type name. Rows are ordered by upper-cased table
     * name and then by column id, and DISTINCT removes duplicate rows.
     */
    protected String getColumnsString( String p_databaseName, int p_objectId )
    {
      return "select DISTINCT a.name, b.name,  c.name, c.colid, d.name,  " + 
             "c.length, c.prec, c.scale, c.status,  " +
             "c.xusertype, c.xtype, c.cdefault,  " + 
             "UPPER(a.name) " +
             "from [" + p_databaseName + "]..sysobjects a, " +
             "[" + p_databaseName + "]..sysusers b, " + 
             "[" + p_databaseName + "]..syscolumns c,  " + 
             "[" + p_databaseName + "]..systypes d " + 
             "where a.xtype='U'  and a.id = " + p_objectId + " " +
             "and b.uid = a.uid  and a.id = c.id  " +
             "and d.xusertype = c.xusertype  " +
             "order by UPPER(a.name), c.colid "; 
    }

    /**
     * Ordering by usertype means the first row read is the match with the lowest usertype.
     */
    protected String getBaseTypeString( String p_databaseName, int p_xusertype )
    {
      return " SELECT a.name  " +
            "FROM [" + p_databaseName + "]..systypes a " +
            " WHERE a.xusertype = " + p_xusertype +
            " ORDER BY a.usertype ";
    }
    
    /**
     * Reads the syscomments text for the spliced-in object id. When a row is encrypted, a
     * placeholder comment string is returned instead of the text.
     */
    protected String getColumnDefaultString( String p_databaseName, int p_objectId )
    {
      return "SELECT CASE WHEN (a.encrypted = 1) then '/* ddl not accessible */' else a.text end " +
      "FROM [" + p_databaseName + "]..syscomments a " +
      " WHERE a.id = " + p_objectId; 
    }

    /**
     * Gets the string to get the indexes that should be captured.
     */
    protected String getCaptureIndexString( String p_databaseName )
    {
      // Binds two parameters in order: the owner name, then the table name. The SQL from
      // getXTypeWhereInIndex and getForCaptureIndex is spliced in as filters. Only indexes with
      // keycnt above 0 and an indid strictly between 0 and 255 are kept.
      return " SELECT i.id, i.indid, i.name, " + 
        "         i.status, o.name, o.id " +
        " FROM  [" + p_databaseName + "]..sysindexes i, "  + 
        "[" + p_databaseName + "]..sysobjects o,  " + 
        "[" + p_databaseName + "]..sysusers u " + 
        " WHERE " + getXTypeWhereInIndex() +
        " AND   o.id = i.id " + 
        "        AND   i.keycnt > 0 " +
        "           AND   o.uid = u.uid     " +
        "  AND   i.indid >0 and i.indid < 255 " +
        " AND " + getForCaptureIndex() +
        " AND   u.name = ? AND o.name = ? ";
    }

    /**
     * Gets the string to get the primary key index for a given table.
     */
    protected String getPrimaryKeyString( String p_databaseName )
    {
      // Takes one parameter, the constraint name. It is matched against sysobjects rows of type K.
      return "SELECT * FROM [" + p_databaseName + "]..sysobjects WHERE name = ? AND type = 'K' ";
    }
    
    /**
     * Gets the string to get the capture the index informations.
     * @param p_databaseName
     * @param p_objectId
     * @param p_indexId
     * @return String to get the index info.
     */
    protected String getIndexString( String p_databaseName, int p_objectId, int p_indexId )
    {
      // Both ids are spliced in as numbers. The join to syscolumns on id and colid turns each key
      // position (keyno) into a column name.
      return " SELECT a.keyno, b.name " +
        " FROM [" + p_databaseName + "]..sysindexkeys a " + 
        ", [" + p_databaseName + "]..syscolumns b " + 
        " WHERE a.id = " + p_objectId + 
        " AND b.id = a.id  " +
        "AND b.colid = a.colid  " +
        "AND a.indid = " + p_indexId;
    }

    /**
     * Gets the string to get the Unique and Primary key constraints.
     */
    protected String captureUniqueAndPrimaryKeysString( String p_databaseName )
    {
      // Binds the table name first, then the owner name. sysobjects appears twice: a is the key
      // constraint and a2 is its parent table. The constraint is matched to its index by equal
      // name, and sysindexkeys and syscolumns then give the key columns. Ordering by a.id and then
      // keyno keeps each constraint's columns together and in key order. Extra filtering comes
      // from the spliced-in getXTypeWhere.
      return " SELECT a.name, a2.name,  a.id, " +
        "c.keyno, d.name, c.id ," + 
        "b.indid , a.xtype ,a.status " +
        " FROM [" + p_databaseName + "]..sysobjects a2, " +
        "[" + p_databaseName + "]..sysobjects a, " +
        "[" + p_databaseName + "]..sysindexes b, " +
        "[" + p_databaseName + "]..sysindexkeys c, " + 
        "[" + p_databaseName + "]..syscolumns d, " +
        "[" + p_databaseName + "]..sysusers e " +
        " WHERE a.type='K' " +
        "AND a2.id = a.parent_obj " +
        " AND a.name=b.name " +
        "and a2.name = ?  " +
        "and e.name = ? " +
        "AND c.id = b.id " +
        "AND c.indid = b.indid  " +
        "and  b.id=a.parent_obj  " +
        "AND d.id = c.id  " +
        "AND d.colid = c.colid  " + 
        "AND e.uid = a.uid  " +
        "AND " + getXTypeWhere() +
        " ORDER BY a.id, c.keyno";
    }
    
    /**
     * Gets the string to get the user defined Foreign keys for a table.
     */
    protected String captureForeignKeysStringString( String p_databaseName )
    {
      // Binds the referencing table's name first, then its owner. Each sysreferences row holds up
      // to 16 referencing column ids (fkeyN) and 16 referenced column ids (rkeyN), and keycnt says
      // how many of them are in use. b is the constraint object, joined through constid, and it
      // supplies the constraint name.
      return " select b.name, a.fkeyid, a.rkeyid, a.keycnt, " +
        " a.fkey1, a.fkey2, a.fkey3, a.fkey4, a.fkey5, a.fkey6, " + 
        " a.fkey7, a.fkey8, a.fkey9, a.fkey10, a.fkey11, a.fkey12, "  +
        " a.fkey13, a.fkey14, a.fkey15, a.fkey16, "  +
        " a.rkey1, a.rkey2, a.rkey3, a.rkey4, a.rkey5, a.rkey6, " + 
        " a.rkey7, a.rkey8, a.rkey9, a.rkey10, a.rkey11, a.rkey12, "  +
        " a.rkey13, a.rkey14, a.rkey15, a.rkey16 " + 
        " from [" + p_databaseName + "]..sysreferences a, " + 
        "[" + p_databaseName + "]..sysobjects b, " +
        "[" + p_databaseName + "]..sysobjects b2, " + 
        "[" + p_databaseName + "]..sysusers c, " + 
        "[" + p_databaseName + "]..sysusers e " + 
        " where a.fkeyid = b2.id and b2.name = ? " + 
        " and e.uid=b2.uid and e.name= ? " +
        " and b.id = a.constid " +
        " and b.xtype = 'F' " + 
        " and b.uid = c.uid ";
    }

    /**
     * Gets the string to get the table name and owner.
     */
    protected String getTableNameAndUserString( String p_databaseName, int p_objectId  )
    {
      // Maps a spliced-in object id to the object's name and its owner's name.
      return "SELECT a.name , b.name " +
        " FROM [" + p_databaseName + "]..sysobjects a, " + 
        "[" + p_databaseName + "]..sysusers b " +
        "WHERE a.id=" + p_objectId + " " +
        "and b.uid = a.uid ";
    }

    /**
     * TableLevelConstraint.
     * need to capture objects with name like XXX_CONSTR_13_55 - SQLServer checks
     * sysobjects a;
     * xtype = c
     * constraint d
     * text from syscomments
     */
    protected String captureTableLevelCheckConstraintString( String p_databaseName )
    {
      // Binds the table name first, then the owner. Only sysconstraints rows with colid 0 are
      // returned, which complements the column-level query below that takes colid <> 0. The check
      // text comes from syscomments and is replaced by a placeholder when encrypted.
      return "SELECT a.name, CASE WHEN (b.encrypted = 1) then '/* ddl not accessible */' else b.text end, d.id " +
      "FROM [" + p_databaseName + "]..sysobjects a, " +
      "[" + p_databaseName + "]..sysobjects a2, " + 
      "[" + p_databaseName + "]..syscomments b, " +
      "[" + p_databaseName + "]..sysusers c, " +
      "[" + p_databaseName + "]..sysconstraints d " + 
      " WHERE a.xtype='C'  AND a.id = b.id " + 
      " AND a.uid = c.uid  "+
      " AND d.constid = a.id  AND d.colid = 0 AND a.parent_obj = a2.id" +
      " and a2.name= ?  AND c.name = ? ";
    }

    /**
     * ColumnLevelConstraint.
     * sysobjects a;
     * xtype = c
     * constraint d
     * text from syscomments
     */
    protected String captureColumnLevelCheckConstraintString( String p_databaseName )
    {
      // Uses the same joins and parameter order as the table-level query, but keeps rows with
      // d.colid <> 0. b.colid is the syscomments row sequence of the text, while d.colid is the
      // constrained column.
      return "SELECT a.name, b.colid, " + 
      " d.colid, " + 
      "CASE WHEN (b.encrypted = 1) then '/* ddl not accessible */' else b.text end, d.id " +
      "FROM [" + p_databaseName + "]..sysobjects a, " +
      "[" + p_databaseName + "]..sysobjects a2, " + 
      "[" + p_databaseName + "]..syscomments b, " + 
      "[" + p_databaseName + "]..sysusers c, " +
      "[" + p_databaseName + "]..sysconstraints d " + 
      " WHERE a.xtype='C'  AND a.id = b.id " + 
      " AND a.uid = c.uid  "+
      " AND d.constid = a.id  AND d.colid <> 0 AND a.parent_obj = a2.id" +
      " and a2.name= ?  AND c.name = ? ";
    }
    
    /**
     * Gets the string to get the columns of a table that have rules bound.
     */
    protected String captureRulesString( String p_databaseName )
    {
      // Binds the table name first, then the owner. Returns each column of that table whose domain
      // is above 0, with the domain id, ordered by column id. That id can be bound to the query
      // from captureRulesTextString.
      return " SELECT DISTINCT a.name, " +
        " b.name, b.colid, b.domain " +
        " FROM [" + p_databaseName + "]..sysobjects a, " + 
        "[" + p_databaseName + "]..syscolumns b, " +
        "[" + p_databaseName + "]..sysusers c " +
        "WHERE a.name = ? " + 
        "AND c.name = ? " +
        " AND a.xtype = 'U' " +
        " AND b.id = a.id " +
        " AND c.uid = a.uid " +
        " AND b.domain >  0 " +
        " ORDER BY b.colid ";
    }

    /**
     * Gets the string to get the text of a rule.
     */
    protected String captureRulesTextString( String p_databaseName )
    {
      // Takes one parameter, the object id whose syscomments text is read. Encrypted rows give the
      // placeholder comment instead of the text.
      return " SELECT CASE WHEN (encrypted = 1) then '/* ddl not accessible */' else text end " + 
      "FROM [" + p_databaseName + "]..syscomments " + 
      " WHERE id = ? ";
    }

    /**
     * Gets the string to get the views of a user.
     */
    protected String captureViewOuterString( String p_databaseName )
    {
      // Takes one parameter, the owner name. Only views (xtype V) with category 0 are returned.
      return   "SELECT a.id, a.name " + 
        " FROM [" + p_databaseName + "]..sysobjects a, " +
        "[" + p_databaseName + "]..sysusers b " +
        " WHERE a.xtype='V'  " +
        "AND a.uid = b.uid  and b.name=? and a.category=0 ";
    }
    
    /**
     * Gets the string to get the text of a view.
     */
    protected String captureViewInnerString( String p_databaseName )
    {
      // Takes one parameter, the view id. The text chunks come back ordered by colid, so joining
      // the rows in order rebuilds the view's source.
      return "SELECT DISTINCT a.name, b.colid," +
        " CASE WHEN (b.encrypted = 1) then '/* ddl not accessible */' else b.text end " +
        " FROM [" + p_databaseName + "]..sysobjects a, " +
        "[" + p_databaseName + "]..syscomments b " +
        " WHERE a.id = ? and a.xtype='V' " +
        "AND a.id = b.id  AND a.id = b.id and a.category=0 ORDER BY b.colid ";
    }
    
    /**
     * Gets the string to get the stored programs of a user.
     */
    protected String captureStoredProgramOuterString( String p_databaseName )
    {
      // getWhereForStoredPrograms, spliced in right after WHERE, decides which object types count.
      // The one bound parameter is the owner name.
      return " SELECT a.name, a.id " +
             " FROM  " + 
             " [" + p_databaseName + "]..sysobjects a, " +
             "[" + p_databaseName + "]..sysusers b " + 
             "  WHERE  " +
             getWhereForStoredPrograms() +
             " AND a.uid = b.uid  " +
             " AND a.category = 0 " +
             " AND b.name = ? ";
    }

    /**
     * Gets the string to get the text of a stored program.
     */
    protected String captureStoredProgramInnerString( String p_databaseName, String p_orderByClause )
    {
      // Takes one parameter, the object id. p_orderByClause is spliced in just before the final
      // "order by b.colid", so its text must fit at that point. a.xtype is returned so that
      // callers can tell the program kinds apart.
      return " SELECT a.name, a.id, b.colid," +
             " CASE WHEN (b.encrypted = 1) then '/* ddl not accessible */' else b.text end, a.xtype  " +
             " FROM  " +
             " [" + p_databaseName + "]..sysobjects a, " +
             "[" + p_databaseName + "]..syscomments b " +
             " WHERE  a.id = ? " +
             "AND " + getWhereForStoredPrograms() +
             " AND a.id = b.id  " +
             " AND a.category = 0 " +
             p_orderByClause + " order by b.colid ";
    }

    /**
     * Gets the string to get trigger components.
     */
    protected String captureTriggersString( String p_databaseName )
    {
      // Binds the owner name first, then the table name; this is the reverse of most queries
      // above. Each trigger (xtype TR) is joined to its parent table d through parent_obj, and the
      // owner is checked on that table. Rows are ordered by trigger id and then colid, so each
      // trigger's text chunks stay together and in order.
      return " SELECT a.name, a.id, b.colid," +
        " CASE WHEN (b.encrypted = 1) then '/* ddl not accessible */' else b.text end " +
        " FROM  " +
        " [" + p_databaseName + "]..sysobjects a, " + 
        "[" + p_databaseName + "]..syscomments b, " +
        "[" + p_databaseName + "]..sysusers c,  " +
        "[" + p_databaseName + "]..sysobjects d " + 
        " WHERE  a.xtype = 'TR' " +
        " AND a.id = b.id  " + 
        " AND d.uid = c.uid  " + 
        " AND a.category = 0 " +
        " AND c.name = ? " + 
        " AND d.name = ? " +
        " AND a.parent_obj=d.id " +
        " order by a.id, b.colid";  
    }

    /**
     * Gets the string to get the roles.
     */
    protected String captureRolesString( String p_databaseName )
    {
      // Takes no parameters. Returns pairs of role name and the name of the user whose uid equals
      // the role's altuid.
      return "select b.name, a.name " + 
        "from [" + p_databaseName + "]..sysusers a, " +
        "[" + p_databaseName + "]..sysusers b " +
        "where b.issqlrole=1 and b.altuid=a.uid ";
    }

    /**
     * Gets the string to get the column name for a table name, columnId and user
     */
    protected String getColumnNameString( String p_databaseName )
    {
      // Binds three parameters in order: owner name, table name and column id.
      return "select a.name from " +
          "[" + p_databaseName + "]..syscolumns a, " +
          "[" + p_databaseName + "]..sysobjects b, " +
          "[" + p_databaseName + "]..sysusers c " +
          "where a.id = b.id " + 
          "and b.uid = c.uid " +
          "and c.name = ? " +
          " and b.name = ? " +
          "and a.colid = ? ";
    }

    /**
     * Passes this object's stored connection and storer to the helper, not the
     * p_repositoryConnection and p_storer arguments, together with the online flag.
     */
    protected void capturePrivileges( Connection p_repositoryConnection, MigrationStorer p_storer,
        CaptureContext p_context, ArrayList<MdGroup> p_roles, MdGroup p_metadataGroup, MdUser p_metadataUser ) 
        throws SQLException, PersistenceException
    {
      new SQLServer7OnlineCapturerPrivilegeExtra().capturePrivileges( getRepositoryConnection(), getStorer(),
                                                                p_context, p_roles, p_metadataGroup, p_metadataUser, m_online ); 
    }

    /**
     * Uses the stored connection, but the p_storer argument rather than the stored storer.
     */
    protected void captureRoleMembership( Connection p_repositoryConnection, MigrationStorer p_storer, 
        CaptureContext p_context, ArrayList<MdGroup> p_roles ) 
        throws SQLException, PersistenceException
    {
      new SQLServer7OnlineCapturerPrivilegeExtra().captureRoleMembership( getRepositoryConnection(), p_storer, 
                                                                    p_context, p_roles, m_online); 
    }
    public String getModelName() throws CaptureException {
      return null;
    }

    /**
     * Returns a fixed path, whatever server is being captured.
     */
    public String getSourceURL() throws CaptureException
    {
      return "/tmp/sqlserver7";
    }

    /**
     * These accessors hold the storer and connection that the constructor sets. The privilege
     * delegates above read them back.
     */
    public void setStorer( MigrationStorer p_storer )
    {
      this.m_storer = p_storer;
    }

    public MigrationStorer getStorer()
    {
      return m_storer;
    }

    public Connection getRepositoryConnection()
    {
      return m_repositoryConnection;
    }

    public void setRepositoryConnection( Connection p_repositoryConnection )
    {
      this.m_repositoryConnection = p_repositoryConnection;
    }
}
