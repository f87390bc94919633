/*
 * Keeps an Oracle table beside the Liquibase changelog table, named after it with an _ACTIONS
 * suffix, that records the SQL and SXML of each Oracle extension statement. It also maintains a
 * trigger that numbers those rows, a primary key, and a _DETAILS view that joins the rows to the
 * changelog. The constructor fills the SQL and SXML templates with the schema and changelog table
 * name, configures the internal changes, and calls createUpdateLogTable, which creates or upgrades
 * these objects unless all eight columns already exist. getActionLogSql then turns an executed
 * statement into a PL/SQL insert block, or for rollbacks a delete of the newest matching row.
 * getActionFromActionLog reads a logged SXML back.
 */
package oracle.dbtools.raptor.liquibase.actionlogging;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import liquibase.Scope;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.executor.LoggingExecutor;
import liquibase.ext.ora.change.CreateInternalSxmlChange;
import liquibase.ext.ora.change.RunInternalScriptChange;
import liquibase.ext.ora.statement.AbstractOracleStatement;
import liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;
import liquibase.ext.ora.statement.RollbackOracleSxmlStatement;
import liquibase.ext.ora.statement.RunApexScriptStatement;
import liquibase.ext.ora.statement.RunOracleScriptStatement;
import liquibase.ext.ora.statement.RunOrdsScriptStatement;
import liquibase.statement.SqlStatement;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;

/**
 * Each instance is bound to the Database passed to its constructor. Its templates are filled once
 * for that database's schema and changelog table name, so a changed schema parameter or table name
 * needs a new instance for those texts.
 */
public class ActionLogTableManager {

    /**
     * Both placeholders are replaced in the constructor, so callers reading this public field get
     * text already filled for this instance's schema and changelog table.
     */
    public String
            delLogRecordComment = "delete from %USER_NAME%.%DATABASECHANGELOG%_ACTIONS where id =";
    /**
     * Written as the first line of every block that genActionLoggingSql builds, ahead of its
     * DECLARE.
     */
    public String addLogRecordComment = "-- Logging Oracle Liquibase extension actions to";
    public String LogActionSuccessMessage = "Action logged sucessfully.";
    /**
     * The trigger numbers each inserted row: SEQUENCE becomes one more than the largest existing
     * SEQUENCE for the same id, author and filename, or 0 when there is none. Three log rows for
     * one changeset therefore get 0, 1 and 2. genRollbackActionLogging relies on this numbering to
     * find the newest row. The trailing slash ends the PL/SQL unit when the text runs as a script.
     */
    private String LogTriggerSource = "--create log table trigger\n"
            + "CREATE OR REPLACE TRIGGER %USER_NAME%.%DATABASECHANGELOG%_ACTIONS_TRG BEFORE\r\n"
            +
            "    INSERT ON %USER_NAME%.%DATABASECHANGELOG%_ACTIONS\r\n"
            +
            "    FOR EACH ROW\r\n"
            + "DECLARE\r\n"
            + "    new_seq  NUMBER;\r\n"
            + "BEGIN\r\n"
            + "    SELECT\r\n"
            + "        nvl(MAX(sequence + 1), 0)\r\n"
            + "    INTO new_seq\r\n"
            + "    FROM\r\n"
            + "        %USER_NAME%.%DATABASECHANGELOG%_ACTIONS\r\n"
            + "    WHERE\r\n"
            + "            id = :new.id\r\n"
            + "        AND author = :new.author\r\n"
            + "        AND filename = :new.filename;\r\n"
            + "\r\n"
            + "    :new.sequence := new_seq;\r\n"
            + "END;\n/\n" +
            "-- end trigger\n";
    /**
     * The view left-joins the changelog table to the action rows on id, author and filename, so
     * changesets with no logged actions still appear, with empty action columns. Rows are ordered
     * by deployment id (column 1), then by execution date (column 7).
     */
    private String LogViewsource = " <VIEW xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\n" +
            "   <SCHEMA>%USER_NAME%</SCHEMA>\n" +
            "   <NAME>%DATABASECHANGELOG%_DETAILS</NAME>\n" +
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
            "   <SUBQUERY>SELECT  da.deployment_id,    da.id,    da.author,    da.filename,  da.sql,     da.sxml,    d.dateexecuted,    d.exectype,    d.md5sum,  d.description,    d.comments,    d.liquibase,    d.contexts,    d.labels \n"
            +
            "FROM %USER_NAME%.%DATABASECHANGELOG% d  " +
            "LEFT JOIN %USER_NAME%.%DATABASECHANGELOG%_ACTIONS da ON d.id = da.id AND d.author = da.author AND d.filename = da.filename "
            +
            "ORDER BY   1,7</SUBQUERY>\n" +
            "</VIEW>";
    /**
     * Upgrade step for old rows that lack author or filename. For each changelog id it takes the
     * author and filename of the row with the highest orderexecuted, breaking ties by author and
     * then filename. It writes them into action rows with the same id where either column is null,
     * and leaves rows whose values are already set unchanged.
     */
    private String MergeSqlv1 = "MERGE INTO %USER_NAME%.%DATABASECHANGELOG%_ACTIONS tt USING ( SELECT id,"
            + " MAX(author) KEEP (DENSE_RANK LAST ORDER BY orderexecuted, author, filename) author,"
            + " MAX(filename) KEEP (DENSE_RANK LAST ORDER BY orderexecuted, author, filename) filename"
            + " FROM %USER_NAME%.%DATABASECHANGELOG% GROUP BY id ) st ON ( tt.id = st.id )\r\n"
            +
            "WHEN MATCHED THEN UPDATE SET tt.author = st.author,tt.filename = st.filename where tt.author is null or tt.filename is null;";
    /**
     * Upgrade step that marks an existing row SKIPPED when its SQL is null or starts with the nine
     * characters '--skipped'. The next update marks every row whose SQL is non-null and does not
     * start that way as RAN.
     */
    private String MergeSqlv2a = "update %USER_NAME%.%DATABASECHANGELOG%_ACTIONS SET status = 'SKIPPED' where sql is null or DBMS_LOB.SUBSTR(sql,9) = '--skipped';";
    private String MergeSqlv2b = "update %USER_NAME%.%DATABASECHANGELOG%_ACTIONS SET status = 'RAN' where sql is not null and  DBMS_LOB.SUBSTR(sql,9) != '--skipped';";

