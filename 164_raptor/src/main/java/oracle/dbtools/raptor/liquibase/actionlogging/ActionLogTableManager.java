/*
 * Maintains a side table named after the Liquibase changelog table with an _ACTIONS suffix, which
 * records the SQL run and the object's SXML for each changeset id, author and file, and builds the
 * PL/SQL that writes to it. The constructor resolves the schema and fills the table, trigger,
 * primary key and view definitions into reusable change objects. It then calls
 * createUpdateLogTable, which creates or upgrades those objects unless the table already has its
 * full column set. getActionLogSql turns an Oracle extension statement into either a logging block
 * or a rollback delete, and getActionFromActionLog reads stored SXML back. SQL texts carry a
 * %DATABASECHANGELOG% placeholder that is swapped for the changelog table name before use.
 */
package oracle.dbtools.raptor.liquibase.actionlogging;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import liquibase.Scope;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.executor.LoggingExecutor;
import liquibase.statement.SqlStatement;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.ext.ora.change.CreateInternalSxmlChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.RunInternalScriptChange;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOracleSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunApexScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOracleScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOrdsScriptStatement;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.util.Logger;

public class ActionLogTableManager {

	private static final String LogActionSuccessMessage = "Action logged sucessfully.";
	/**
	 * Owning schema for the log objects, as chosen by getLiquibaseSchema; when it is empty, the
	 * generated object names are left unqualified.
	 */
	final String schema;

	/**
	 * These change objects are filled once in the constructor and run in a fixed order by
	 * createUpdateLogTable; UpdateLogDataChange is reused and gets a new source before each of its
	 * three runs.
	 */
	private final CreateInternalSxmlChange CreateorUpdateLogTableChange = new CreateInternalSxmlChange();
	private final RunInternalScriptChange CreateorUpdateLogTableTriggerChange = new RunInternalScriptChange();
	private final RunInternalScriptChange UpdateLogDataChange = new RunInternalScriptChange();
	private final RunInternalScriptChange CreatePkChange = new RunInternalScriptChange();
	private final CreateInternalSxmlChange CreateorUpdateLogViewChange = new CreateInternalSxmlChange();
	private final String baseName;
	private final Database database;
	private String addLogRecordComment;
	private String MergeSqlv1;
	private String MergeSqlv2a;
	private String MergeSqlv2b;
	/**
	 * Set once the table is found with all eight columns; after that, createUpdateLogTable returns
	 * at once for the rest of this instance's life.
	 */
	private boolean skip = false;

