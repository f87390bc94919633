/*
 * Keeps a companion table named after the Liquibase change log table with an _ACTIONS suffix. It
 * records the SQL and SXML that each Oracle extension action ran. It also maintains a trigger that
 * numbers those rows and a _DETAILS view that joins them to the change log. The constructor
 * resolves the schema, prepares change objects for the table, primary key, trigger and view, and
 * then calls createUpdateLogTable, which creates or upgrades them. The getActionLogSql overloads
 * turn a change or statement into a PL/SQL block that inserts a log row, or into a DELETE for
 * rollbacks, while getActionFromActionLog reads stored SXML back. Every generated text carries the
 * %DATABASECHANGELOG% token until it is replaced with the change log table name.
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
import liquibase.change.core.RawSQLChange;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.executor.LoggingExecutor;
import liquibase.statement.SqlStatement;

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
	/**
	 * Token replaced with the change log table name in every generated table, trigger, view, DML
	 * and PL/SQL text; it is also handed to replaceAll as a pattern, where % has no special
	 * meaning.
	 */
	protected static final String DATABASECHANGELOG = "%DATABASECHANGELOG%";
	
	/**
	 * Owner used to qualify every object and compared against all_tab_columns.owner; it is fixed
	 * once by getLiquibaseSchema during construction.
	 */
	final String schema;
	
	
	/**
	 * These change objects are configured once in the constructor and executed by
	 * createUpdateLogTable; UpdateLogDataChange instead has its source reassigned before each of
	 * its three runs.
	 */
	private final CreateInternalSxmlChange CreateorUpdateLogTableChange = new CreateInternalSxmlChange();
	private final RunInternalScriptChange CreateorUpdateLogTableTriggerChange = new RunInternalScriptChange();
	private final RunInternalScriptChange UpdateLogDataChange = new RunInternalScriptChange();
	private final RunInternalScriptChange CreatePkChange = new RunInternalScriptChange();
	private final CreateInternalSxmlChange CreateorUpdateLogViewChange = new CreateInternalSxmlChange();

	/**
	 * Change log table name, used as the prefix for the _ACTIONS table, its _ACTIONS_TRG trigger,
	 * _ACTIONS_PK key and _DETAILS view.
	 */
	private final String baseName;
	private final Database database;
	/**
	 * First line of every block produced by genActionLoggingSql.
	 */
	private final String addLogRecordComment;
	
	/**
	 * Migration statements, run only when an older action table already existed with fewer than
	 * eight columns.
	 */
	private final String MergeSqlv1;
	private final String MergeSqlv2a;
	private final String MergeSqlv2b;
	/**
	 * Becomes true once the action table is seen with all eight columns; after that
	 * createUpdateLogTable returns at once for the rest of this instance's life.
	 */
	private boolean skip = false;
	
	
	/**
	 * Construction does database work, because the last step calls createUpdateLogTable, so a
	 * failure to create or upgrade the objects surfaces here as DatabaseException.
	 */
	public ActionLogTableManager(Database database) throws DatabaseException {

		this.database = database;
		baseName = database.getDatabaseChangeLogTableName();
		schema = getLiquibaseSchema(database);
		addLogRecordComment = "-- Logging Oracle Liquibase Extension actions to " + schema + "." + baseName + "_ACTIONS";
		
		
		// For each id in the change log, KEEP DENSE_RANK LAST takes the author and filename of the
		// row with the highest orderexecuted, with ties broken by author and then filename. Only
		// action rows whose author or filename is null are updated. Example: id x ran at
		// orderexecuted 3 and 7, so the action rows get the author and filename of the row at 7.
		MergeSqlv1 = "MERGE INTO " + schema + "." + baseName + "_ACTIONS tt USING ( SELECT id,"
				+ " MAX(author) KEEP (DENSE_RANK LAST ORDER BY orderexecuted, author, filename) author,"
				+ " MAX(filename) KEEP (DENSE_RANK LAST ORDER BY orderexecuted, author, filename) filename"
				+ " FROM " + schema + "." + baseName + " GROUP BY id ) st ON ( tt.id = st.id )\r\n"
				+ "WHEN MATCHED THEN UPDATE SET tt.author = st.author,tt.filename = st.filename where tt.author is null or tt.filename is null;";
		
		// Rows with no SQL, or whose SQL starts with the nine characters --skipped, are marked
		// SKIPPED; the next statement marks all remaining rows RAN.
		MergeSqlv2a = "update " + schema + "." + baseName + "_ACTIONS SET status = 'SKIPPED' where sql is null or DBMS_LOB.SUBSTR(sql,9) = '--skipped';";

		MergeSqlv2b = "update " + schema + "." + baseName + "_ACTIONS SET status = 'RAN' where sql is not null and  DBMS_LOB.SUBSTR(sql,9) != '--skipped';";
		
		String LogTriggerSource = getLogTriggerSource();
		String LogViewsource = getLogViewsource();
		
		// Declares exactly eight columns: ID, SEQUENCE, SQL, SXML, AUTHOR, FILENAME, DEPLOYMENT_ID
		// and STATUS. That count is what createUpdateLogTable compares with 8, so adding a column
		// here means changing that check too.
		String LogTableSource = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><TABLE xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\r\n"
				+ "";
		LogTableSource = LogTableSource + "   <SCHEMA>" + schema + "</SCHEMA>\n";
		LogTableSource = LogTableSource
				+ "   <NAME>%DATABASECHANGELOG%_ACTIONS</NAME>\r\n"
				+ "   <RELATIONAL_TABLE>\r\n" + "      <COL_LIST>\r\n"
				+ "         <COL_LIST_ITEM>\r\n" + "            <NAME>ID</NAME>\r\n"
				+ "            <DATATYPE>VARCHAR2</DATATYPE>\r\n" + "            <LENGTH>255</LENGTH>\r\n"
				+ "            <NOT_NULL/>\r\n" + "         </COL_LIST_ITEM>\r\n"
				+ "         <COL_LIST_ITEM>\r\n" + "            <NAME>SEQUENCE</NAME>\r\n"
				+ "            <DATATYPE>NUMBER</DATATYPE>\r\n" + "            <NOT_NULL/>\r\n"
				+ "         </COL_LIST_ITEM>\r\n" + "         <COL_LIST_ITEM>\r\n"
				+ "            <NAME>SQL</NAME>\r\n" + "            <DATATYPE>CLOB</DATATYPE>\r\n"
				+ "         </COL_LIST_ITEM>\r\n" + "         <COL_LIST_ITEM>\r\n"
				+ "            <NAME>SXML</NAME>\r\n" + "            <DATATYPE>CLOB</DATATYPE>\r\n"
				+ "         </COL_LIST_ITEM>\r\n" + "         <COL_LIST_ITEM>\r\n"
				+ "            <NAME>AUTHOR</NAME>\r\n" + "            <DATATYPE>VARCHAR2</DATATYPE>\r\n"
				+ "            <LENGTH>255</LENGTH>\r\n" + "         </COL_LIST_ITEM>\r\n"
				+ "         <COL_LIST_ITEM>\r\n" + "            <NAME>FILENAME</NAME>\r\n"
				+ "            <DATATYPE>VARCHAR2</DATATYPE>\r\n" + "            <LENGTH>255</LENGTH>\r\n"
				+ "         </COL_LIST_ITEM>\r\n" + "         <COL_LIST_ITEM>\r\n"
				+ "            <NAME>DEPLOYMENT_ID</NAME>\r\n" + "            <DATATYPE>VARCHAR2</DATATYPE>\r\n"
				+ "            <LENGTH>10</LENGTH>\r\n" + "         </COL_LIST_ITEM>\r\n"
				+ "         <COL_LIST_ITEM>\r\n" + "            <NAME>STATUS</NAME>\r\n"
				+ "            <DATATYPE>VARCHAR2</DATATYPE>\r\n" + "            <LENGTH>20</LENGTH>\r\n"
				+ "         </COL_LIST_ITEM>\r\n" + "      </COL_LIST>\r\n" + "      %PHYSICAL_PROPERTIES%" + "   </RELATIONAL_TABLE>\r\n" + "</TABLE>";
		LogTableSource = LogTableSource.replace(DATABASECHANGELOG,  baseName);

		// The key spans id, author, filename and sequence, so one changeset can own many rows,
		// kept apart by the sequence that the trigger assigns.
		String PkSql = "ALTER TABLE "+schema+".%DATABASECHANGELOG%_ACTIONS ADD  CONSTRAINT %DATABASECHANGELOG%_ACTIONS_PK PRIMARY KEY (id,author,filename,sequence);";
		PkSql = PkSql.replace(DATABASECHANGELOG, baseName);
		
		// allow user to specify a tablespace for the action logging table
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
			
			// The tablespace option counts only when it is neither null nor empty. Example: USERS
			// fills the TABLESPACE element, and the whole segment block then takes the place of
			// %PHYSICAL_PROPERTIES%. Otherwise a bare HEAP_TABLE element is used.
			if (null != LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_TABLESPACE_NAME) && !"".equals(LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_TABLESPACE_NAME))) {
				props_ts = props_ts.replace("%TABLESPACE%", Objects.requireNonNullElse((String) LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_TABLESPACE_NAME), ""));
				LogTableSource = LogTableSource.replace("%PHYSICAL_PROPERTIES%", props_ts);
			} else {
				String props_no_ts = "      <PHYSICAL_PROPERTIES>\r\n"
						+ "         <HEAP_TABLE/>\r\n"
						+ "      </PHYSICAL_PROPERTIES>\r\n";
				LogTableSource = LogTableSource.replaceAll("%PHYSICAL_PROPERTIES%", "      <PHYSICAL_PROPERTIES>\r\n"
						+ "         <HEAP_TABLE/>\r\n"
						+ "      </PHYSICAL_PROPERTIES>\r\n");
			}
		
		// SXML changes carry an object type of TABLE or VIEW, while the trigger and primary key
		// changes are script changes whose source type is set to STRING.
		CreateorUpdateLogTableChange.setSource(LogTableSource);
		CreateorUpdateLogTableChange.setOwnerName(schema);
		CreateorUpdateLogTableChange.setObjectType("TABLE");
		CreateorUpdateLogTableChange.setObjectName(baseName+"_ACTIONS");
		

		CreateorUpdateLogTableTriggerChange.setSource(LogTriggerSource);
		CreateorUpdateLogTableTriggerChange.setOwnerName(schema);
		CreateorUpdateLogTableTriggerChange.setSourceType("STRING");
		CreateorUpdateLogTableTriggerChange.setObjectName(baseName+"_TRG");
		
		CreateorUpdateLogViewChange.setSource(LogViewsource);
		CreateorUpdateLogViewChange.setOwnerName(schema);
		CreateorUpdateLogViewChange.setObjectType("VIEW");
		CreateorUpdateLogViewChange.setObjectName(baseName+"_DETAILS");
		
		CreatePkChange.setSource(PkSql);
		CreatePkChange.setOwnerName(schema);
		CreatePkChange.setSourceType("STRING");
		CreatePkChange.setObjectName(baseName+"_PK");
		
		// Because this runs in the constructor, every manager instance starts with the action
		// table already checked and, where needed, created or upgraded.
		this.createUpdateLogTable();
	}

	/**
	 * Precedence is the Liquibase schema option, then the default schema option, then the schema
	 * read from the database. Double quotes are stripped, so "App" becomes App, and that exact
	 * text is then used in the SQL and in the case-sensitive owner comparison.
	 */
	private String getLiquibaseSchema(Database database) {
		String def_schema = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
        String lb_schema = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME);
        
        if (null != lb_schema && !lb_schema.isEmpty()) {
        	 return lb_schema.replace("\"", "");
        }
        if (null != def_schema && !def_schema.isEmpty()) {
        	 return def_schema.replace("\"", "");
        }
		return LbUtils.getSchema(database);
	}

	/**
	 * The trigger sets sequence to one more than the highest sequence for the same id, author and
	 * filename; with no rows MAX yields null, so nvl gives 0. Example: existing sequences 0 and 1
	 * mean the new row gets 2. The trailing / line ends the PL/SQL unit for the script runner.
	 */
	private String getLogTriggerSource() {
		String LogTriggerSource = "--create log table trigger\n" + 
				"CREATE OR REPLACE TRIGGER "+schema+".%DATABASECHANGELOG%_ACTIONS_TRG BEFORE\r\n" + 
				"    INSERT ON "+schema+".%DATABASECHANGELOG%_ACTIONS\r\n" + 
				"    FOR EACH ROW\r\n" + 
				"DECLARE\r\n" + 
				"    new_seq  NUMBER;\r\n" + 
				"BEGIN\r\n" + 
				"    SELECT\r\n" + 
				"        nvl(MAX(sequence + 1), 0)\r\n" + 
				"    INTO new_seq\r\n" + 
				"    FROM\r\n" + 
				"        "+schema+".%DATABASECHANGELOG%_ACTIONS\r\n" + 
				"    WHERE\r\n" + 
				"            id = :new.id\r\n" + 
				"        AND author = :new.author\r\n" + 
				"        AND filename = :new.filename;\r\n" + 
				"\r\n" + 
				"    :new.sequence := new_seq;\r\n" + 
				"END;\n/\n-- end trigger\n"; 		
		// With a schema, only the token is replaced. Without one, the text reads
		// .%DATABASECHANGELOG%, so the preceding character is removed together with the token to
		// leave unqualified names.
		if (null != schema && !schema.isEmpty()) {
			LogTriggerSource = LogTriggerSource.replaceAll(DATABASECHANGELOG, baseName);
		} else {
			LogTriggerSource = LogTriggerSource.replaceAll("." + DATABASECHANGELOG, baseName);
		}
		return LogTriggerSource;
	}
	
	/**
	 * The view left-joins the change log (d) to the action rows (da) on id, author and filename,
	 * so changesets with no logged actions still appear, with null action columns. It is ordered
	 * by column positions 1 and 7, which are deployment_id and dateexecuted.
	 */
	private String getLogViewsource() {
		String LogViewsource = " <VIEW xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\n";
		LogViewsource = LogViewsource + "   <SCHEMA>%USER_NAME%</SCHEMA>\n";
		LogViewsource = LogViewsource + "   <NAME>%DATABASECHANGELOG%_DETAILS</NAME>\n" + 
				"   <COL_LIST>\n" + 
				"      <COL_LIST_ITEM>\n" + 
				"         <NAME>DEPLOYMENT_ID</NAME>\n" + 
				"      </COL_LIST_ITEM>\n" + 
				"      <COL_LIST_ITEM>\n" + 
				"         <NAME>ID</NAME>\n" + 
				"      </COL_LIST_ITEM>\n" + 
				"      <COL_LIST_ITEM>\n" + 
				"         <NAME>AUTHOR</NAME>\n" + 
				"      </COL_LIST_ITEM>\n" + 
				"      <COL_LIST_ITEM>\n" + 
				"         <NAME>FILENAME</NAME>\n" + 
				"      </COL_LIST_ITEM>\n" + 
				"      <COL_LIST_ITEM>\n" + 
				"         <NAME>SQL</NAME>\n" + 
				"      </COL_LIST_ITEM>\n" + 
				"      <COL_LIST_ITEM>\n" + 
				"         <NAME>SXML</NAME>\n" + 
				"      </COL_LIST_ITEM>\n" + 
				"      <COL_LIST_ITEM>\n" + 
				"         <NAME>DATEEXECUTED</NAME>\n" + 
				"      </COL_LIST_ITEM>\n" + 
				"      <COL_LIST_ITEM>\n" + 
				"         <NAME>EXECTYPE</NAME>\n" + 
				"      </COL_LIST_ITEM>\n" + 
				"      <COL_LIST_ITEM>\n" + 
				"         <NAME>MD5SUM</NAME>\n" + 
				"      </COL_LIST_ITEM>\n" + 
				"      <COL_LIST_ITEM>\n" + 
				"         <NAME>DESCRIPTION</NAME>\n" + 
				"      </COL_LIST_ITEM>\n" + 
				"      <COL_LIST_ITEM>\n" + 
				"         <NAME>COMMENTS</NAME>\n" + 
				"      </COL_LIST_ITEM>\n" + 
				"      <COL_LIST_ITEM>\n" + 
				"         <NAME>LIQUIBASE</NAME>\n" + 
				"      </COL_LIST_ITEM>\n" + 
				"      <COL_LIST_ITEM>\n" + 
				"         <NAME>CONTEXTS</NAME>\n" + 
				"      </COL_LIST_ITEM>\n" + 
				"      <COL_LIST_ITEM>\n" + 
				"         <NAME>LABELS</NAME>\n" + 
				"      </COL_LIST_ITEM>\n" + 
				"   </COL_LIST>\n" + 
				"   <SUBQUERY>SELECT  da.deployment_id,"
				+ "    da.id,"
				+ "    da.author,"
				+ "    da.filename,"
				+ "  da.sql, "
				+ "    da.sxml,"
				+ "    d.dateexecuted," +
				"    d.exectype,"
				+ "    d.md5sum,"
				+ "  d.description,"
				+ "    d.comments,"
				+ "    d.liquibase,"
				+ "    d.contexts,"
				+ "    d.labels" +
				" \n" +
				"FROM ";
		// The schema prefix is added only when one is known, here and for the joined table below.
		if (null != schema && !schema.isEmpty()) {
			LogViewsource = LogViewsource + schema + ".";
		}
				LogViewsource = LogViewsource + "%DATABASECHANGELOG%"
				+ " d " +
				"  LEFT JOIN ";
				if (null != schema && !schema.isEmpty()) {
					LogViewsource = LogViewsource + schema + ".";
				}
				LogViewsource = LogViewsource +"%DATABASECHANGELOG%"
				+ "_ACTIONS da ON d.id = da.id AND d.author = da.author AND d.filename = da.filename ORDER BY " + 
				"  1," + 
				"7" +
				"</SUBQUERY>\n" + 
				"</VIEW>";		
		
		
		
		LogViewsource = LogViewsource.replaceAll(DATABASECHANGELOG, baseName);
		return LogViewsource;
	}
	
	/**
	 * Counts the columns of the action table for this schema and uses the count to choose a path.
	 * A count of 8 is the current layout, so the call sets skip and does nothing. A count of 0
	 * means there is no table: it is created, then the key, trigger and view. Any count from 1 to
	 * 7 means an older table: the SXML change alters it and then the three migrations run.
	 */
	public void createUpdateLogTable() throws DatabaseException {  // for ACTIONS log table
		if (skip) {
			return;
		}
		Connection con = ((JdbcConnection) this.database.getConnection()).getUnderlyingConnection();
		try {
			int cols = 0;
			try {
				// Table name and owner are compared as literal text, so they must match the stored
				// dictionary case.
				String sql = "select count(*) from all_tab_columns where table_name='%DATABASECHANGELOG%_ACTIONS' and owner = '" +schema+ "'";
				sql = sql.replaceAll("%DATABASECHANGELOG%", baseName);
				String cnt = DbmsMetaUtils.executeSql(sql, con);
				// If the count query fails or returns nothing, cols stays 0 and the method follows
				// the creation path.
				if (null != cnt && !cnt.isEmpty()) {
					cols = Integer.parseInt(cnt);
				}
			} catch (Exception e) {
				;
			}
			if (8 == cols) {
				skip = true;
				return;
			}
			// create/change the log table  
			Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
			exec.execute(CreateorUpdateLogTableChange);
			// The migrations run in order: v1 fills author and filename before v2a and v2b derive
			// status from the SQL column.
			if (0 < cols) { // only migrate action log information if the table existed
				UpdateLogDataChange.setSource(MergeSqlv1);
				UpdateLogDataChange.setSourceType("STRING");
				exec.execute(UpdateLogDataChange);
				UpdateLogDataChange.setSource(MergeSqlv2a);
				UpdateLogDataChange.setSourceType("STRING");
				exec.execute(UpdateLogDataChange);
				UpdateLogDataChange.setSource(MergeSqlv2b);
				UpdateLogDataChange.setSourceType("STRING");
				exec.execute(UpdateLogDataChange);
			}
			// The key, trigger and view are applied on both the creation and the upgrade path.
			exec.execute(CreatePkChange); 
			exec.execute(CreateorUpdateLogTableTriggerChange);
			exec.execute(CreateorUpdateLogViewChange);
		} catch (DatabaseException e) {
			Logger.warn(ActionLogTableManager.class, e);
			throw e;
		}
	}
	
	/**
	 * Calls createUpdateLogTable first, then runs the named actionLogSxmlQuery with changeId,
	 * author and filename bound to parameters 1 to 3. It concatenates the CLOB in column 1 across
	 * all returned rows. It returns null as soon as a row has a null CLOB, and an empty string
	 * when no rows come back.
	 */
	public String getActionFromActionLog(String changeId, String author, String filename) throws SQLException, IOException, DatabaseException {
		Connection conn = ((JdbcConnection) this.database.getConnection()).getUnderlyingConnection();
		String actionLogSxmlQuery = QueryUtils.getXMLQueries().getQuery("actionLogSxmlQuery",conn).getSql(); 
		actionLogSxmlQuery = actionLogSxmlQuery.replaceAll(DATABASECHANGELOG, baseName);    
		StringBuilder sb = new StringBuilder();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			createUpdateLogTable(); // make sure the action log table is there and has latest columns
			stmt = conn.prepareStatement(actionLogSxmlQuery);
			stmt.setString(1, changeId);
			stmt.setString(2, author);
			stmt.setString(3, filename);
			rs = stmt.executeQuery();
      while(rs.next()) {
				Clob sxml = rs.getClob(1);
				if (null == sxml) {
					return null;
				}
				sb.append(LiquibaseStringUtils.clobToString(sxml));
      }
			return sb.toString();
		} finally {
			// Closes the result set and statement quietly, ignoring close errors; the connection
			// itself is left open.
			try {
				if (null != rs) {
					rs.close();
				}
			} catch (Exception e) {;}
			if (null != stmt) {
				try {
					stmt.close();
				} catch (SQLException e) {}
			}
		}
	}
	
	/**
	 * Returns null when the change is null. The SQL text is logged with no SXML, and scripts
	 * longer than 32768 characters are replaced by a short note.
	 */
	public String getActionLogSql(RawSQLChange change, String sqltorun) {
		String s = sqltorun;
		StringBuilder sb = new StringBuilder();
		if (change == null) {
			return null;
		}
		if (32768 < s.length()) { // scripts this long are not captured in the log
			s = "Not capturing long script";
		}
		sb.append(genActionLoggingSql(change.getChangeSet().getId(), change.getChangeSet().getAuthor(),change.getChangeSet().getFilePath(), s, null));
		return sb.toString();
	}

	// doubles single quotes so a value can be embedded in a SQL string literal
	private static String escapeLiteral(String value) {
		// Null passes through unchanged; example: O'Brien becomes O''Brien.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Both texts are Base64-encoded from UTF-8 so that any characters survive inside a PL/SQL
	 * literal; the generated block decodes them with utl_encode and utl_i18n. When both encodings
	 * are under 32000 characters, they are embedded in q'{...}' literals and a single insert is
	 * made. Otherwise they are split into 32000-character pieces, which is a multiple of 4, so
	 * each piece decodes on its own. The first action piece inserts the row and captures its
	 * rowid, and later pieces are appended through that rowid.
	 */
	private String genActionLoggingSql(String id, String author,String filename, String actions, String sxml) {
		try {
			StringBuilder sb = new StringBuilder();
			Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
			String rawAction = "";
			String rawSxml = "";
			if (null != actions) {
				rawAction = new String(Base64.getEncoder().encode(actions.getBytes(StandardCharsets.UTF_8)));
			}
			if (null != sxml) {
				rawSxml = new String(Base64.getEncoder().encode(sxml.getBytes(StandardCharsets.UTF_8)));
			}
			sb.append(addLogRecordComment);
			sb.append("\n DECLARE ");
			sb.append("\n id varchar2(2000) := '").append(escapeLiteral(id)).append("';");
			// Every row this block inserts gets status PREPARING.
			sb.append("\n status varchar2(2000) := 'PREPARING';"); // we are running and putting in the data 
			sb.append("\n rawAction clob;"); 
			sb.append("\n rawSxml clob;"); 
			sb.append("\n myrow varchar2(2000);"); // to be used to get the rowid of the newly added record for updates
			sb.append("\n action clob := '';");
			sb.append("\n sxml clob := '';");
			// Deployment id is taken from the Liquibase change log history service for this
			// database.
			sb.append("\n dep varchar2(2000) := '").append(Scope.getCurrentScope().getSingleton(ChangeLogHistoryServiceFactory.class).getChangeLogService(database).getDeploymentId()).append("';");
			sb.append("\n author varchar2(2000) := '").append(escapeLiteral(author)).append("';");
			sb.append("\n filename varchar2(2000) := '").append(escapeLiteral(filename)).append("';");
			// The insert and update statements take bind variables, so decoded action and SXML
			// values are bound rather than spliced in; the insert returns the new rowid into myrow
			// for the appending updates.
			sb.append("\n insertlog varchar2(2000) := 'insert into ").append(schema).append(".%DATABASECHANGELOG%_ACTIONS ").append("(id,author,filename,sql,sxml,deployment_id,").append("status) values (:id,:author,:filename,:action,").append(":sxml,:dep,:status) returning rowid into :out';");
			sb.append("\n updateaction varchar2(2000) := 'update ").append(schema).append(".%DATABASECHANGELOG%_ACTIONS ").append("set sql = sql ||:action where rowid = :myrow ';");
			sb.append("\n updatesxml varchar2(2000) := 'update ").append(schema).append(".%DATABASECHANGELOG%_ACTIONS ").append("set sxml = sxml ||:sxml where rowid = :myrow ';");
			sb.append("\n begin ");            
			// A null action produces a block that only assigns action and inserts no row.
			if (null == actions) {
				sb.append("\n action := '';");
			} else if (32000 > rawAction.length() && 32000 > rawSxml.length()) {
				if (!rawAction.isEmpty()) {
					sb.append("\naction := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(q\'{").append(rawAction).append("}')), 'AL32UTF8');");
				}
				if (!rawSxml.isEmpty()) {
					sb.append("\nsxml := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(q\'{").append(rawSxml).append("}')), 'AL32UTF8');");
				}
				sb.append("\n execute immediate insertlog using id,author,filename,action,sxml,dep,status returning into myrow;");
				
			} else {
				// Example: a 70000-character encoded action gives pieces of 32000, 32000 and 6000,
				// which become one insert and two updateaction appends; each SXML piece is then
				// appended with updatesxml.
				List<String> actionchunks = LiquibaseStringUtils.splitString(rawAction,32000);
				List<String> sxmlchunks = LiquibaseStringUtils.splitString(rawSxml,32000);
				boolean first = true;
				for (String piece:actionchunks) {
					sb.append("\n rawAction := \'").append(piece).append("';");
					sb.append("\n action := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(rawAction)), 'AL32UTF8');");
					if (first) {
						sb.append("\n execute immediate insertlog using id,author,filename,action,sxml,dep,status returning into myrow;");
						first = false;
					} else {
						sb.append("\n execute immediate updateaction using action,myrow;");
					}
				}
				for (String piece:sxmlchunks) {
					sb.append("\n rawSxml := \'").append(piece).append("';");
					sb.append("\n sxml := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(rawSxml)), 'AL32UTF8');");
					sb.append("\n execute immediate updatesxml using sxml,myrow;\n");
				}
			} 
			sb.append("\nend;");
			// When SQL is written out through a LoggingExecutor rather than run, a / line is added
			// so the output script executes the block as one PL/SQL unit.
			if (exec instanceof LoggingExecutor) {
				sb.append("\n/        \n--\n");
			} 
			String ret = sb.toString();
			// Same schema-dependent token handling as the trigger source, so unqualified names are
			// produced when no schema is set.
			if (null != schema && !schema.isEmpty()) {
				ret = ret.replaceAll(DATABASECHANGELOG, baseName);
			} else {
				ret = ret.replaceAll("." + DATABASECHANGELOG, baseName);
			}
			return ret;		
		} catch (Exception e) {
			Logger.warn(ActionLogTableManager.class, e);
			throw e;
		}
	}
	
	/**
	 * Returns null for statements that are not AbstractOracleStatement. Rollback statements yield
	 * a DELETE of the newest log row. Oracle, APEX and ORDS script statements longer than 32768
	 * characters are logged as a short note. For every non-rollback statement, the text that
	 * DbmsMetaUtils.getDdlFromDb returns for the statement's object type and name is stored as the
	 * SXML.
	 */
	public String getActionLogSql(SqlStatement statement, String sqltorun) throws DatabaseException {
		String s = sqltorun;
		StringBuilder sb = new StringBuilder();
		if (!(statement instanceof AbstractOracleStatement)) {
			return null;
		}
		AbstractOracleStatement st = (AbstractOracleStatement) statement;
		if (statement instanceof RollbackOraclePlSqlStatement || statement instanceof RollbackOracleSxmlStatement ) {
			sb.append(genRollbackActionLogging(st.getId(), st.getAuthor(),st.getFile()));
			return sb.toString();
		}
		if ((statement instanceof RunOracleScriptStatement || statement instanceof RunApexScriptStatement || statement instanceof RunOrdsScriptStatement )) {
			if (32768 < s.length()) { // scripts this long are not captured in the log
				s = "Not capturing long script";
			}
		}
		sb.append(genActionLoggingSql(st.getId(), st.getAuthor(),st.getFile(), s, DbmsMetaUtils.getDdlFromDb(((JdbcConnection) database.getConnection()).getUnderlyingConnection(), st.getObjectType(), st.getObjectName())) );
		return sb.toString();
	}
	
	/**
	 * Deletes only the row with the highest sequence for the changeset, which undoes its most
	 * recent logged action; for example, with sequences 0, 1 and 2, only row 2 is removed. Values
	 * are escaped before they are placed in the literals.
	 */
	private String genRollbackActionLogging(String id, String author, String filename) {
		id = escapeLiteral(id);
		author = escapeLiteral(author);
		filename = escapeLiteral(filename);
		String sb = "delete from " + schema + ".%DATABASECHANGELOG%_ACTIONS "
				+ " where id = '" + id + "' and filename = '"+ filename + "' and author ='" + author + "' and sequence = "
				+ "(select Max(sequence) from " + schema + ".%DATABASECHANGELOG%_ACTIONS "
				+ " where id = '" + id + "' and filename = '"+ filename + "' and author ='" + author + "')";
		if (null != schema && !schema.isEmpty()) {
			sb = sb.replaceAll(DATABASECHANGELOG, baseName);
		} else {
			sb = sb.replaceAll("." + DATABASECHANGELOG, baseName);
		}
		return sb;
	}
	

}