    /**
     * SXML for the eight-column table. createUpdateLogTable compares the live column count with 8
     * to decide whether any DDL is needed, so that number must match the columns listed here.
     * %PHYSICAL_PROPERTIES% is filled in the constructor with one of the two fragments below.
     */
    private String LogTableSource = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><TABLE xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\r\n"
            +
            " <SCHEMA>%USER_NAME%</SCHEMA>\r\n" +
            "   <NAME>%DATABASECHANGELOG%_ACTIONS</NAME>\r\n" +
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
    private final String props_no_ts = "      <PHYSICAL_PROPERTIES>\r\n         <HEAP_TABLE/>\r\n      </PHYSICAL_PROPERTIES>\r\n";
    /**
     * Used in place of the plain heap properties when the liquibase-tablespace-name parameter is
     * set. Its %TABLESPACE% is replaced with that parameter's value.
     */
    private String props_ts = " <PHYSICAL_PROPERTIES>\n" +
            "         <HEAP_TABLE>\n" +
            "            <SEGMENT_ATTRIBUTES>\n" +
            "               <SEGMENT_CREATION_DEFERRED></SEGMENT_CREATION_DEFERRED>\n" +
            "               <PCTFREE>10</PCTFREE>\n" +
            "               <PCTUSED>40</PCTUSED>\n" +
            "               <INITRANS>1</INITRANS>\n" +
            "               <MAXTRANS>255</MAXTRANS>\n" +
            "               <TABLESPACE>%TABLESPACE%</TABLESPACE>\n" +
            "               <LOGGING>Y</LOGGING>\n" +
            "            </SEGMENT_ATTRIBUTES>\n" +
            "            <COMPRESS>N</COMPRESS>\n" +
            "         </HEAP_TABLE>\n" +
            "      </PHYSICAL_PROPERTIES>\n";
    /**
     * The key includes SEQUENCE, so the same changeset can log several rows, told apart by the
     * number the trigger assigns.
     */
    private String PkSql = "ALTER TABLE %USER_NAME%.%DATABASECHANGELOG%_ACTIONS ADD CONSTRAINT %DATABASECHANGELOG%_ACTIONS_PK PRIMARY KEY (id,author,filename,sequence);";
    /**
     * These changes are run by createUpdateLogTable in a fixed order. All except
     * UpdateLogDataChange are configured once in the constructor; UpdateLogDataChange is given a
     * new source before each of its three runs.
     */
    private final CreateInternalSxmlChange CreateorUpdateLogTableChange =
            new CreateInternalSxmlChange();
    private final RunInternalScriptChange CreateorUpdateLogTableTriggerChange =
            new RunInternalScriptChange();
    private final RunInternalScriptChange UpdateLogDataChange =
            new RunInternalScriptChange();
    private final RunInternalScriptChange CreatePkChange =
            new RunInternalScriptChange();
    private final CreateInternalSxmlChange CreateorUpdateLogViewChange =
            new CreateInternalSxmlChange();
    /**
     * Set once in the constructor and read by every method for its connection, default schema and
     * changelog table name.
     */
    private Database database = null;

