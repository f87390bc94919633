/*
 * Overrides the query-building methods of SQLServer2005AbstractCapturer with SQL Server 2005
 * catalog queries, one per kind of object, each written against the sys catalog views of a named
 * database. Every database name goes through escapeBracketedName before it is placed inside square
 * brackets. Most queries leave schema and table names as ? parameters for the caller to bind.
 * Privilege and role-membership capture are handed to a separate helper that reads through the
 * repository connection. The constructor sets the storer and repository connection that those
 * helpers and the getters use.
 */
package oracle.dbtools.migration.workbench.sqlserver2005;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

public class SQLServer2005CaptureObjectsOnlineCapturer extends
		SQLServer2005AbstractCapturer {
	private static SQLServer2005CaptureQueries s_captureQueries = null;

	@Override
	protected String captureCommentsString() {
		return "select value from sys.extended_properties where major_id=? and minor_id=?";
	}

	@Override
	protected String andExistsTablesOrProcedures() {
		// Contains a {0} placeholder rather than a concatenated name, so it only yields valid SQL
		// once formatted by MessageFormat, as getSchemasString does with the escaped database
		// name.
		return " and exists (select 1 from [{0}].sys.objects o where o.schema_id = s.schema_id) ";
	}

	@Override
	protected String getDatabasesString() {
		// The always-true 1=1 predicate lets further AND conditions be appended without checking
		// whether a WHERE clause already exists.
		return "select d.name from sys.databases d where 1=1";
	}

	@Override
	protected String getSchemasString(String dbName) {
		dbName = escapeBracketedName(dbName);
		// The whole string is a MessageFormat pattern, so the doubled quotes around
		// INFORMATION_SCHEMA and sys come out as single quotes, and each {0}, in the FROM clause
		// and in the appended EXISTS clause, becomes the escaped database name. The schema_id
		// below 16384 test leaves out the fixed database-role schemas, which SQL Server numbers
		// from 16384.
		return MessageFormat
				.format("select s.name from ["
						+ "{0}"
						+ "].sys.schemas s where s.schema_id<16384 "
						+ " and s.name!=''INFORMATION_SCHEMA'' and s.name!=''sys'' "
						+ andExistsTablesOrProcedures(), dbName);
	}

	@Override
	protected String getSchemaOwnerString(String dbName) {
		dbName = escapeBracketedName(dbName);
		// Takes a single parameter, the schema name, which is matched against
		// INFORMATION_SCHEMA.SCHEMATA of the bracketed database.
		return "select SCHEMA_OWNER from [" + dbName
				+ "].INFORMATION_SCHEMA.SCHEMATA "
				+ " where SCHEMA_NAME=? ";
	}

	@Override
	protected String getSchemaString(String dbName) {
		dbName = escapeBracketedName(dbName);
		// Pairs each database user of type U or S whose default schema is the bound name with its
		// server login by sid; dbo is also paired with the sa login even when the sids differ.
		return "select d.name, s.name from ["
				+ dbName
				+ "].sys.database_principals "
				+ " d,  ["
				+ dbName
				+ "].sys.server_principals "
				+ "s where "
				+ " ((s.sid = d.sid )OR(d.name='dbo' and s.name='sa')) "
				+ "and d.default_schema_name="
				+ " ? and (d.type='U' or d.type='S')";
	}

	@Override
	protected String getTablesString(String dbName) {
		dbName = escapeBracketedName(dbName);
		return "Select a.name, a.object_id from [" + dbName
				+ "].sys.tables a, [" + dbName
				+ "].sys.schemas b where b.name = ? "
				+ "and a.schema_id = b.schema_id";
	}

	@Override
	protected String getColumnsString(String dbName, int objectId) {
		dbName = escapeBracketedName(dbName);
		// objectId is written into the text rather than bound, so one SQL string is built per
		// table. The join to sys.types on user_type_id makes d.name the declared type name,
		// ordering by column_id keeps the table's column order, and DISTINCT drops duplicate rows
		// from the join.
		return "select DISTINCT a.name, "
				+ "'dummy',  c.name, c.column_id, d.name,  "
				+ "c.max_length, c.precision, c.scale, c.is_nullable,  "
				+ "c.user_type_id, c.system_type_id, c.default_object_id,  UPPER(a.name) from ["
				+ dbName
				+ "].sys.objects a, ["
				+ dbName
				+ "].sys.columns c,  ["
				+ dbName
				+ "].sys.types d"
				+ " where a.\"TYPE\"='U'  and a.object_id = "
				+ objectId
				+ " and a.object_id = c.object_id  and d.user_type_id = c.user_type_id  order by "
				+ "UPPER(a.name), c.column_id ";
	}

	@Override
	protected String getIdentityString(String dbName, int objectID,
			int columnID) {
		dbName = escapeBracketedName(dbName);
		// Casting to bigint gives all three identity values one integer type, whatever the
		// column's declared type.
		return "select cast(seed_value as bigint), cast(increment_value as bigint),  cast(last_value as bigint) from ["
				+ dbName
				+ "].sys.identity_columns i where i.object_id="
				+ objectID
				+ " and i.column_id=" + columnID;
	}

	@Override
	protected String getBaseTypeString(String dbName, int basetypeID) {
		dbName = escapeBracketedName(dbName);
		// Several type rows can share a system_type_id, so ordering by user_type_id puts the
		// lowest id first, which for a built-in base type comes before user-defined aliases of it.
		return " SELECT a.name  FROM [" + dbName + "].sys.types a  "
				+ "WHERE a.system_type_id = " + basetypeID
				+ " ORDER BY a.user_type_id ";

	}

	@Override
	protected String getColumnDefaultString(String dbName, int objectID) {
		dbName = escapeBracketedName(dbName);
		// Looks in both default_constraints and sql_modules for the same object id, so a
		// definition comes back whether objectID names a default constraint or a standalone
		// default object; UNION also removes duplicate text.
		return "SELECT a.definition "
				+ " FROM [" + dbName + "].sys.default_constraints a "
				+ " WHERE a.object_id = " + objectID
				+ " UNION SELECT a.definition "
				+ " FROM [" + dbName + "].sys.sql_modules a "
				+ " WHERE a.object_id = " + objectID;
	}

	@Override
	protected String getCaptureIndexString(String dbName) {
		dbName = escapeBracketedName(dbName);
		// Takes two parameters in order: the schema name for schema_id(?), then the table name.
		// Indexes backing primary keys are excluded by is_primary_key = 0, since keys are read by
		// captureUniqueAndPrimaryKeysString.
		return " SELECT i.object_id, i.index_id, i.name, "
				+ " i.is_unique, o.name, o.object_id "
				+ " FROM  [" + dbName + "].sys.indexes i, [" + dbName
				+ "].sys.objects o "
				+ " WHERE "
				+ getXTypeWhereInIndex()
				+ " AND   o.object_id = i.object_id         AND "
				+ getForCaptureIndex()
				+ " AND   o.schema_id=schema_id(?) AND o.name = ? and i.is_primary_key = 0 ";
	}

	@Override
	protected String getIndexString(String dbName, int objectID, int indexId) {
		dbName = escapeBracketedName(dbName);

		// Resolves each column of one index to its name through sys.columns, with
		// is_descending_key giving the sort direction per column; both ids are embedded as
		// literals.
		return " SELECT a.index_column_id, b.name, a.is_descending_key "
				+ " FROM [" + dbName + "].sys.index_columns a , [" + dbName
				+ "].sys.columns b "
				+ " WHERE a.object_id = " + objectID
				+ " AND b.object_id = a.object_id "
				+ " AND b.column_id = a.column_id " + " AND a.index_id = "
				+ indexId;
	}

	@Override
	protected String captureUniqueAndPrimaryKeysString(String dbName) {
		dbName = escapeBracketedName(dbName);

		// Finds PK and UQ constraint objects and reaches their index columns by matching the
		// constraint name to the index name on the same parent table. Parameters are the table
		// name first, then the schema name. Ordering by constraint object_id, then column_id,
		// keeps each key's columns together.
		return " SELECT a.name, a2.name, "
				+ " a.object_id, c.index_column_id, d.name, c.object_id, b.index_id , a.type "
				+ " /*, a.status */ "
				+ " FROM [" + dbName + "].sys.objects a2, " + "[" + dbName
				+ "].sys.objects a, " + "[" + dbName + "].sys.indexes b, "
				+ "[" + dbName + "].sys.index_columns c" + ", [" + dbName
				+ "].sys.columns d" + ", [" + dbName + "].sys.objects e "
				+

				" WHERE" + " (a.type='PK' OR a.type='UQ')" + " AND a2.object_id = a.parent_object_id "
				+ " AND a.name=b.name" + " and a2.name = ? "
				+ " and e.schema_id = schema_id(?)"
				+ " AND c.object_id = b.object_id" + " AND c.index_id = b.index_id "
				+ " and  b.object_id=a.parent_object_id " + " AND d.object_id = c.object_id "
				+ " AND d.column_id = c.column_id" + " AND e.object_id = a.object_id " + " AND "
				+ getXTypeWhere() + " ORDER BY a.object_id, c.column_id";
	}

	@Override
	protected String captureForeignKeysStringString(String dbName) {
		dbName = escapeBracketedName(dbName);

		// The leading use switches the session to the target database, so schema_name(), which
		// reads the current database, resolves the schema ids of both tables there. Parameters are
		// the referencing table's schema, then its name. Rows are ordered by constraint and then
		// constraint_column_id, so the columns of a multi-column key arrive consecutively and in
		// position order.
		return "use [" + dbName + "] "
				+ "select fk.name, fkc.constraint_object_id, lc.name, "
				+ " schema_name(rt.schema_id), rt.name, rc.name, fkc.constraint_column_id from [" + dbName
				+ "].sys.foreign_keys fk" + ", [" + dbName + "].sys.foreign_key_columns fkc" + ", [" + dbName
				+ "].sys.columns lc" + ", [" + dbName + "].sys.columns rc" + ", [" + dbName + "].sys.tables rt"
				+ ", [" + dbName + "].sys.tables lt"
				+ " where fk.object_id = fkc.constraint_object_id" + " and lc.object_id = fkc.parent_object_id"
				+ " and lc.column_id = fkc.parent_column_id" + " and rc.object_id = fkc.referenced_object_id"
				+ " and rc.column_id = fkc.referenced_column_id" + " and fkc.referenced_object_id = rt.object_id"
				+ " and rt.type = 'U'" + " and fkc.parent_object_id = lt.object_id"
				+ " and schema_name(lt.schema_id)=?" + " and lt.name=?"
				+ " order by fkc.constraint_object_id, fkc.constraint_column_id ";
	}

	/**
	 * Parameters are the parent table name, then the schema name; the use prefix makes
	 * schema_id(?) resolve in the bracketed database rather than the connection's current one.
	 */
	@Override
	protected String captureTableLevelCheckConstraintString(String dbName) {
		dbName = escapeBracketedName(dbName);
		// Capture all table-level check constraints (parent_column_id = 0)
		return "use [" + dbName + "] SELECT a.name,"
				+ " d.definition, " + "d.object_id"
				+ " FROM [" + dbName + "].sys.objects a, " + "[" + dbName
				+ "].sys.objects a2, " + "["
				+ dbName + "].sys.objects c, " + "[" + dbName + "].sys.check_constraints d "
				+ " WHERE a.type='C' " + " AND a.object_id = c.object_id  "
				+ " AND d.object_id = a.object_id " + " AND d.parent_column_id = 0 "
				+ "AND a.parent_object_id = a2.object_id and a2.name= ? "
				+ " AND " + "c.schema_id = schema_id(?) ";
	}

	/**
	 * Uses the same parameters and use prefix as the table-level query; the extra join to
	 * sys.columns on parent_column_id adds the constrained column's name as the last column.
	 */
	@Override
	protected String captureColumnLevelCheckConstraintString(String dbName) {
		dbName = escapeBracketedName(dbName);
		// Capture all column-level check constraints (parent_column_id != 0)
		return "use [" + dbName + "] SELECT a.name, 1 , "
				+ " d.parent_column_id," + " d.definition, d.object_id, "
				+ " s.name" + " FROM [" + dbName + "].sys.objects a, "
				+ "[" + dbName
				+ "].sys.objects a2, " + "[" + dbName + "].sys.objects c, "
				+ "[" + dbName + "].sys.check_constraints d " + " , [" + dbName
				+ "].sys.columns s " + " WHERE a.type='C' "
				+ " AND a.object_id = c.object_id  " + " AND d.object_id = a.object_id "
				+ " AND d.parent_column_id <> 0 "
				+ "AND  a.parent_object_id = a2.object_id and a2.name= ? "
				+ " AND " + "c.schema_id = schema_id(?) " + "and a2.object_id = s.object_id and "
				+ " d.parent_column_id = s.column_id ";
	}

	@Override
	protected String captureRulesString(String dbName) {
		dbName = escapeBracketedName(dbName);
		// Returns one row per column of the named user table that is bound to a rule
		// (rule_object_id > 0); parameters are the table name, then the schema name. The
		// rule_object_id matches the object_id parameter of captureRulesTextString.
		return " SELECT DISTINCT a.name, " + " b.name, " + "b.name, " + "b.rule_object_id "
				+ " FROM [" + dbName + "].sys.objects a, " + "[" + dbName
				+ "].sys.columns b, "
				+ "[" + dbName + "].sys.objects c"
				+ " WHERE a.name = ?"
				+ " AND c.schema_id = schema_id(?) "
				+ " AND a.type = 'U' " + " AND b.object_id = a.object_id "
				+ " AND c.object_id = a.object_id " + " AND b.rule_object_id >  0 ";
	}

	@Override
	protected String captureRulesTextString(String dbName) {
		dbName = escapeBracketedName(dbName);
		return " SELECT definition" + " FROM [" + dbName + "].sys.sql_modules "
				+ " WHERE object_id = ? ";
	}

	@Override
	protected String captureViewOuterString(String dbName) {
		dbName = escapeBracketedName(dbName);
		// Lists the id and name of each view in the bound schema that is not marked is_ms_shipped;
		// those ids match the single parameter of captureViewInnerString, which returns that
		// view's definition from sys.sql_modules.
		return "use [" + dbName + "] SELECT a.object_id, a.name " + " FROM ["
				+ dbName + "].sys.objects a, " + "["
				+ dbName + "].sys.objects b " + " WHERE a.type='V' "
				+ " AND a.object_id = b.object_id "
				+ " and b.schema_id=schema_id(?) and a.is_ms_shipped=0 ";
	}

	@Override
	protected String captureViewInnerString(String dbName) {
		dbName = escapeBracketedName(dbName);
		return "SELECT DISTINCT a.name, " + "1, " + "b.definition "
				+ " FROM [" + dbName + "].sys.objects a, " + "[" + dbName
				+ "].sys.sql_modules b, "
				+ "[" + dbName + "].sys.objects c " + " WHERE a.type='V'"
				+ " AND a.object_id = b.object_id" + " AND a.object_id = ? "
				+ " AND a.object_id = c.object_id " + " AND a.object_id = b.object_id and a.is_ms_shipped=0  ";
	}

	@Override
	protected String captureStoredProgramOuterString(String dbName) {
		dbName = escapeBracketedName(dbName);
		// Built like the view query but filtered by getWhereForStoredPrograms; its one parameter
		// is the schema name.
		return " use [" + dbName + "] SELECT  a.object_id, a.name " + " FROM  "
				+ " [" + dbName + "].sys.objects a, " + "["
				+ dbName + "].sys.objects b  " + " WHERE  " + getWhereForStoredPrograms()
				+ " AND a.object_id = b.object_id  "
				+ " AND a.is_ms_shipped=0  AND b.schema_id = schema_id(?)";
	}

	@Override
	protected String captureStoredProgramInnerString(String dbName,
			String extraCondition) {
		dbName = escapeBracketedName(dbName);
		// extraCondition is appended verbatim after the object_id parameter, so it must start with
		// its own connective such as AND, or be empty. The definition comes back together with the
		// object's type code.
		return " SELECT a.name, a.object_id, 1," + " b.definition"
				+ ", a.type  "
				+ " FROM  " + " [" + dbName + "].sys.objects a, " + "["
				+ dbName + "].sys.sql_modules b, " + "["
				+ dbName + "].sys.objects c  " + " WHERE  "
				+ getWhereForStoredPrograms()
				+ " AND a.object_id = b.object_id  "
				+ " AND a.object_id = c.object_id   AND a.is_ms_shipped=0  AND a.object_id = ? "
				+ extraCondition;
	}

	@Override
	protected String captureTriggersString(String dbName) {
		dbName = escapeBracketedName(dbName);
		// Parameters are the schema name, then the table name. d is the table the trigger is
		// attached to, and c is the same object joined again to test its schema. Rows are ordered
		// by trigger object_id.
		return " SELECT a.name, a.object_id, 1," + " b.definition " + " FROM  "
				+ " [" + dbName + "].sys.objects a, " + "["
				+ dbName + "].sys.sql_modules b, "
				+ "[" + dbName + "].sys.objects c,  " + "[" + dbName
				+ "].sys.objects d " + " WHERE " + " a.type = 'TR' "
				+ " AND a.object_id = b.object_id  "
				+ " AND d.object_id = c.object_id  "
				+ " AND a.is_ms_shipped=0 " + " AND c.schema_id = schema_id(?) " + " AND d.name = ? "
				+ " AND a.parent_object_id=d.object_id " + " order by a.object_id ";
	}

	@Override
	protected String captureRolesString(String dbName) {
		dbName = escapeBracketedName(dbName);
		// Each role (type R) is returned with the default_schema_name of the principal that owns
		// it, linked through owning_principal_id.
		return "select b.name, a.default_schema_name from ["
				+ dbName
				+ "].sys.database_principals a, ["
				+ dbName
				+ "].sys.database_principals b where b.type = 'R' and b.owning_principal_id=a.principal_id ";
	}

	@Override
	protected void capturePrivileges(Connection conn, MigrationStorer storer,
			CaptureContext ctx, ArrayList<MdGroup> groups, MdGroup mdProject,
			MdUser user) throws SQLException, PersistenceException {
		// The helper is given getRepositoryConnection() and getStorer() in place of the conn and
		// storer arguments, plus m_online, which the constructor sets to true.
		SQLServer2005OnlineCapturerPrivilegeExtra helper = new SQLServer2005OnlineCapturerPrivilegeExtra();
		helper.capturePrivileges(this.getRepositoryConnection(), getStorer(),
				ctx, groups, mdProject, user, this.m_online);
	}

	@Override
	protected void captureRoleMembership(Connection conn,
			MigrationStorer storer, CaptureContext ctx,
			ArrayList<MdGroup> groups) throws SQLException,
			PersistenceException {
		// A fresh helper is built on each call. Unlike capturePrivileges, this forwards the storer
		// it was passed, but it still reads through the repository connection.
		SQLServer2005OnlineCapturerPrivilegeExtra helper = new SQLServer2005OnlineCapturerPrivilegeExtra();
		helper.captureRoleMembership(this.getRepositoryConnection(), storer,
				ctx, groups, this.m_online);
	}

	@Override
	public String getModelName() throws CaptureException {
		return null;
	}
	
	/**
	 * After super, sets m_online to true for the privilege helpers and stores the storer and
	 * connection in the fields the getters below read.
	 */
	public SQLServer2005CaptureObjectsOnlineCapturer(
			MigrationStorer storer,
			Connection conn) {
		super(storer, conn);
		this.m_online = true;
		this.setStorer(storer);
		this.m_repositoryConnection = conn;
	}
	
	@Override
	public String getSourceURL() throws CaptureException {
		// Returns the same fixed path for every instance, whatever the connection.
		return "/tmp/sqlserver2005";
	}

	@Override
	public void setStorer(MigrationStorer storer) {
		this.m_storer = storer;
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
	public void setRepositoryConnection(Connection conn) {
		this.m_repositoryConnection = conn;
	}

	private static String escapeBracketedName(String name) {
		// Doubles each closing bracket so the name can sit inside [...] as one identifier: a
		// database called a]b becomes a]]b and is written [a]]b]. A null name is returned as null.
		return name == null ? null : name.replace("]", "]]");
	}
}