	public ActionLogTableManager(Database database) throws DatabaseException {
		this.database = database;
		this.baseName = database.getDatabaseChangeLogTableName();
		schema = getLiquibaseSchema(database);
		addLogRecordComment = "-- Logging Oracle Liquibase Extension actions to " + schema
				+ ".%DATABASECHANGELOG%_ACTIONS";
		// Backfills AUTHOR and FILENAME on action rows that lack them. For each id it takes the
		// changelog row with the highest ORDEREXECUTED, breaking ties by author and then filename;
		// for example, rows for one id with orderexecuted 3 (author a) and 7 (author b) give
		// author b. Only rows with a null author or filename are updated.
		MergeSqlv1 = "MERGE INTO " + schema + ".%DATABASECHANGELOG%" + "_ACTIONS tt USING ( SELECT id,"
				+ " MAX(author) KEEP (DENSE_RANK LAST ORDER BY orderexecuted, author, filename) author,"
				+ " MAX(filename) KEEP (DENSE_RANK LAST ORDER BY orderexecuted, author, filename) filename"
				+ " FROM " + schema + ".%DATABASECHANGELOG% GROUP BY id ) st ON ( tt.id = st.id )\r\n"
				+ "WHEN MATCHED THEN UPDATE SET tt.author = st.author,tt.filename = st.filename where tt.author is null or tt.filename is null;"; 
		// Rows with no SQL, or whose SQL begins with the 9 characters --skipped, are marked
		// SKIPPED; the next statement marks rows with SQL not starting that way as RAN.
		MergeSqlv2a = "update " + schema + ".%DATABASECHANGELOG%" + "_ACTIONS SET status = 'SKIPPED' where sql is null or DBMS_LOB.SUBSTR(sql,9) = '--skipped';";
		MergeSqlv2b = "update " + schema + ".%DATABASECHANGELOG%" + "_ACTIONS SET status = 'RAN' where sql is not null and  DBMS_LOB.SUBSTR(sql,9) != '--skipped';";

		// With a schema, only the placeholder is replaced and "schema." stays. Without one, the
		// regex also consumes the character before the placeholder, which is the separating dot,
		// so the name comes out unqualified.
		if (null != schema && !schema.isEmpty()) {

			addLogRecordComment = addLogRecordComment.replaceAll("%DATABASECHANGELOG%", baseName);
			MergeSqlv1 = MergeSqlv1.replaceAll("%DATABASECHANGELOG%", baseName);
			MergeSqlv2a = MergeSqlv2a.replaceAll("%DATABASECHANGELOG%", baseName);
			MergeSqlv2b = MergeSqlv2b.replaceAll("%DATABASECHANGELOG%", baseName);
		} else {
			addLogRecordComment = addLogRecordComment.replaceAll(".%DATABASECHANGELOG%", baseName);
			MergeSqlv1 = MergeSqlv1.replaceAll(".%DATABASECHANGELOG%", baseName);
			MergeSqlv2a = MergeSqlv2a.replaceAll(".%DATABASECHANGELOG%", baseName);
			MergeSqlv2b = MergeSqlv2b.replaceAll(".%DATABASECHANGELOG%", baseName);
		}
		String LogTriggerSource = getLogTriggerSource();

		String LogViewsource = getLogViewsource();

		// SXML description of the table; its eight columns are the count that createUpdateLogTable
		// checks to decide whether any work is needed.
		String LogTableSource = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><TABLE xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\r\n"; 
		 
		if (null != schema && !schema.isEmpty())
			LogTableSource += "   <SCHEMA>" + schema + "</SCHEMA>\n";

		
		LogTableSource += "   <NAME>%DATABASECHANGELOG%_ACTIONS</NAME>\r\n" + 
				"   <RELATIONAL_TABLE>\r\n" + 
				"      <COL_LIST>\r\n" + 
				"         <COL_LIST_ITEM>\r\n" + 
				"            <NAME>ID</NAME>\r\n" + 
				"            <DATATYPE>VARCHAR2</DATATYPE>\r\n" + 
				"            <LENGTH>255</LENGTH>\r\n" + 
				"            <NOT_NULL/>\r\n" + 
				"         </COL_LIST_ITEM>\r\n" + 
				"         <COL_LIST_ITEM>\r\n" + 
				"            <NAME>SEQUENCE</NAME>\r\n" + 
				"            <DATATYPE>NUMBER</DATATYPE>\r\n" + 
				"            <NOT_NULL/>\r\n" + 
				"         </COL_LIST_ITEM>\r\n" + 
				"         <COL_LIST_ITEM>\r\n" + 
				"            <NAME>SQL</NAME>\r\n" + 
				"            <DATATYPE>CLOB</DATATYPE>\r\n" + 
				"         </COL_LIST_ITEM>\r\n" + 
				"         <COL_LIST_ITEM>\r\n" + 
				"            <NAME>SXML</NAME>\r\n" + 
				"            <DATATYPE>CLOB</DATATYPE>\r\n" + 
				"         </COL_LIST_ITEM>\r\n" + 
				"         <COL_LIST_ITEM>\r\n" + 
				"            <NAME>AUTHOR</NAME>\r\n" + 
				"            <DATATYPE>VARCHAR2</DATATYPE>\r\n" + 
				"            <LENGTH>255</LENGTH>\r\n" + 
				"         </COL_LIST_ITEM>\r\n" + 
				"         <COL_LIST_ITEM>\r\n" + 
				"            <NAME>FILENAME</NAME>\r\n" + 
				"            <DATATYPE>VARCHAR2</DATATYPE>\r\n" + 
				"            <LENGTH>255</LENGTH>\r\n" + 
				"         </COL_LIST_ITEM>\r\n" + 
				"         <COL_LIST_ITEM>\r\n" + 
				"            <NAME>DEPLOYMENT_ID</NAME>\r\n" + 
				"            <DATATYPE>VARCHAR2</DATATYPE>\r\n" + 
				"            <LENGTH>10</LENGTH>\r\n" + 
				"         </COL_LIST_ITEM>\r\n" + 
				"         <COL_LIST_ITEM>\r\n" + 
				"            <NAME>STATUS</NAME>\r\n" + 
				"            <DATATYPE>VARCHAR2</DATATYPE>\r\n" + 
				"            <LENGTH>20</LENGTH>\r\n" + 
				"         </COL_LIST_ITEM>\r\n" + 
				"      </COL_LIST>\r\n" +
				"      %PHYSICAL_PROPERTIES%" +
                "   </RELATIONAL_TABLE>\r\n" + 
				"</TABLE>";
				

		LogTableSource = LogTableSource.replaceAll("%DATABASECHANGELOG%", baseName);

		// The primary key covers id, author, filename and sequence; the trigger's per-key sequence
		// numbering keeps repeated actions for one changeset distinct under it. Without a schema,
		// the escaped pattern drops the dot and the placeholder together, and the second replace
		// then fills in the constraint name.
		String PkSql = "ALTER TABLE " + schema
				+ ".%DATABASECHANGELOG%_ACTIONS ADD  CONSTRAINT %DATABASECHANGELOG%_ACTIONS_PK PRIMARY KEY (id,author,filename,sequence);";
		if (null == schema || schema.isEmpty()) {
			PkSql = PkSql.replaceAll("\\.%DATABASECHANGELOG%", baseName);
		}
		PkSql = PkSql.replaceAll("%DATABASECHANGELOG%", baseName);
		
		String props_ts = " <PHYSICAL_PROPERTIES>\n" + 
				"    <HEAP_TABLE>\n" + 
				"         <SEGMENT_ATTRIBUTES>\n" + 
				"               <SEGMENT_CREATION_DEFERRED>\n" + 
				"               </SEGMENT_CREATION_DEFERRED>\n" + 
				"               <PCTFREE>10</PCTFREE>\n" + 
				"               <PCTUSED>40</PCTUSED>\n" + 
				"               <INITRANS>1</INITRANS>\n" + 
				"               <MAXTRANS>255</MAXTRANS>\n" + 
				"               <TABLESPACE>%TABLESPACE%</TABLESPACE>\n" + 
				"               <LOGGING>Y</LOGGING>\n" + 
				"       </SEGMENT_ATTRIBUTES>\n" + 
				"       <COMPRESS>N</COMPRESS>\n" + 
				"    </HEAP_TABLE>\n" + 
				" </PHYSICAL_PROPERTIES>\n";
		
	    // When a tablespace option is given, the table gets full heap segment attributes that name
	    // that tablespace; otherwise it gets only a bare HEAP_TABLE element.
	    if (null != (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_TABLESPACE_NAME)
            && !"".equals((String) LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_TABLESPACE_NAME))) {
		props_ts = props_ts.replace("%TABLESPACE%", Objects.requireNonNullElse(
				(String) LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_TABLESPACE_NAME),""));
		LogTableSource = LogTableSource.replace("%PHYSICAL_PROPERTIES%",props_ts);
	    } else {
	    	String props_no_ts ="      <PHYSICAL_PROPERTIES>\r\n" + 
	    			"         <HEAP_TABLE/>\r\n" + 
	    			"      </PHYSICAL_PROPERTIES>\r\n";
	    	LogTableSource = LogTableSource.replaceAll("%PHYSICAL_PROPERTIES%",props_no_ts);
	    	
	    }
		
		
		// The table's object name is baseName plus _ACTIONS; for example, a changelog table
		// DATABASECHANGELOG yields DATABASECHANGELOG_ACTIONS.
		CreateorUpdateLogTableChange.setSource(LogTableSource);
		CreateorUpdateLogTableChange.setOwnerName(schema);
		CreateorUpdateLogTableChange.setObjectType("TABLE");
		CreateorUpdateLogTableChange.setObjectName(baseName + "_ACTIONS");

		CreateorUpdateLogTableTriggerChange.setSource(LogTriggerSource);
		CreateorUpdateLogTableTriggerChange.setOwnerName(schema);
		CreateorUpdateLogTableTriggerChange.setSourceType("STRING");
		CreateorUpdateLogTableTriggerChange.setObjectName(baseName + "_TRG");
		
		CreateorUpdateLogViewChange.setSource(LogViewsource);
		CreateorUpdateLogViewChange.setOwnerName(schema);
		CreateorUpdateLogViewChange.setObjectType("VIEW");
		CreateorUpdateLogViewChange.setObjectName(baseName + "_DETAILS");

		
		CreatePkChange.setSource(PkSql);
		CreatePkChange.setOwnerName(schema);
		CreatePkChange.setSourceType("STRING");
		CreatePkChange.setObjectName(baseName + "_PK");

		// Runs last, after every change object has its source, because createUpdateLogTable
		// executes all of them.
		createUpdateLogTable();

	}


	/**
	 * The Liquibase schema option comes first, then the default schema option, then the
	 * connection's user name; empty strings count as unset.
	 */
	private String getLiquibaseSchema(Database database) {
		String def_schema = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
		String lb_schema = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME);
		if (null != lb_schema && !lb_schema.isEmpty())
			return lb_schema;
		else if (null != def_schema && !def_schema.isEmpty())
			return def_schema;
		else
			return database.getConnection().getConnectionUserName();
	}

	// Doubles single quotes so the value can sit inside a SQL string literal.
	private static String escapeLiteral(String value) {
		return null == value ? null : value.replace("'", "''");
	}

	/**
	 * Before-insert trigger that numbers each row within its id, author and filename. It takes the
	 * largest existing SEQUENCE plus one, or 0 when none exist, so existing values 0 and 1 give
	 * the new row 2. The trailing slash line ends the PL/SQL block for the script runner.
	 */
	private String getLogTriggerSource() {
		String LogTriggerSource = "--create log table trigger\n" + "CREATE OR REPLACE TRIGGER " + schema
				+ ".%DATABASECHANGELOG%_ACTIONS_TRG BEFORE\r\n" + "    INSERT ON " + schema
				+ ".%DATABASECHANGELOG%_ACTIONS\r\n" + "    FOR EACH ROW\r\n" + "DECLARE\r\n" + "    new_seq  NUMBER;\r\n"
				+ "BEGIN\r\n" + "    SELECT\r\n" + "        nvl(MAX(sequence + 1), 0)\r\n" + "    INTO new_seq\r\n"
				+ "    FROM\r\n" + "        " + schema + ".%DATABASECHANGELOG%_ACTIONS\r\n" + "    WHERE\r\n"
				+ "            id = :new.id\r\n" + "        AND author = :new.author\r\n"
				+ "        AND filename = :new.filename;\r\n" + "\r\n" + "    :new.sequence := new_seq;\r\n" + "END;\n"
				+ "/\n" + "-- end trigger\n";

		if (null != schema && !schema.isEmpty()) {

			LogTriggerSource = LogTriggerSource.replaceAll("%DATABASECHANGELOG%", baseName);
		} else {
			LogTriggerSource = LogTriggerSource.replaceAll(".%DATABASECHANGELOG%", baseName);
		}
		return LogTriggerSource;
	}

	/**
	 * View definition that joins the changelog table to the action rows on id, author and
	 * filename. The LEFT JOIN keeps changelog entries that have no logged action, with null action
	 * columns, and ORDER BY 1,7 sorts by deployment id and then execution date.
	 */
	private String getLogViewsource() {
		String LogViewsource = " <VIEW xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\n";

		LogViewsource += "   <SCHEMA>%USER_NAME%</SCHEMA>\n";
		LogViewsource += "   <NAME>%DATABASECHANGELOG%_DETAILS</NAME>\n" + "   <COL_LIST>\n"
				+ "      <COL_LIST_ITEM>\n" + "         <NAME>DEPLOYMENT_ID</NAME>\n" + "      </COL_LIST_ITEM>\n"
				+ "      <COL_LIST_ITEM>\n" + "         <NAME>ID</NAME>\n" + "      </COL_LIST_ITEM>\n"
				+ "      <COL_LIST_ITEM>\n" + "         <NAME>AUTHOR</NAME>\n" + "      </COL_LIST_ITEM>\n"
				+ "      <COL_LIST_ITEM>\n" + "         <NAME>FILENAME</NAME>\n" + "      </COL_LIST_ITEM>\n"
				+ "      <COL_LIST_ITEM>\n" + "         <NAME>SQL</NAME>\n" + "      </COL_LIST_ITEM>\n"
				+ "      <COL_LIST_ITEM>\n" + "         <NAME>SXML</NAME>\n" + "      </COL_LIST_ITEM>\n"
				+ "      <COL_LIST_ITEM>\n" + "         <NAME>DATEEXECUTED</NAME>\n" + "      </COL_LIST_ITEM>\n"
				+ "      <COL_LIST_ITEM>\n" + "         <NAME>EXECTYPE</NAME>\n" + "      </COL_LIST_ITEM>\n"
				+ "      <COL_LIST_ITEM>\n" + "         <NAME>MD5SUM</NAME>\n" + "      </COL_LIST_ITEM>\n"
				+ "      <COL_LIST_ITEM>\n" + "         <NAME>DESCRIPTION</NAME>\n" + "      </COL_LIST_ITEM>\n"
				+ "      <COL_LIST_ITEM>\n" + "         <NAME>COMMENTS</NAME>\n" + "      </COL_LIST_ITEM>\n"
				+ "      <COL_LIST_ITEM>\n" + "         <NAME>LIQUIBASE</NAME>\n" + "      </COL_LIST_ITEM>\n"
				+ "      <COL_LIST_ITEM>\n" + "         <NAME>CONTEXTS</NAME>\n" + "      </COL_LIST_ITEM>\n"
				+ "      <COL_LIST_ITEM>\n" + "         <NAME>LABELS</NAME>\n" + "      </COL_LIST_ITEM>\n"
				+ "   </COL_LIST>\n" + "   <SUBQUERY>SELECT  da.deployment_id,    da.id,    da.author,    da.filename, "
				+ " da.sql,     da.sxml,    d.dateexecuted,    d.exectype,    d.md5sum, "
				+ " d.description,    d.comments,    d.liquibase,    d.contexts,    d.labels \n" + "FROM ";

		// Both table references are qualified only when a schema is known.
		if (null != schema && !schema.isEmpty()) {

			LogViewsource += schema + ".";
		}
		LogViewsource += "%DATABASECHANGELOG%" + " d " + "  LEFT JOIN ";

		if (null != schema && !schema.isEmpty()) {
			LogViewsource += schema + ".";
		}

		LogViewsource += "%DATABASECHANGELOG%_ACTIONS da ON" + " d.id = da.id AND d.author = da.author AND d.filename = da.filename ORDER BY   1,7</SUBQUERY>\n"
				+ "</VIEW>";
		LogViewsource = LogViewsource.replaceAll("%DATABASECHANGELOG%", baseName);
		return LogViewsource;
	}
	
	/**
	 * Creates or upgrades the log objects based on the table's column count in the resolved
	 * schema. A count of 8 means the current layout, so the instance is marked to skip. A count of
	 * 0 (no table, or a failed count query) runs table, key, trigger and view creation. Any count
	 * in between means an older table, so the three backfill statements run after the table change
	 * and before the primary key, whose author and filename columns must be non-null.
	 */
	public void createUpdateLogTable() throws DatabaseException {
		if (this.skip)
			return;
		Connection con = ((JdbcConnection) database.getConnection()).getUnderlyingConnection();
		try {
			DBUtil dbUtil = DBUtil.getInstance(con);
			int cols = 0;
			try {
				// The owner is quote-escaped before being placed in the literal, and the table
				// name is compared exactly, so its case must match the dictionary.
				String sql = "select count(*) from all_tab_columns where table_name='%DATABASECHANGELOG%_ACTIONS' and owner = '"
						+ escapeLiteral(getLiquibaseSchema(database)) + "'";
				sql = sql.replaceAll("%DATABASECHANGELOG%", baseName);
				// Any failure here, including a non-numeric result, is swallowed and leaves cols
				// at 0, so the full create path runs.
				cols = Integer.parseInt(dbUtil.executeReturnOneCol(sql));
			} catch (Exception e) {
			}
			if (8 == cols) {
				this.skip = true;
				return;
			}
			Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
			exec.execute(this.CreateorUpdateLogTableChange);
			if (0 < cols) {
				this.UpdateLogDataChange.setSource(this.MergeSqlv1);
				this.UpdateLogDataChange.setSourceType("STRING");
				exec.execute(this.UpdateLogDataChange);

				this.UpdateLogDataChange.setSource(this.MergeSqlv2a);
				this.UpdateLogDataChange.setSourceType("STRING");
				exec.execute(this.UpdateLogDataChange);
				
				this.UpdateLogDataChange.setSource(this.MergeSqlv2b);
				this.UpdateLogDataChange.setSourceType("STRING");
				exec.execute(this.UpdateLogDataChange);

			}
			exec.execute(this.CreatePkChange);
			exec.execute(this.CreateorUpdateLogTableTriggerChange);
			exec.execute(this.CreateorUpdateLogViewChange);
		} catch (DatabaseException e) {
			Logger.warn(ActionLogTableManager.class, e);
			throw e;
		} 
	}

	/**
	 * Makes sure the log objects exist, then runs the stored actionLogSxmlQuery with changeId,
	 * author and filename bound in that order. It concatenates the first column of each row,
	 * returns an empty string when nothing matches, and returns null as soon as any row's SXML is
	 * null.
	 */
	public String getActionFromActionLog(String changeId, String author, String filename)
			throws SQLException, IOException, DatabaseException {
		Connection conn = ((JdbcConnection) database.getConnection()).getUnderlyingConnection();
		String actionLogSxmlQuery = QueryUtils.getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql();
		actionLogSxmlQuery = actionLogSxmlQuery.replaceAll("%DATABASECHANGELOG%", baseName);
		StringBuilder sb = new StringBuilder();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			createUpdateLogTable();

			stmt = conn.prepareStatement(actionLogSxmlQuery);
			stmt.setString(1, changeId);
			stmt.setString(2, author);
			stmt.setString(3, filename);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Clob sxml = rs.getClob(1);
				if (null == sxml)
					return null;
				sb.append(LiquibaseStringUtils.clobToString(sxml));
			}

		} finally {
			// Close errors are ignored so they cannot replace the query's own exception or result.
			try {
				if (null != rs)
					rs.close();
			} catch (Exception e) {
			}
			if (null != stmt) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
		}
		return sb.toString();
	}

	public String getActionLogSql(SqlStatement statement, String sqltorun) throws DatabaseException {
		String s = sqltorun;
		StringBuilder sb = new StringBuilder();
		// Returns null for statements that are not Oracle extension statements, so callers can
		// tell there is nothing to log.
		if (!(statement instanceof AbstractOracleStatement))
			return null;
		AbstractOracleStatement st = (AbstractOracleStatement) statement;

		// Rollback statements remove the latest logged action instead of adding one.
		if (statement instanceof RollbackOraclePlSqlStatement || statement instanceof RollbackOracleSxmlStatement) {
			sb.append(genRollbackActionLogging(st.getId(), st.getAuthor(), st.getFile()));
		} else {
			// Script statements over 32768 characters are logged with a fixed note instead of
			// their text; for example, a 40000-character script is recorded as "Not capturing long
			// script". Other statement kinds keep the full SQL.
			if ((statement instanceof RunOracleScriptStatement || statement instanceof RunApexScriptStatement
					|| statement instanceof RunOrdsScriptStatement)) {
				if (32768 < s.length())
					s = "Not capturing long script";
			}
			// The object's current definition is read from the database for the SXML column,
			// looked up by the statement's object type and name.
			sb.append(genActionLoggingSql(st.getId(), st.getAuthor(), st.getFile(), s,DbmsMetaUtils.getObjectFromDb(((JdbcConnection) database.getConnection()).getUnderlyingConnection(),
					st.getObjectType(), st.getObjectName())));
		}
		return sb.toString();
	}

	/**
	 * Deletes only the row with the highest SEQUENCE for the given id, filename and author, so
	 * repeated rollbacks remove actions newest first. Values are quote-doubled, so it's becomes
	 * it''s.
	 */
	private String genRollbackActionLogging(String id, String author, String filename) {
		String sb = "delete from "+ schema  +".%DATABASECHANGELOG%_ACTIONS " + " where id = '"
				+ escapeLiteral(id) + "' and filename = '" + escapeLiteral(filename) + "' and author ='" + escapeLiteral(author)
				+ "' and sequence = (select Max(sequence) from "+ schema  +".%DATABASECHANGELOG%_ACTIONS "
				+ " where id = '" + escapeLiteral(id) + "' and filename = '" + escapeLiteral(filename) + "' and author ='" + escapeLiteral(author) + "')";
				if (null != schema && !schema.isEmpty()) {
					sb = sb.replaceAll("%DATABASECHANGELOG%", baseName);
				} else {
					sb = sb.replaceAll(".%DATABASECHANGELOG%", baseName);
				}
		return sb;
	}

	/**
	 * Builds, but does not run, an anonymous PL/SQL block that inserts one action row. The action
	 * text and SXML are Base64-encoded from UTF-8 and decoded on the server with utl_encode and
	 * utl_i18n as AL32UTF8. The values reach the insert and updates as bind variables through
	 * execute immediate.
	 */
	private String genActionLoggingSql(String id, String author, String filename, String actions, String sxml) {
		try 
		{ 
		StringBuilder sb = new StringBuilder();
		Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
		
		String rawAction = "";
		String rawSxml = "";
		
		// Base64 output uses only letters, digits, plus, slash and equals, so it cannot end a
		// q'{...}' or '...' literal early.
		if(null != actions)
		 rawAction = new String( Base64.getEncoder().encode(actions.getBytes(StandardCharsets.UTF_8)));
		if(null != sxml)
		rawSxml = new String( Base64.getEncoder().encode(sxml.getBytes(StandardCharsets.UTF_8)));

		sb.append(addLogRecordComment);
		sb.append("\n DECLARE ");
		sb.append("\n id varchar2(2000) := ").append("'").append(escapeLiteral(id)).append("';");
		sb.append("\n status varchar2(2000) := 'PREPARING';");
		sb.append("\n rawAction clob;");
		sb.append("\n rawSxml clob;");
		sb.append("\n myrow varchar2(2000);");
		sb.append("\n action clob := ").append("'';");
		sb.append("\n sxml clob := ").append("'';");
		// Deployment id of the current Liquibase run, stored in DEPLOYMENT_ID, which the view
		// exposes and sorts on.
		sb.append("\n dep varchar2(2000) := ").append("'")
				.append((Scope.getCurrentScope().getSingleton(ChangeLogHistoryServiceFactory.class)
						.getChangeLogService(database).getDeploymentId()))
				.append("';");
		sb.append("\n author varchar2(2000) := ").append("'").append(escapeLiteral(author)).append("';");
		sb.append("\n filename varchar2(2000) := ").append("'").append(escapeLiteral(filename)).append("';");
		// The insert returns the new rowid into myrow, and the two updates use it to append
		// further chunks to the same row.
		sb.append("\n insertlog varchar2(2000) := ").append("'").append("insert into ").append(schema)
		.append(".%DATABASECHANGELOG%_ACTIONS ").append("(id,author,filename,sql,sxml,deployment_id,")
		.append("status) values (:id,:author,:filename,:action,").append(":sxml,:dep,:status)").append(" returning rowid into :out';");
		sb.append("\n updateaction varchar2(2000) := ").append("'").append("update ").append(schema)
		.append(".%DATABASECHANGELOG%_ACTIONS ").append("set sql = sql ||:action where rowid = :myrow ';");
		sb.append("\n updatesxml varchar2(2000) := ").append("'").append("update ").append(schema)
		.append(".%DATABASECHANGELOG%_ACTIONS ").append("set sxml = sxml ||:sxml where rowid = :myrow ';");
		sb.append("\n begin ");
	
        // When actions is null, the block only assigns an empty action and runs no insert.
        if(null == actions)
        		sb.append("\n action := ").append("'';");
        else
        {     
		// The 32000 limit keeps each literal under the PL/SQL string literal limit of 32767. If
		// both encoded strings fit, each is decoded straight from a q-quoted literal and a single
		// insert writes the row.
		if (32000 > rawAction.length() && 32000 > rawSxml.length()) {  //fits in one possibly
			if (!rawAction.isEmpty())
				sb.append("\naction := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(q'{")
				.append(rawAction).append("}')), 'AL32UTF8');");
			if (!rawSxml.isEmpty())
				sb.append("\nsxml := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(q'{").append(rawSxml)
				.append("}')), 'AL32UTF8');");
			sb.append(
					"\n execute immediate insertlog using id,author,filename,action,sxml,dep,status returning into myrow;");
		} else {
			// Otherwise both strings are cut into 32000-character pieces; since 32000 is a
			// multiple of 4, each piece holds whole Base64 groups and decodes on its own. The
			// first action piece inserts the row and later ones append to it; for example, 70000
			// encoded characters give pieces of 32000, 32000 and 6000, meaning one insert and two
			// updates. The row is inserted with an empty sxml, and every SXML piece is then
			// appended.
			List<String> actionchunks = LiquibaseStringUtils.splitString(rawAction, 32000);
			List<String> sxmlchunks = LiquibaseStringUtils.splitString(rawSxml, 32000);
			boolean first = true;
			for (String piece : actionchunks) {
				sb.append("\n rawAction := '").append(piece).append("';");
				sb.append(
						"\n action := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(rawAction)), 'AL32UTF8');");
			    if(first)
			    {
				sb.append(
						"\n execute immediate insertlog using id,author,filename,action,sxml,dep,status returning into myrow;");
				first = false;}
			    else 
			      sb.append("\n execute immediate updateaction using action,myrow;");
			}
			for (String piece : sxmlchunks) {
				sb.append("\n rawSxml := '").append(piece).append("';");
				sb.append(
						"\n sxml := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(rawSxml)), 'AL32UTF8');");
				sb.append("\n execute immediate updatesxml using sxml,myrow;\n");
			}
		}
        }
		sb.append("\nend;");
		
		// When Liquibase is only writing SQL out rather than running it, a slash line and a
		// comment line end the block so the generated script splits into separate statements.
		if (exec instanceof LoggingExecutor) {
			sb.append("\n/        \n--\n");
		}
		
		String ret =  sb.toString();
		
		// Same placeholder rule as the constructor: without a schema, the dot before the
		// placeholder is removed as well.
		if (null != schema && !schema.isEmpty()) {
			
			ret = ret.replaceAll("%DATABASECHANGELOG%", baseName);
		} else {
			ret = ret.replaceAll(".%DATABASECHANGELOG%", baseName);
		}
		return ret;
		}
		catch(Exception e)
		{
		    // Logged and rethrown unchanged.
		    Logger.warn(ActionLogTableManager.class,e);
			throw e;
		}		
	}

}