    // prepares the changes for the changelog actions log table and creates or updates it.
    public ActionLogTableManager(Database database) {

        String schema;
        // The schema comes from the liquibase-schema-name parameter when it is non-empty, and
        // otherwise from the connection's default schema. The other methods repeat this test, so
        // each call reads the parameter again.
        if (LbUtils.getParameter("liquibase-schema-name") != null
                && !"".equals(LbUtils.getParameter("liquibase-schema-name"))) {
            schema = LbUtils.getParameter("liquibase-schema-name");
        } else {
            schema = database.getDefaultSchemaName();
        }
        this.database = database;
        // The templates are filled in once here, so later calls use the finished text; replace
        // takes the names literally, so a schema or table name may hold a dollar sign or backslash.
        this.delLogRecordComment =
                this.delLogRecordComment.replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        this.delLogRecordComment = this.delLogRecordComment.replace("%USER_NAME%", schema);
        this.addLogRecordComment =
                this.addLogRecordComment.replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        this.addLogRecordComment = this.addLogRecordComment.replace("%USER_NAME%", schema);
        LogTriggerSource =
                LogTriggerSource.replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        LogTriggerSource = LogTriggerSource.replace("%USER_NAME%", schema);
        LogViewsource = LogViewsource.replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        LogViewsource = LogViewsource.replace("%USER_NAME%", schema);
        MergeSqlv1 = MergeSqlv1.replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        MergeSqlv1 = MergeSqlv1.replace("%USER_NAME%", schema);
        MergeSqlv2a = MergeSqlv2a.replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        MergeSqlv2a = MergeSqlv2a.replace("%USER_NAME%", schema);
        MergeSqlv2b = MergeSqlv2b.replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        MergeSqlv2b = MergeSqlv2b.replace("%USER_NAME%", schema);
        LogTableSource = LogTableSource.replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        LogTableSource = LogTableSource.replace("%USER_NAME%", schema);
        PkSql = PkSql.replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        PkSql = PkSql.replace("%USER_NAME%", schema);

        // Replacing the placeholder within itself just yields the changelog table name. That name
        // is the stem for the _ACTIONS, _TRG, _DETAILS and _PK object names set below.
        String baseName =
                "%DATABASECHANGELOG%".replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        // With a non-empty tablespace parameter, the table gets full segment attributes in that
        // tablespace. Otherwise only a plain heap table is requested.
        if (LbUtils.getParameter("liquibase-tablespace-name") != null
                && !"".equals(LbUtils.getParameter("liquibase-tablespace-name"))) {
            props_ts =
                    props_ts.replace("%TABLESPACE%", LbUtils.getParameter("liquibase-tablespace-name"));
            LogTableSource = LogTableSource.replace("%PHYSICAL_PROPERTIES%", props_ts);
        } else {
            LogTableSource = LogTableSource.replaceAll("%PHYSICAL_PROPERTIES%", props_no_ts);
        }
        this.CreateorUpdateLogTableChange.setSource(LogTableSource);
        this.CreateorUpdateLogTableChange.setOwnerName(schema);
        this.CreateorUpdateLogTableChange.setObjectType("TABLE");
        this.CreateorUpdateLogTableChange.setObjectName(baseName + "_ACTIONS");
        this.CreateorUpdateLogTableTriggerChange.setSource(LogTriggerSource);
        this.CreateorUpdateLogTableTriggerChange.setOwnerName(schema);
        this.CreateorUpdateLogTableTriggerChange.setSourceType("STRING");
        this.CreateorUpdateLogTableTriggerChange.setObjectName(baseName + "_TRG");
        this.CreateorUpdateLogViewChange.setSource(LogViewsource);
        this.CreateorUpdateLogViewChange.setOwnerName(schema);
        this.CreateorUpdateLogViewChange.setObjectType("VIEW");
        this.CreateorUpdateLogViewChange.setObjectName(baseName + "_DETAILS");
        this.CreatePkChange.setSource(PkSql);
        this.CreatePkChange.setOwnerName(schema);
        this.CreatePkChange.setSourceType("STRING");
        this.CreatePkChange.setObjectName(baseName + "_PK");
        // A DatabaseException while creating the log objects is logged and not rethrown, so the
        // manager is still built. getActionFromActionLog calls createUpdateLogTable again before
        // it reads.
        try {
            createUpdateLogTable();
        } catch (DatabaseException e) {
            LbUtils.log(e);
        }
    }

