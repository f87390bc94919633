/*
 * Supplies the offline SQL Server 7 capture with its SQL text, which reads snapshot tables
 * prefixed ss7_ through the repository connection instead of the live server's system catalogs.
 * Each query string method returns a statement that joins ss7_sysdatabases and limits every table
 * to the selected database through its db_id column. Most of the statements take the database name
 * as their first bind parameter, and a few place integer ids directly into the SQL text. The
 * constructor marks the capturer as offline and stores the storer and connection that the getters
 * and the privilege capture use afterwards. None of the shown methods reads its where argument.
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

public class SQLServer7CaptureObjectsOfflineCapturer extends SQLServer7AbstractCapturer {
	
	/**
	 * Binds the database name only; the outer join on logins (l.db_id 1) still returns users with
	 * no matching login, whose login name then comes back null.
	 */
	@Override
	protected String getShowUsersInDatabase(String where){
		return 
			"SELECT l.\"NAME\", u.\"NAME\", u.\"UID\" " +
				"FROM ss7_sysusers u, ss7_syslogins l, ss7_sysdatabases d  " +
			   "where d.name =? and u.db_id = d.dbid and l.db_id (+)= 1  and l.\"SUID\" (+)= u.\"SUID\" " +
				"and u.\"UID\" < 16384 and u.\"UID\"<>u.gid " +
				"and u.\"NAME\" <> 'sys' and  u.\"NAME\" <> 'INFORMATION_SCHEMA' "
		;
	}
	
	/**
	 * The fragment refers to the aliases u and d, so it only works when appended to a query that
	 * defines both, such as the user query above; it keeps users who own at least one
	 * ss7_sysobjects row.
	 */
	@Override
	protected String andExistsTablesOrProcedures(String where){
		return
			" and exists (select 1 from ss7_sysobjects o where o.\"UID\"=u.\"UID\" and o.db_id  = d.dbid) " 
			;
	}

	/**
	 * Binds a database id, not a name, and returns a row only if some ss7_sysusers row belongs to
	 * that database.
	 */
	@Override
	protected String getDatabasesString() {
		return "select name from ss7_sysdatabases d where d.db_id=1 and d.dbid=? and d.dbid in (select distinct(u.db_id) from ss7_sysusers u) ";
	}

	/**
	 * Binds the database name and then the owner name; XTYPE 'U' keeps user tables only.
	 */
	@Override
	protected String getTablesString(String where) {
		return "SELECT a.name , a.id " +
				"FROM ss7_sysobjects a, ss7_sysusers b, ss7_sysdatabases d " +
			   "WHERE  d.name=? and a.db_id = d.dbid and d.db_id=1  and b.db_id =  d.dbid  and b.name=? and  a.\"XTYPE\"='U'  and b.\"UID\" = a.\"UID\" " ;
	}

	/**
	 * The table id is placed into the SQL text, so only the database name is bound; rows come back
	 * ordered by upper-cased table name and then COLID, which gives each column's position within
	 * its table.
	 */
	@Override
	protected String getColumnsString(String where, int tableId) {
		return  "select DISTINCT a.\"NAME\", b.\"NAME\",  c.\"NAME\", c.\"COLID\", d.\"NAME\",  c.\"LENGTH\", c.\"PREC\", c.\"SCALE\", c.\"STATUS\",  c.\"XUSERTYPE\", c.\"XTYPE\", c.\"CDEFAULT\",  UPPER(a.\"NAME\") " +
			      "from ss7_sysobjects a, ss7_sysusers b, ss7_syscolumns c, ss7_systypes d, ss7_sysdatabases dd " +
			     "where dd.name=? and dd.db_id=1 and a.db_id =  dd.dbid  and dd.dbid = b.db_id and dd.dbid = c.db_id and dd.dbid = d.db_id and a.\"XTYPE\"='U'  and a.id = " + tableId + " " +
				   "and b.\"UID\" = a.\"UID\"  and a.\"ID\" = c.\"ID\"  and d.\"XUSERTYPE\" = c.\"XUSERTYPE\"  " + 
			     "order by UPPER(a.\"NAME\"), c.\"COLID\" ";
	}
	
	/**
	 * The user type is placed into the SQL text, and rows are ordered by USERTYPE, so the first
	 * row is the one with the lowest USERTYPE.
	 */
	@Override
	protected String getBaseTypeString(String where, int userType){
		return " SELECT a.\"NAME\" FROM ss7_systypes a, ss7_sysdatabases d WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid   and a.\"XUSERTYPE\" = " + userType + " " +
		       "ORDER BY a.\"USERTYPE\" ";
	}
	
	@Override
	protected String getColumnDefaultString(String where,int id){
		return 
	          "SELECT a.\"TEXT\"  FROM ss7_syscomments a, ss7_sysdatabases d  WHERE d.name=? and d.db_id=1 and a.db_id=d.dbid and a.\"ID\" = " + id
	    ;
	}
	
	/**
	 * The database name is the first placeholder and the owner and table names are the last two;
	 * INDID between 1 and 254 together with KEYCNT above 0 keeps only indexes that have key
	 * columns.
	 */
	@Override
	protected String getCaptureIndexString(String where){
		return 

			" SELECT i.\"ID\", i.\"INDID\", i.\"NAME\",          i.\"STATUS\", o.\"NAME\", o.\"ID\"  FROM  ss7_sysindexes i, ss7_sysobjects o, ss7_sysusers u, ss7_sysdatabases d"+
			" WHERE d.name=? and i.db_id = d.dbid and d.db_id=1 and  d.dbid = o.db_id and d.dbid = u.db_id and "  + this.getXTypeWhereInIndex() + 
			" AND   o.\"ID\" = i.\"ID\"         AND   i.\"KEYCNT\" > 0            AND   o.\"UID\" = u.\"UID\"       AND   i.\"INDID\" >0 and i.\"INDID\" < 255  AND "+ this.getForCaptureIndex() +
			" AND   u.\"NAME\" = ? AND o.\"NAME\" = ? ";
	}
	
	/**
	 * Binds the database name and then the constraint name; TYPE 'K' marks key constraints.
	 */
	@Override
	protected String getPrimaryKeyString(String where){
		return
			"SELECT * FROM ss7_sysobjects o, ss7_sysdatabases d WHERE d.name=? and d.db_id=1 and d.dbid=o.db_id  and o.NAME = ? AND o.TYPE = 'K' "
		;
	}
	
	/**
	 * Both ids are placed into the SQL text, so only the database name is bound; each row pairs a
	 * key position with its column name.
	 */
	@Override
	protected String getIndexString(String where, int objectId, int indexId){
		return
			" SELECT a.keyno, b.name  FROM ss7_sysindexkeys a , ss7_syscolumns b, ss7_sysdatabases d " +
				" WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid  and d.dbid = b.db_id and a.id = " + objectId + " AND b.id = a.id  AND b.colid = a.colid  AND a.indid = " + indexId
		;
	}

	/**
	 * Binds database, table and owner names in that order; the key object is matched to its index
	 * by name, and ordering by constraint id and keyno keeps each constraint's columns together in
	 * key order.
	 */
	@Override
	protected String captureUniqueAndPrimaryKeysString(String where){
		return
			" SELECT a.NAME, a2.name,  a.id, c.keyno, d.name, c.id ,b.indid , a.XTYPE,a.status  FROM ss7_sysobjects a2, ss7_sysobjects a, ss7_sysindexes b, ss7_sysindexkeys c,  ss7_syscolumns d, ss7_sysusers e, ss7_sysdatabases dd  " +
				"WHERE dd.name=? and dd.db_id=1 and a2.db_id = dd.dbid  and  dd.dbid = a.db_id and  dd.dbid = b.db_id and dd.dbid = c.db_id and dd.dbid = d.db_id and  e.db_id = dd.dbid and a.type='K' AND a2.id = a.parent_obj  AND a.name=b.name and a2.name = ?  and e.name = ? AND c.id = b.id AND c.INDID = b.indid  and  b.id=a.parent_obj  AND d.id = c.id  AND d.colid = c.colid  AND e.\"UID\" = a.\"UID\"  AND " +  this.getXTypeWhere() + " ORDER BY a.id, c.keyno"
		;
	}
	
	
	
	/**
	 * Binds database, table and owner names; each row carries the key count and up to sixteen
	 * referencing (FKEY) and referenced (RKEY) column ids.
	 */
	@Override
	protected String captureForeignKeysStringString(String where){
		return
			" select b.name, a.fkeyid, a.rkeyid, a.KEYCNT,  a.FKEY1, a.FKEY2, a.FKEY3, a.FKEY4, a.FKEY5, a.FKEY6,  a.FKEY7, a.FKEY8, a.FKEY9, a.FKEY10, a.FKEY11, a.FKEY12,  a.FKEY13, a.FKEY14, a.FKEY15, a.FKEY16,  a.RKEY1, a.RKEY2, a.RKEY3, a.RKEY4, a.RKEY5, a.RKEY6,  a.RKEY7, a.RKEY8, a.RKEY9, a.RKEY10, a.RKEY11, a.RKEY12,  a.RKEY13, a.RKEY14, a.RKEY15, a.RKEY16  " +
				"from ss7_sysreferences a, ss7_sysobjects b, ss7_sysobjects b2, ss7_sysusers c,  ss7_sysusers e, ss7_sysdatabases d   " +
			  "where d.name=? and d.db_id=1 and a.db_id = d.dbid  and d.dbid = b.db_id and d.dbid = b2.db_id and c.db_id = d.dbid and d.dbid = e.db_id  and a.fkeyid = b2.id and b2.name = ?  and e.\"UID\"=b2.\"UID\" and e.name= ?  " +
			    "and b.id = a.constid  and b.\"XTYPE\" = 'F'  and b.\"UID\" = c.\"UID\" "
		;
	}
	
	/**
	 * The table id is placed into the SQL text and only the database name is bound; the row gives
	 * the table name and its owner name.
	 */
	@Override
	protected String getTableNameAndUserString(String where, int tableId){
		return
			"SELECT a.name , b.name  FROM ss7_sysobjects a, ss7_sysusers b, ss7_sysdatabases d  WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid  and d.dbid = b.db_id and  a.id="+ tableId + " and b.\"UID\" = a.\"UID\" ";
	}
	
	/**
	 * COLID = 0 in ss7_sysconstraints keeps constraints not attached to a column; binds database,
	 * table and owner names.
	 */
	@Override
	protected String captureTableLevelCheckConstraintString(String where){
		return
			"SELECT a.\"NAME\", b.\"TEXT\", d.\"ID\" FROM ss7_sysobjects a, ss7_sysobjects a2, ss7_syscomments b,  ss7_sysusers c, ss7_sysconstraints d, ss7_sysdatabases dd WHERE dd.name=? and dd.db_id=1 and a.db_id = dd.dbid   and dd.dbid = a2.db_id and dd.dbid = b.db_id and dd.dbid = c.db_id and dd.dbid = d.db_id  and a.\"XTYPE\"='C' AND a.\"ID\" = b.\"ID\"  " +
		    "AND a.\"UID\" = c.\"UID\"   AND d.\"CONSTID\" = a.\"ID\"  AND d.\"COLID\" = 0 AND a.parent_obj = a2.id and a2.name= ?  AND c.name = ? ";
	}
	
	/**
	 * Same joins as the table-level query, but COLID <> 0 keeps only constraints tied to a column.
	 */
	@Override
	protected String captureColumnLevelCheckConstraintString(String where){
		return 
            "SELECT a.\"NAME\", b.\"COLID\",  d.\"COLID\", b.\"TEXT\", d.\"ID\"  FROM ss7_sysobjects a, ss7_sysobjects a2, ss7_syscomments b, ss7_sysusers c,  ss7_sysconstraints d, ss7_sysdatabases dd  WHERE dd.name=? and dd.db_id=1 and a.db_id = dd.dbid  and dd.dbid = a2.db_id and dd.dbid = b.db_id and dd.dbid = c.db_id  and d.db_id = dd.dbid and a.\"XTYPE\"='C'  AND a.\"ID\" = b.\"ID\"  " + 
	        "AND a.\"UID\" = c.\"UID\"   AND d.\"CONSTID\" = a.\"ID\"  AND d.\"COLID\" <> 0 AND a.parent_obj = a2.id and a2.name= ?  AND c.name = ? ";
	}
	
	/**
	 * A DOMAIN above 0 marks a column bound to a rule; binds database, table and owner names,
	 * ordered by column position.
	 */
	@Override
	protected String captureRulesString(String where){
		return " SELECT DISTINCT a.\"NAME\",  b.\"NAME\", b.\"COLID\", b.\"DOMAIN\"  FROM ss7_sysobjects a, ss7_syscolumns b, ss7_sysusers c, ss7_sysdatabases d  WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid  and d.dbid = b.db_id and d.dbid = c.db_id  and a.\"NAME\" = ? AND c.name = ?  AND a.\"XTYPE\" = 'U'  AND b.\"ID\" = a.\"ID\"  AND c.\"UID\" = a.\"UID\"  AND b.\"DOMAIN\" >  0  ORDER BY b.\"COLID\" ";
	}
	
	/**
	 * Binds the database name and the id of the rule object whose text is wanted.
	 */
	@Override
	protected String captureRulesTextString(String where){
		return " SELECT \"TEXT\" FROM ss7_syscomments a, ss7_sysdatabases d  WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid  and a.\"ID\" = ? ";
	}
	
	/**
	 * Binds the database name and then the owner name; returns the id that the inner view query
	 * needs.
	 */
	@Override
	protected String captureViewOuterString(String where){
		return "SELECT a.id, a.name  FROM ss7_sysobjects a, ss7_sysusers b, ss7_sysdatabases d  WHERE  d.name=? and d.db_id=1 and a.db_id = d.dbid  and d.dbid = b.db_id and a.\"XTYPE\"='V'  AND a.\"UID\" = b.\"UID\"  and b.name=? and a.category=0 ";
	}
	
	/**
	 * Binds the database name and the view id from the outer query; ordering by COLID returns the
	 * text pieces in the order they are to be joined.
	 */
	@Override
	protected String captureViewInnerString(String where){
		return "SELECT a.\"NAME\", b.\"COLID\", b.text  FROM ss7_sysobjects a, ss7_syscomments b, ss7_sysdatabases d  WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid  and  d.dbid = b.db_id and a.\"ID\" = ? and a.\"XTYPE\"='V' AND a.\"ID\" = b.\"ID\"  AND a.\"ID\" = b.\"ID\" and a.category=0 ORDER BY b.\"COLID\" ";
	}
	
	/**
	 * The owner name is the last placeholder, after any placeholders from the stored-program type
	 * filter.
	 */
	@Override
	protected String captureStoredProgramOuterString(String where){
		return 
		    " SELECT a.\"NAME\", a.\"ID\"  FROM  ss7_sysobjects a, ss7_sysusers b, ss7_sysdatabases d  WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid  and d.dbid = b.db_id and " + this.getWhereForStoredPrograms() + " AND a.\"UID\" = b.\"UID\"   AND a.category = 0  AND b.\"NAME\" = ?";
	}
	
	/**
	 * The outerJoin argument is appended to the SQL text unchanged, so it must already be valid
	 * SQL; text pieces are ordered by colid.
	 */
	@Override
	protected String captureStoredProgramInnerString(String where, String outerJoin){
		return
		    " SELECT a.\"NAME\", a.\"ID\", b.colid, b.text, a.xtype   FROM   ss7_sysobjects a, ss7_syscomments b, ss7_sysdatabases d  WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid  and d.dbid = b.db_id and a.\"ID\" = ? AND " + this.getWhereForStoredPrograms() + " AND a.\"ID\" = b.\"ID\"   AND a.category = 0 " + outerJoin + 
		    " order by b.colid";
	}
	
	/**
	 * Binds the database name, then the owner and name of the parent table; ordering by trigger id
	 * and colid keeps each trigger's text pieces together and in order.
	 */
	@Override
	protected String captureTriggersString(String where){
		return " SELECT a.\"NAME\", a.\"ID\", b.colid, b.text  FROM   ss7_sysobjects a,  ss7_syscomments b, ss7_sysusers c,  ss7_sysobjects d, ss7_sysdatabases dd WHERE dd.name=? and dd.db_id=1 and a.db_id = dd.dbid  and dd.dbid = b.db_id and dd.dbid = c.db_id and dd.dbid = d.db_id and  a.\"XTYPE\" = 'TR'  AND a.\"ID\" = b.\"ID\"   AND d.\"UID\" = c.\"UID\"   AND a.category = 0  AND c.\"NAME\" = ?  AND d.\"NAME\" = ?  AND a.parent_obj=d.id  order by a.\"ID\", b.colid";
	}
	
	/**
	 * Rows with issqlrole 1 are roles, and each is paired with the user whose UID equals the
	 * role's altuid.
	 */
	@Override
	protected String captureRolesString(String where){
		return "select b.name, a.name from ss7_sysusers a, ss7_sysusers b, ss7_sysdatabases d where  d.name=? and d.db_id=1 and a.db_id = d.dbid and  d.dbid = b.db_id and b.issqlrole=1 and b.altuid=a.\"UID\" ";
	}
	
	/**
	 * Binds database, owner, table and column position in that order.
	 */
	@Override
	protected String getColumnNameString(String where){
		return "select a.name from ss7_syscolumns a, ss7_sysobjects b, ss7_sysusers c, ss7_sysdatabases d  where a.id = b.id and b.\"UID\" = c.\"UID\" and d.name = ? and d.db_id=1 and a.db_id = d.dbid and  b.db_id = d.dbid and c.db_id = d.dbid and c.name = ?  and b.name = ? and a.colid = ? ";
	}
	
	static private SQLServer7CaptureQueries s_captureQueries;

	/**
	 * m_online is false here, and that value is passed on to the privilege capture.
	 */
	public SQLServer7CaptureObjectsOfflineCapturer(MigrationStorer inStorer, Connection inConnection){
		m_online = false;
		setStorer(inStorer);
		m_repositoryConnection = inConnection;
	}
	
	/**
	 * Ignores the given connection and storer and uses the ones held by this object.
	 */
	@Override
	protected void capturePrivileges(Connection inConnection, MigrationStorer inStorer, CaptureContext inContext, ArrayList<MdGroup> mdroles, MdGroup mdrole, MdUser mduser) throws SQLException, PersistenceException {
		new SQLServer7OfflineCapturerPrivilegeExtra().capturePrivileges(getRepositoryConnection(), getStorer(), inContext, mdroles, mdrole,mduser, m_online);
		
	}

	/**
	 * Like capturePrivileges, this uses the repository connection and the stored storer, not the
	 * arguments.
	 */
	@Override
	protected void captureRoleMembership(Connection inConnection, MigrationStorer inStorer, CaptureContext inContext, ArrayList<MdGroup> mdroles) throws SQLException, PersistenceException {
		new SQLServer7OfflineCapturerPrivilegeExtra().captureRoleMembership(getRepositoryConnection(), getStorer(), inContext, mdroles, m_online);
	}
	
	@Override
	public String getModelName() throws CaptureException {
		return null;
	}

	/**
	 * Returns the same fixed path on every call, whatever the capture context.
	 */
	@Override
	public String getSourceURL() throws CaptureException {
		return "/tmp/sqlserver7";
	}

	@Override
	public void setStorer(MigrationStorer inStorer) {
		m_storer = inStorer;
	}
	
	@Override
	public MigrationStorer getStorer() {
		return m_storer;
	}
	
	@Override
	public Connection getRepositoryConnection() {
		return m_repositoryConnection;
	}

	@Override
	public void setRepositoryConnection(Connection inRepositoryConnection) {
		m_repositoryConnection = inRepositoryConnection;
	}
	

	
	/**
	 * Unlike the other queries, this one has no database filter; it binds an object id and a
	 * smallid.
	 */
	@Override
	protected String captureCommentsString() {
		return "select value from ss7_sysproperties where id=? and smallid=?";
	}
}
