/*
 * Builds the SQL text used to capture SQL Server 2005 metadata offline, from SS2K5_* tables held
 * in the repository connection rather than from a live server. Each query override returns a
 * string whose first ? placeholder is the database name, matched against SS2K5_DATABASES, with
 * schema, table or object ids bound after it. Some ids are spliced into the text as int literals
 * instead of being bound. The constructor sets m_online to false and keeps the storer and
 * repository connection. Privilege and role-membership capture go to
 * SQLServer2005OfflineCapturerPrivilegeExtra along with that flag.
 */
package oracle.dbtools.migration.workbench.sqlserver2005;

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
 * Capturer capturing metadata of MS Sql Server 2005 Offline. 
 * Capture stores captured results to the storer passed at construction.
 */
public class SQLServer2005CaptureObjectsOfflineCapturer extends
		SQLServer2005AbstractCapturer {



	private static SQLServer2005CaptureQueries s_captureQueries;

	@Override
	protected String andExistsTablesOrProcedures() {
		// Keeps only schemas that own at least one row in the objects table of the same database.
		// The clause uses the aliases s and d, so it only works inside a query that defines them,
		// as getSchemasString does.
		return "and exists (select 1 from SS2k5_objects o where o.schema_id = s.schema_id and o.db_id = d.database_id) ";
	}

	@Override
	protected String getDatabasesString() {
		// Has no placeholders, so no database name is bound. It returns names of databases with
		// db_id 1 that also have at least one row in SS2K5_SCHEMAS.
		return "select d.name from SS2K5_DATABASES d where d.db_id=1 and d.DATABASE_ID in " +
				" (select distinct(s.db_id) from SS2K5_SCHEMAS s)";
	}

	@Override
	protected String getSchemasString(String databaseName) {
		// One placeholder, the database name. Keeps schema ids below 16384, drops
		// INFORMATION_SCHEMA and sys, and then appends the exists clause so that schemas with no
		// objects are left out.
		return "select s.name " +
				"from SS2K5_SCHEMAS s, SS2K5_DATABASES d " +
				"where d.name = ? and  s.schema_id<16384 " +
				"and s.db_id = d.database_id " +
				" and s.NAME!='INFORMATION_SCHEMA'" +
				" and s.name!='sys' " + andExistsTablesOrProcedures();
	}

	@Override
	protected String getSchemaOwnerString(String databaseName) {
		// Binds the database name first and then the schema name, and returns that schema's owner.
		return "select s.SCHEMA_OWNER from SS2K5_SCHEMATA s, SS2K5_DATABASES d  where d.name = ? and s.db_id = d.database_id and s.SCHEMA_NAME=? ";
	}

	@Override
	protected String getSchemaString(String databaseName) {
		// Pairs database principals with server principals by sid, plus one special pairing of dbo
		// with sa. Only principals of type U or S whose default schema equals the second
		// placeholder are returned. The first placeholder is the database name.
		return "select d.name, s.name " +
				"from SS2K5_DATABASE_PRINCIPALS  d,  SS2K5_SERVER_PRINCIPALS s, SS2K5_DATABASES dd " +
				"where dd.name = ? and s.db_id = dd.database_id " +
				" and d.db_id = dd.database_id " +
				" and ((s.sid = d.sid )OR(d.name='dbo' and s.name='sa'))" +
				" and d.default_schema_name= ? and (d.type='U' or d.type='S')";
	}

	@Override
	protected String getTablesString(String databaseName) {
		// Placeholders are the database name and then the schema name. Returns each table's name
		// and object_id, and that object_id is the int that the column, identity and index queries
		// splice in.
		return "Select a.name, a.object_id " +
				"from SS2K5_TABLES a, SS2K5_SCHEMAS b, SS2K5_DATABASES d " +
				"where  d.name = ?" +
				" and b.db_id = d.database_id" +
				" and a.db_id = d.database_id" +
				" and b.name = ?" +
				" and a.schema_id = b.schema_id ";
	}

	@Override
	protected String getColumnsString(String databaseName, int objectId) {
		// The literal 'dummy' fills the second result column. Joining types on USER_TYPE_ID gives
		// the declared type name, and both user and system type ids are returned. Type 'U' keeps
		// user tables only. Rows are ordered by upper-cased table name and then COLUMN_ID.
		return 	"select DISTINCT a.\"NAME\", " +
				"'dummy', " +
				" c.\"NAME\", c.\"COLUMN_ID\", d.\"NAME\", " +
				" c.\"MAX_LENGTH\", c.\"PRECISION\", c.\"SCALE\", c.\"IS_NULLABLE\", " +
				" c.\"USER_TYPE_ID\", c.\"SYSTEM_TYPE_ID\", c.\"DEFAULT_OBJECT_ID\", " +
				" UPPER(a.\"NAME\") from SS2K5_OBJECTS a, SS2K5_COLUMNS c, SS2K5_TYPES d, " +
				" SS2K5_DATABASES dd " +
				"where dd.name = ? and " +
				" dd.database_id = c.db_id and d.db_id = " +
				" dd.database_id and a.db_id = dd.database_id " +
				" and a.\"TYPE\"='U' " +
				" and a.object_id = "+objectId+" and a.object_id = c.object_id  " +
				"and d.\"USER_TYPE_ID\" = c.\"USER_TYPE_ID\" " +
				" order by UPPER(a.\"NAME\"), c.\"COLUMN_ID\" ";
	}
	
	@Override
	protected String getIdentityString(String databaseName, int objectId, int columnId) {
		// Casts to Oracle NUMBER(10,0), so this runs on the repository database. For objectId 5
		// and columnId 2, the text ends with "i.object_id=5 and i.column_id=2". Only the database
		// name is bound.
		return "select cast(seed_value as  number(10,0)), " +
				"cast(increment_value as  number(10,0)), " +
				" cast(last_value as  number(10,0))" +
				" from SS2K5_IDENTITY_COLUMNS i, SS2K5_DATABASES d " +
				"where d.name = ? and i.db_id = d.database_id and i.object_id="+objectId+
				" and i.column_id="+columnId;
	}

	@Override
	protected String getBaseTypeString(String databaseName, int systemTypeId) {
		// Returns every type name that shares the system type id, ordered by USER_TYPE_ID, so the
		// lowest user type id comes first.
		return 	" SELECT a.\"NAME\"  FROM SS2K5_TYPES a, SS2K5_DATABASES d  " +
				"WHERE d.name = ? and a.db_id=d.database_id and a.\"SYSTEM_TYPE_ID\" = "+systemTypeId+
				" ORDER BY a.\"USER_TYPE_ID\" ";
	}

	@Override
	protected String getColumnDefaultString(String databaseName, int objectId) {
		// Matches the default constraint's own OBJECT_ID, so the id to pass is a constraint id,
		// such as a column's DEFAULT_OBJECT_ID, not a table id.
		return "SELECT a.\"DEFINITION\"  FROM SS2K5_DEFAULT_CONSTRAINTS a, SS2K5_DATABASES d  " +
				"WHERE d.name = ? and a.db_id = d.database_id and a.\"OBJECT_ID\" = "+objectId;
	}

	@Override
	protected String getCaptureIndexString(String databaseName) {
		// Placeholders are the database name, schema name and table name, in that order. The two
		// inherited fragments are inserted as-is and must use the aliases i, o and d. Primary-key
		// indexes are excluded here because the unique and primary key query covers them.
		return " SELECT i.\"OBJECT_ID\", i.\"INDEX_ID\", i.\"NAME\",  " +
				"i.\"IS_UNIQUE\", o.\"NAME\", o.\"OBJECT_ID\"  FROM  SS2K5_INDEXES i, SS2K5_OBJECTS o, " +
				" SS2K5_DATABASES d WHERE d.name = ? and i.db_id = d.database_id and " +
				"o.db_id = d.database_id and " +
					getXTypeWhereInIndex() + " AND   o.\"OBJECT_ID\" = i.\"OBJECT_ID\" " +
					"        AND " + getForCaptureIndex() +
				" AND   o.schema_id=(select s.schema_id from SS2K5_SCHEMAS s where s.db_id = d.database_id and s.name = ?)" +
				" AND o.\"NAME\"  = ? and i.is_primary_key = 0 ";
	}

	@Override
	protected String getIndexString(String databaseName, int objectId, int indexId) {
		// is_descending_key is the constant 0, so every index column is reported as ascending.
		// Both ids are spliced as literals, and only the database name is bound.
		return " SELECT a.index_column_id, b.name, 0 is_descending_key  " +
				"FROM SS2K5_INDEX_COLUMNS a , SS2K5_COLUMNS b, SS2K5_DATABASES d " +
				" WHERE d.name = ? and d.database_id = b.db_id and a.db_id=d.database_id and a.object_id = "+objectId+
				" AND b.object_id = a.object_id " +
				" AND b.column_id = a.column_id "+
				" AND a.index_id = " + indexId;
	}

	@Override
	protected String captureUniqueAndPrimaryKeysString(String databaseName) {
		// a is the PK or UQ constraint object and a2 its parent table. The constraint is tied to
		// its index by equal name and by the index belonging to the parent. Placeholders are the
		// database name, then the table name, then the schema name. Ordering by constraint id
		// keeps each key's columns together.
		return " SELECT a.NAME, a2.name,  a.object_id, c.index_column_id, d.name, c.object_id, b.index_id " +
				", a.TYPE" + "/*, a.status */" +
				"  FROM SS2K5_OBJECTS a2, SS2K5_OBJECTS a, SS2K5_INDEXES b, SS2K5_INDEX_COLUMNS c, SS2K5_COLUMNS d, " +
				" SS2K5_OBJECTS e, SS2K5_DATABASES dd  " +
				"WHERE dd.name = ? and dd.database_id = b.db_id  and dd.database_id=c.db_id "+
				" and dd.database_id=d.db_id and dd.database_id=e.db_id" +
				" and a.db_id = dd.database_id"+
					" and  (a.type='PK' OR a.type='UQ') " +
					" AND a2.object_id = a.parent_object_id " +
					" AND a.name=b.name" +
					" and a2.name = ? " +
					" and e.schema_id = (select s.schema_id from SS2K5_SCHEMAS s where s.db_id = dd.database_id " +
					" and s.name = ?)" +
					" AND  c.object_id = b.object_id " +
					"AND c.index_id = b.index_id " +
					" and  b.object_id=a.parent_object_id " +
					" AND d.object_id = c.object_id " +
					" AND d.column_id = c.column_id " +
					"AND e.object_id = a.object_id  AND "+getXTypeWhere()+" " +
				"ORDER BY a.object_id, c.column_id";
	}

	@Override
	protected String captureForeignKeysStringString(String databaseName) {
		// lt is the referencing table and rt the referenced one, which must be type 'U'. The
		// referenced schema name comes from a scalar subquery with no placeholder. So the bound
		// order is database name, schema name, then table name. Ordering by constraint and
		// constraint column id lines up the local and remote columns of multi-column keys.
		return "select fk.name, fkc.constraint_object_id, lc.name, "
					+ " (select s.name from SS2K5_SCHEMAS s where s.db_id = d.database_id"
					+ " and s.schema_id = rt.schema_id), " + 
				" rt.name, rc.name, fkc.constraint_column_id " + 
				"from SS2K5_FOREIGN_KEYS fk, SS2K5_FOREIGN_KEY_COLUMNS  fkc, SS2K5_COLUMNS lc, " + 
				"SS2K5_COLUMNS rc, SS2K5_TABLES rt, SS2K5_TABLES lt, SS2K5_DATABASES d  " +
				"where d.name = ? and fk.db_id=d.database_id and fkc.db_id=d.database_id" +
				" and d.database_id= " +
				" lc.db_id and d.database_id=rc.db_id and d.database_id=rt.db_id and d.database_id=lt.db_id and  fk.object_id =" + 
				" fkc.constraint_object_id and lc.object_id = fkc.parent_object_id and " + 
				" lc.column_id = fkc.parent_column_id and rc.object_id = fkc.referenced_object_id and " + 
				" rc.column_id = fkc.referenced_column_id and fkc.referenced_object_id = rt.object_id and " + 
				" rt.type = 'U' and fkc.parent_object_id = lt.object_id and lt.schema_id=(select s.schema_id " + 
				" from SS2K5_SCHEMAS s where s.db_id = d.database_id and s.name = ?) and " +
				" lt.name=? order by fkc.constraint_object_id, fkc.constraint_column_id ";
	}

	@Override
	protected String captureTableLevelCheckConstraintString(String databaseName) {
		// PARENT_COLUMN_ID = 0 selects checks attached to the table rather than to one column.
		// Placeholders are the database name, table name and schema name.
		return "SELECT a.\"NAME\", d.\"DEFINITION\", d.\"OBJECT_ID\"  " +
					"FROM SS2K5_OBJECTS a, SS2K5_OBJECTS a2, SS2K5_OBJECTS c, SS2K5_CHECK_CONSTRAINTS d, SS2K5_DATABASES dd  " +
				"WHERE  dd.name = ? and a.db_id=dd.database_id and dd.database_id=a2.db_id and dd.database_id " +
				" = c.db_id and dd.database_id = d.db_id and a.\"TYPE\"='C'  AND a.object_id = c.object_id  " +
				" AND d.\"OBJECT_ID\" = a.\"OBJECT_ID\"  AND d.\"PARENT_COLUMN_ID\" = 0 AND a.parent_object_id = a2.object_id and a2.name= ? " +
				" AND c.schema_id = (select s.schema_id from SS2K5_SCHEMAS s where s.db_id = dd.database_id and s.name = ?) ";
	}

	@Override
	protected String captureColumnLevelCheckConstraintString(String databaseName) {
		// PARENT_COLUMN_ID <> 0 selects column checks, and the join to SS2K5_COLUMNS by parent
		// table and column id supplies the column name. The literal 1 fills the second result
		// column. Bound order is database, table, schema.
		return 	"SELECT a.\"NAME\", 1 " +
					", " +
				" d.\"PARENT_COLUMN_ID\", d.\"DEFINITION\", d.\"OBJECT_ID\", " +
				" s.\"NAME\" " +
				"FROM SS2K5_OBJECTS a, SS2K5_OBJECTS a2, SS2K5_OBJECTS c, SS2K5_CHECK_CONSTRAINTS d " +
					" , SS2K5_COLUMNS s, SS2K5_DATABASES dd  " +
				"WHERE  dd.name = ? and a.db_id=dd.database_id and dd.database_id=a2.db_id and dd.database_id=c.db_id "+
					" and dd.database_id=d.db_id and dd.database_id=s.db_id" +
				" and a.\"TYPE\"='C'  AND a.\"OBJECT_ID\" = "+
					" c.object_id  " +
				" AND d.\"OBJECT_ID\" = a.\"OBJECT_ID\"  AND d.\"PARENT_COLUMN_ID\" <> 0 AND a.parent_object_id = " +
					" a2.object_id and a2.name= ? " +
				" AND c.schema_id = (select s.schema_id from SS2K5_SCHEMAS s where s.db_id = dd.database_id and s.name  = ?) " +
				"and a2.object_id = s.object_id and d.\"PARENT_COLUMN_ID\" = s.column_id ";
	}
	
	@Override
	protected String captureRulesString(String databaseName) {
		// Returns columns of the named user table whose RULE_OBJECT_ID is positive, with the
		// column name repeated in two positions. Placeholders are the database, table and schema.
		return " SELECT DISTINCT a.\"NAME\",  b.\"NAME\", b.\"NAME\", b.\"RULE_OBJECT_ID\"  " +
				"FROM SS2K5_OBJECTS a, SS2K5_COLUMNS b, SS2K5_OBJECTS c, SS2K5_DATABASES d " +
				"WHERE d.name = ? and a.db_id=d.database_id and d.database_id = b.db_id and d.database_id = c.db_id and  a.\"NAME\"" +
				" = ?  AND c.schema_id = (select s.schema_id from SS2K5_SCHEMAS s where s.db_id = d.database_id and s.name = ?)  " +
				"AND a.\"TYPE\" = 'U'  AND b.\"OBJECT_ID\" = a.\"OBJECT_ID\"  AND c.object_id" + 
					" = a.\"OBJECT_ID\"  " +
				"AND b.\"RULE_OBJECT_ID\" >  0 ";
	}

	@Override
	protected String captureRulesTextString(String databaseName) {
		// Binds the database name and then an object id, for example a RULE_OBJECT_ID from the
		// rules query.
		return " SELECT m.\"DEFINITION\" FROM SS2K5_SQL_MODULES m, SS2K5_DATABASES d WHERE d.name = ? and m.db_id  =" +
				"d.database_id and m.\"OBJECT_ID\" = ? ";
	}

	@Override
	protected String captureViewOuterString(String databaseName) {

		// Lists non-shipped views in the schema given by the second placeholder, returning each
		// view's id and name.
		return "SELECT a.\"OBJECT_ID\", a.\"NAME\"  FROM SS2K5_OBJECTS a, SS2K5_OBJECTS b, SS2K5_DATABASES d  " +
				"WHERE d.name = ? and a.db_id=d.database_id and d.database_id = b.db_id and a.\"TYPE\"='V'  AND a.\"OBJECT_ID\" = b.object_id  " +
				"and b.schema_id=(select s.schema_id from SS2K5_SCHEMAS s  " +
				"where s.db_id = d.database_id and s.name = ?) and a.is_ms_shipped=0 ";
	}

	@Override
	protected String captureViewInnerString(String databaseName) {

		// Takes the database name and one view object id, and returns its name, the literal 1 and
		// its module definition.
		return "SELECT a.\"NAME\", 1, b.DEFINITION  FROM SS2K5_OBJECTS a, SS2K5_SQL_MODULES b, SS2K5_OBJECTS c,  SS2K5_DATABASES d  " +
				"WHERE d.name = ? and a.db_id=d.database_id and d.database_id=b.db_id and d.database_id=c.db_id and  a.\"TYPE\"='V' " +
				"AND a.\"OBJECT_ID\" = b.\"OBJECT_ID\" AND a.\"OBJECT_ID\" = ? AND a.\"OBJECT_ID\" = c.object_id  " +
				"AND a.\"OBJECT_ID\" = b.\"OBJECT_ID\" and a.is_ms_shipped=0  ";
	}

	@Override
	protected String captureStoredProgramOuterString(String databaseName) {

		// getWhereForStoredPrograms supplies the object-type filter on alias a. Placeholders are
		// the database name and schema name.
		return "SELECT  a.\"OBJECT_ID\", a.\"NAME\"  FROM   SS2K5_OBJECTS a, SS2K5_OBJECTS b, SS2K5_DATABASES d   " +
				 "WHERE d.name = ? and a.db_id=d.database_id and d.database_id = b.db_id and " +
				 getWhereForStoredPrograms() + " AND a.object_id = b.object_id   AND a.is_ms_shipped=0  " +
				 	"AND b.schema_id = (select s.schema_id from SS2K5_SCHEMAS s where s.db_id = d.database_id and s.name = ?)";
	}

	@Override
	protected String captureStoredProgramInnerString(String databaseName, String whereSuffix) {
		// whereSuffix is appended verbatim after the object id placeholder, so any placeholders it
		// contains are bound after the database name and object id. Each row also carries the
		// object type.
		return " SELECT a.\"NAME\", a.\"OBJECT_ID\", 1, b.DEFINITION, a.type   FROM   SS2K5_OBJECTS a, SS2K5_SQL_MODULES b, SS2K5_OBJECTS c, SS2K5_DATABASES d   " +
				"WHERE d.name = ? and a.db_id = d.database_id and d.database_id = b.db_id and d.database_id=c.db_id and " +
				getWhereForStoredPrograms() + " AND a.\"OBJECT_ID\" = b.\"OBJECT_ID\"   AND a.object_id = c.object_id   AND a.is_ms_shipped=0  " +
				"AND a.\"OBJECT_ID\" = ? " + whereSuffix;
	}

	@Override
	protected String captureTriggersString(String databaseName) {
		// a is the trigger, d its parent table found by name, and c the same object as d, used for
		// the schema test. Bound order is database, schema, table. Rows come back in trigger id
		// order.
		return " SELECT a.\"NAME\", a.\"OBJECT_ID\", 1, b.DEFINITION  " +
				"FROM   SS2K5_OBJECTS a, SS2K5_SQL_MODULES b, SS2K5_OBJECTS c, SS2K5_OBJECTS d, SS2K5_DATABASES dd  " +
				"WHERE dd.name = ? and a.db_id=dd.database_id and dd.database_id = b.db_id and dd.database_id = " + 
					" c.db_id and dd.database_id=d.db_id and a.\"TYPE\" = 'TR' "+
				" AND a.\"OBJECT_ID\" = b.\"OBJECT_ID\"   AND d.\"OBJECT_ID\" = c.object_id   AND a.is_ms_shipped=0  " +
					"AND c.schema_id = (select s.schema_id from SS2K5_SCHEMAS s where s.db_id = " +
					" dd.database_id and s.name = ?) " +
				" AND d.\"NAME\" = ?  " +
				"AND a.parent_object_id=d.object_id " +
				" order by a.\"OBJECT_ID\" ";
	}

	@Override
	protected String captureRolesString(String databaseName) {
		// b is a role ('R') and a its owning principal. Returns the role name and the owner's
		// default schema.
		return 	"select b.name, a.default_schema_name " +
				"from SS2K5_DATABASE_PRINCIPALS a, SS2K5_DATABASE_PRINCIPALS b, " +
				" SS2K5_DATABASES d " +
				"where d.name = ? and a.db_id=d.database_id and d.database_id = b.db_id " +
				"and b.type = 'R' and b.owning_principal_id=a.principal_id ";
	}

	
	@Override
	public String getModelName() throws CaptureException {
		// No model name is given for this capture.
		return null;// undef model
	}

	@Override
	public String getSourceURL() throws CaptureException {
		// A fixed path string serves as the source URL.
		return "/tmp/sqlserver2005";
	}


	@Override
	protected void capturePrivileges(Connection connection, MigrationStorer storer,  
			CaptureContext context, ArrayList<MdGroup> list, MdGroup group, MdUser user)
			throws SQLException, PersistenceException {
		// Reads and stores through this object's repository connection and storer, and passes
		// m_online, which the constructor sets to false.
		new SQLServer2005OfflineCapturerPrivilegeExtra().capturePrivileges(getRepositoryConnection(), getStorer(), context, list, group, user, m_online);
		
	}

	@Override
	protected void captureRoleMembership(Connection connection, MigrationStorer storer, CaptureContext context,
			ArrayList<MdGroup> list) throws SQLException, PersistenceException {
		// Uses the same repository connection, storer and offline flag as privilege capture.
		new SQLServer2005OfflineCapturerPrivilegeExtra().captureRoleMembership(getRepositoryConnection(), getStorer(), context, list, m_online);
	}

	
	

	@Override
	protected String captureCommentsString() {
		// Placeholders are major_id and then minor_id, with no database filter.
		return "select value from SS2K5_SYSPROPERTIES where major_id=? and minor_id=?";
	}

	/**
	 * @param m_storer
	 *            Storer the captured information should be stored to
	 */
	@Override
	public void setStorer(MigrationStorer m_storer) {
		this.m_storer = m_storer;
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
	public void setRepositoryConnection(Connection m_repositoryConnection) {
		this.m_repositoryConnection = m_repositoryConnection;
	}

	/**
	 * @param storer
	 *            Specified storer the captured results are stored to
	 */
	public SQLServer2005CaptureObjectsOfflineCapturer(MigrationStorer storer, Connection m_repositoryConnection) {
		// The superclass receives the storer and connection first. The lines below then set the
		// offline flag and assign both fields again on this object.
		super(storer, m_repositoryConnection);
		this.m_online = false;
		setStorer(storer);
		this.m_repositoryConnection = m_repositoryConnection;
	}

}