    // doubles single quotes so a value can sit inside a SQL string literal
    private static String escapeQuotes(String value) {
        // Example: O'Brien becomes O''Brien, while null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    // splits text at whole characters into pieces of at most maxBytes bytes, each base64 encoded
    private static List<String> encodeChunks(String text, int maxBytes) {
        List<String> chunks = new ArrayList<>();
        StringBuilder piece = new StringBuilder();
        int bytes = 0;
        for (int i = 0; i < text.length(); ) {
            // Walking by code point keeps a surrogate pair together, so a four-byte UTF-8
            // character is never split across two chunks.
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            int len = ch.getBytes(StandardCharsets.UTF_8).length;
            // A piece is closed only before a character that would push it past maxBytes. The
            // non-empty check ensures each character is always placed somewhere. Example with
            // maxBytes 24000 and 12001 two-byte characters: the first chunk holds 12000 characters
            // (24000 bytes) and the second holds one.
            if (bytes + len > maxBytes && piece.length() > 0) {
                chunks.add(new String(Base64.getEncoder().encode(piece.toString().getBytes(StandardCharsets.UTF_8))));
                piece.setLength(0);
                bytes = 0;
            }
            piece.append(ch);
            bytes += len;
            i += Character.charCount(cp);
        }
        // an empty text still gives one (empty) chunk, so the action row is inserted
        if (piece.length() > 0 || chunks.isEmpty()) {
            chunks.add(new String(Base64.getEncoder().encode(piece.toString().getBytes(StandardCharsets.UTF_8))));
        }
        return chunks;
    }

    /**
     * Creates or upgrades the table, key, trigger and view. It returns early on a non-Oracle
     * database or when all eight columns already exist, and it logs a DatabaseException before
     * rethrowing it.
     */
    public void createUpdateLogTable() throws DatabaseException {
        // The action log is created from the database's own DDL (SXML), which only Oracle has; on
        // another database (the emulator's) the extension's actions are not logged.
        if (!(database instanceof liquibase.database.core.OracleDatabase)) {
            return;
        }
        String schema;
        if (LbUtils.getParameter("liquibase-schema-name") != null
                && !"".equals(LbUtils.getParameter("liquibase-schema-name"))) {
            schema = LbUtils.getParameter("liquibase-schema-name");
        } else {
            schema = database.getDefaultSchemaName();
        }
        DBUtil dbUtil;
        Connection con = ((JdbcConnection)database.getConnection()).getUnderlyingConnection();
        try {
            dbUtil = DBUtil.getInstance(con);
            int cols = 0;
            try {
                String sql =
                    "select count(*) from all_tab_columns where table_name='%DATABASECHANGELOG%_ACTIONS' and owner = '" +
                    escapeQuotes(schema) + "'";
                sql = sql.replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
                // If the query or the number parse fails, cols stays 0 and the table is treated as
                // missing. The upgrade updates are then skipped and only the create-or-update,
                // key, trigger and view steps run.
                cols = Integer.parseInt(dbUtil.executeReturnOneCol(sql));
            } catch (Exception e) {
                // ignore failure to get count
            }
            //create table? maybe exists already just update
            if (cols == 8) { // up to date
                return; // up to date
            }
            Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
            // The SXML change creates the table or brings an existing one to the SXML shape. It
            // runs first so that the upgrade updates can write to the added columns.
            exec.execute(CreateorUpdateLogTableChange);
            // Only a table that already existed has rows to fix. Author and filename are filled
            // before the primary key is added, because Oracle rejects a primary key over columns
            // that still hold nulls.
            if (cols > 0){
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
            // The key is added after the data updates. The trigger and view follow, since both
            // refer to the table.
            exec.execute(CreatePkChange);
            exec.execute(CreateorUpdateLogTableTriggerChange);
            exec.execute(CreateorUpdateLogViewChange);
        } catch (DatabaseException e) {
            LbUtils.log(e);
            throw e;
        }
    }

    // build a PL/SQL block that logs the action and its sxml in the
    // action log table.
    private String genActionLoggingSql(String id, String author, String filename,
                                       String actions, String sxml) throws DatabaseException {
        try {
            String schema;
            if (LbUtils.getParameter("liquibase-schema-name") != null
                    && !"".equals(LbUtils.getParameter("liquibase-schema-name"))) {
                schema = LbUtils.getParameter("liquibase-schema-name");
            } else {
                schema = database.getDefaultSchemaName();
            }
            StringBuilder sb = new StringBuilder();
            Executor exec =
                Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
            // The whole text is encoded once here so its length can decide between a single
            // literal and chunked literals. Empty strings stand for null inputs in that length
            // test.
            String rawAction = "";
            String rawSxml = "";
            if (actions != null) {
                rawAction = new String(Base64.getEncoder().encode(actions.getBytes(StandardCharsets.UTF_8)));
            }
            if (sxml != null) {
                rawSxml = new String(Base64.getEncoder().encode(sxml.getBytes(StandardCharsets.UTF_8)));
            }
            sb.append(addLogRecordComment);
            sb.append("\n DECLARE ");
            // id, author and filename are embedded as quoted literals with their quotes doubled.
            // dep is the current deployment id from the changelog history service.
            sb.append("\n id varchar2(2000) := '" + escapeQuotes(id) + "';");
            sb.append("\n status varchar2(2000) := 'PREPARING';");
            sb.append("\n rawAction clob;");
            sb.append("\n rawSxml clob;");
            sb.append("\n myrow varchar2(2000);");
            // action and sxml start as empty CLOBs, so a null sxml is logged as that empty value
            // through the insert.
            sb.append("\n action clob := '';");
            sb.append("\n sxml clob := '';");
            sb.append("\n dep varchar2(2000) := '" +
                      ChangeLogHistoryServiceFactory.getInstance().getChangeLogService(database).getDeploymentId() +
                      "';");
            sb.append("\n author varchar2(2000) := '" + escapeQuotes(author) + "';");
            sb.append("\n filename varchar2(2000) := '" + escapeQuotes(filename) + "';");
            // The three statements run through execute immediate with binds, so the decoded text
            // is passed as data rather than parsed as SQL. The insert returns the new rowid into
            // myrow so that later chunks append to that same row. Their placeholders are replaced
            // at the end of the method.
            sb.append("\n insertlog varchar2(2000) := 'insert into %USER_NAME%.%DATABASECHANGELOG%_ACTIONS (id,author,filename,sql,sxml,deployment_id,status) values (:id,:author,:filename,:action,:sxml,:dep,:status) returning rowid into :out';");
            sb.append("\n updateaction varchar2(2000) := 'update %USER_NAME%.%DATABASECHANGELOG%_ACTIONS set sql = sql ||:action where rowid = :myrow ';");
            sb.append("\n updatesxml varchar2(2000) := 'update %USER_NAME%.%DATABASECHANGELOG%_ACTIONS set sxml = sxml ||:sxml where rowid = :myrow ';");
            sb.append("\n begin ");
            // When actions is null, the block only assigns action and runs no insert, so no row is
            // written for this call.
            if (actions == null) { // clob with zero bytes, fails
                sb.append("\n action := '';");
            } else if (rawAction.length()<32000 && rawSxml.length()<32000) { // limit of base64 function.
                // The payload is embedded with the q'{...}' quote form. Base64 text uses only
                // letters, digits, plus, slash and equals, so it can never close that literal. It
                // is decoded to raw bytes and read back as AL32UTF8 text.
                if (rawAction.length() > 0)
                    sb.append("\naction := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(q'{" +
                                      rawAction + "}')), 'AL32UTF8');");
                if (rawSxml.length() > 0)
                    sb.append("\nsxml := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(q'{" +
                                      rawSxml + "}')), 'AL32UTF8');");
                sb.append("\n execute immediate insertlog using id,author,filename,action,sxml,dep,status returning into myrow;");
            } else {
                // The text is split at whole characters into pieces of at most 24000 bytes, and
                // each piece is encoded on its own, so every chunk stays within 32000 encoded
                // characters and decodes to complete characters.
                List<String> actionchunks = encodeChunks(actions, 24000);
                // A null sxml becomes one empty chunk, so the sxml loop still runs once.
                List<String> sxmlchunks = encodeChunks(sxml == null ? "" : sxml, 24000);
                boolean first = true;
                // The first action chunk inserts the row and captures its rowid, and each later
                // chunk is appended through updateaction. Example: a 50000-byte ASCII script gives
                // chunks of 24000, 24000 and 2000 bytes, so one insert and two updates.
                for (String piece : actionchunks) {
                    sb.append("\n rawAction := '" + piece + "';"); // a chunk of the clob base64 encoded
                    sb.append("\n action := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(rawAction)), 'AL32UTF8');"); // decode the chunk
                    if (first) { // 1st time insert log entry into table
                        sb.append("\n execute immediate insertlog using id,author,filename,action,sxml,dep,status returning into myrow;");
                        first = false;
                    } else { // subsequent times, append the clob
                        sb.append("\n execute immediate updateaction using action,myrow;");
                    }
                }
                // SXML chunks are appended only after the insert, because updatesxml needs myrow.
                // The row is first inserted with the empty sxml from the declaration.
                for (String piece : sxmlchunks) {
                    sb.append("\n rawSxml := '" + piece + "';"); // a chunk of the clob base64 encoded
                    sb.append("\n sxml := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(rawSxml)), 'AL32UTF8');"); //decode the chunk
                    sb.append("\n execute immediate updatesxml using sxml,myrow;\n"); // append the chunk to the clob
                }
            }
            sb.append("\nend;");
            // When the executor writes SQL out instead of running it, the slash line ends the
            // PL/SQL block so the generated script can run as written.
            if (exec instanceof LoggingExecutor) {
                sb.append("\n/        --\n");
            }
            // The placeholders in the dynamic statements are filled last, across the whole block.
            String ret = sb.toString().replace("%USER_NAME%", schema);
            return ret.replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        } catch (Exception e) {
            LbUtils.log(e);
            throw e;
        }
    }

    /**
     * Builds a delete of the newest log row for the changeset: the row whose sequence equals the
     * highest sequence among rows with the same id, filename and author. One rollback therefore
     * removes one logged action; rows numbered 0, 1 and 2 lose the one numbered 2. Values are
     * inlined as quoted literals after their quotes are doubled.
     */
    private String genRollbackActionLogging(String id, String author, String filename) {
        String schema;
        if (LbUtils.getParameter("liquibase-schema-name") != null
                && !"".equals(LbUtils.getParameter("liquibase-schema-name"))) {
            schema = LbUtils.getParameter("liquibase-schema-name");
        } else {
            schema = database.getDefaultSchemaName();
        }
        id = escapeQuotes(id);
        author = escapeQuotes(author);
        filename = escapeQuotes(filename);
        StringBuilder sb = new StringBuilder();
        sb.append("delete from " + schema + "." + database.getDatabaseChangeLogTableName() + "_ACTIONS");
        sb.append(" where id = '" + id + "' and filename = '" + filename);
        sb.append("' and author ='" + author + "' and sequence = (select Max(sequence) from ");
        sb.append(schema + "." + database.getDatabaseChangeLogTableName() + "_ACTIONS where id = '");
        sb.append(id + "' and filename = '" + filename + "' and author ='" + author + "')");
        return sb.toString();
    }

    /**
     * Reads back the SXML logged for a changeset, using the actionLogSxmlQuery text with changeId,
     * author and filename as its three binds, in that order. The CLOB in the first column of each
     * row is appended in row order. A null CLOB in any row makes the whole result null, and no
     * rows give an empty string.
     */
    public String getActionFromActionLog(String changeId,
                                         String author,
                                         String filename) throws SQLException, IOException, DatabaseException {
        Connection conn = ((JdbcConnection)database.getConnection()).getUnderlyingConnection();
        String actionLogSxmlQuery = QueryUtils.getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql();
        // Only the changelog table placeholder is replaced here. The query text comes from the XML
        // query store, looked up for this connection.
        actionLogSxmlQuery = actionLogSxmlQuery.replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        StringBuilder sb = new StringBuilder();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Ensures the log table exists before it is queried. A DatabaseException raised here
            // propagates to the caller.
            createUpdateLogTable();
            stmt = conn.prepareStatement(actionLogSxmlQuery);
            stmt.setString(1, changeId);
            stmt.setString(2, author);
            stmt.setString(3, filename);
            rs = stmt.executeQuery();
            while (rs.next()) {
                Clob sxml = rs.getClob(1);
                if (sxml == null) {
                    return null;
                }
                sb.append(LiquibaseStringUtils.clobToString(sxml));
            }
            return sb.toString();
        } finally {
            // Errors while closing are ignored, so they cannot replace the returned value or an
            // exception already in flight.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
            ;
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Returns null for any statement that is not an Oracle extension statement, so callers can
     * skip logging. Otherwise it returns the SQL text that logs the statement or, for a rollback,
     * deletes its newest log row.
     */
    public String getActionLogSql(SqlStatement statement, String sqltorun) throws DatabaseException {
        StringBuilder sb = new StringBuilder();
        if (!(statement instanceof AbstractOracleStatement)) {
            return null;
        }

        if ((statement instanceof RollbackOraclePlSqlStatement) ||
            (statement instanceof RollbackOracleSxmlStatement)) {
            // a rollback removes the latest log entry for the changeset
            AbstractOracleStatement st = (AbstractOracleStatement)statement;
            sb.append(genRollbackActionLogging(st.getId(), st.getAuthor(), st.getFile()));
        } else {
            AbstractOracleStatement st = (AbstractOracleStatement)statement;
	    // Script statements longer than 32768 characters are logged with the fixed text 'Not
	    // capturing long script' in place of the script itself.
	    if (((statement instanceof RunOracleScriptStatement) ||
                (statement instanceof RunApexScriptStatement)   || 
                (statement instanceof RunOrdsScriptStatement)) &&
                (sqltorun.length() > 32768)) {
                sqltorun = "Not capturing long script"; // too long, do not capture the script
            }
            // The logged SXML is whatever DbmsMetaUtils.getObjectFromDb returns for the
            // statement's object type and name on the underlying connection, read at the moment
            // this method runs.
            sb.append(genActionLoggingSql(st.getId(), st.getAuthor(), st.getFile(),
                                          sqltorun, DbmsMetaUtils.getObjectFromDb(((JdbcConnection)database.getConnection()).getUnderlyingConnection(),
                                                                                  st.getObjectType(), st.getObjectName())));
        }
        return sb.toString();
    }
}
