/*
 * Adds Oracle-specific execution, logging and rollback of SXML and PL/SQL changes on top of the
 * base Oracle support, using the table DATABASECHANGELOG_ACTIONS to record what was run. Before
 * any statement runs, createUpdateLogTable creates or upgrades that table, its primary key, its
 * sequence trigger and the DATABASECHANGELOG_DETAILS view. executeStatements generates statements
 * for Oracle changes and captures the object's current definition from the database. It then
 * passes both to executeWithActionLogging, which runs each statement through a script runner or
 * the current executor and records the SQL and prior definition with logAction. Rollback reads the
 * logged definition back, restores it or drops the object, and deletes the newest log row for that
 * changeset.
 */
package liquibase.database.ext;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import liquibase.change.Change;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.database.Database;
import liquibase.database.DatabaseConnection;
import liquibase.database.core.OracleDatabase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.executor.LoggingExecutor;
import liquibase.executor.jvm.JdbcExecutor;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlChange;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlStatement;
import liquibase.ext.ora.createoraclesxml.CreateOracleSxmlChange;
import liquibase.ext.ora.createoracletrigger.CreateTriggerChange;
import liquibase.ext.ora.generator.Generator;
import liquibase.ext.ora.oraclestatement.AbstractOracleStatement;
import liquibase.ext.ora.rollback.RollbackOraclePlSqlChange;
import liquibase.ext.ora.rollback.RollbackOraclePlSqlStatement;
import liquibase.ext.ora.rollback.RollbackOracleSxmlChange;
import liquibase.ext.ora.rollback.RollbackOracleSxmlStatement;
import liquibase.ext.ora.runoraclescript.RunOracleScriptChange;
import liquibase.ext.ora.runoraclescript.RunOracleScriptStatement;
import liquibase.ext.ora.utils.StringUtils;
import liquibase.logging.LogService;
import liquibase.logging.LogType;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sql.visitor.SqlVisitor;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.AbstractSqlStatement;
import liquibase.statement.SqlStatement;
import liquibase.structure.DatabaseObject;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.ProcessFailedException;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.liquibaseCommand;
import oracle.dbtools.util.Service;

/**
 * Selected over the base Oracle implementation by getPriority, and used for any connection whose
 * product name is Oracle.
 */
public class OracleDatabaseV2 extends OracleDatabase {
    /**
     * When false, quoted schema and catalog prefixes are stripped from generated SQL. For example,
     * with owner HR, "HR"."EMP" becomes "EMP". The strip uses replaceAll with the owner name as a
     * regex, so the trailing dot matches any one character.
     */
    private boolean includeSchema = true;
    /**
     * Starts true. createUpdateLogTable sets it to false once the log table has the expected seven
     * columns or has been built, so later calls on this instance skip the column check.
     */
    private Boolean processLogTable = true;
    /**
     * SXML definition of the action-log table with seven columns. %USER_NAME% marks the schema and
     * is filled in by getCreateSqlSxml when the statement has no file.
     */
    private final String LogTableSource = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><TABLE xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\r\n <SCHEMA>%USER_NAME%</SCHEMA>\r\n   <NAME>DATABASECHANGELOG_ACTIONS</NAME>\r\n   <RELATIONAL_TABLE>\r\n      <COL_LIST>\r\n         <COL_LIST_ITEM>\r\n            <NAME>ID</NAME>\r\n            <DATATYPE>VARCHAR2</DATATYPE>\r\n            <LENGTH>255</LENGTH>\r\n            <NOT_NULL/>\r\n         </COL_LIST_ITEM>\r\n         <COL_LIST_ITEM>\r\n            <NAME>SEQUENCE</NAME>\r\n            <DATATYPE>NUMBER</DATATYPE>\r\n            <NOT_NULL/>\r\n         </COL_LIST_ITEM>\r\n         <COL_LIST_ITEM>\r\n            <NAME>SQL</NAME>\r\n            <DATATYPE>CLOB</DATATYPE>\r\n         </COL_LIST_ITEM>\r\n         <COL_LIST_ITEM>\r\n            <NAME>SXML</NAME>\r\n            <DATATYPE>CLOB</DATATYPE>\r\n         </COL_LIST_ITEM>\r\n         <COL_LIST_ITEM>\r\n            <NAME>AUTHOR</NAME>\r\n            <DATATYPE>VARCHAR2</DATATYPE>\r\n            <LENGTH>255</LENGTH>\r\n         </COL_LIST_ITEM>\r\n         <COL_LIST_ITEM>\r\n            <NAME>FILENAME</NAME>\r\n            <DATATYPE>VARCHAR2</DATATYPE>\r\n            <LENGTH>255</LENGTH>\r\n         </COL_LIST_ITEM>\r\n         <COL_LIST_ITEM>\r\n            <NAME>DEPLOYMENT_ID</NAME>\r\n            <DATATYPE>VARCHAR2</DATATYPE>\r\n            <LENGTH>10</LENGTH>\r\n         </COL_LIST_ITEM>\r\n      </COL_LIST>\r\n      <PHYSICAL_PROPERTIES>\r\n         <HEAP_TABLE/>\r\n      </PHYSICAL_PROPERTIES>\r\n   </RELATIONAL_TABLE>\r\n</TABLE>";
    /**
     * Trigger that sets SEQUENCE to one more than the highest sequence already stored for the same
     * id, author and filename. For the first row, MAX over no rows is null and nvl turns it into
     * 0, so repeated runs of one changeset get 0, 1, 2 and so on.
     */
    private final String LogTriggerSource = "--create log table trigger\nCREATE OR REPLACE TRIGGER databasechangelog_actions_trg BEFORE\r\n    INSERT ON databasechangelog_actions\r\n    FOR EACH ROW\r\nDECLARE\r\n    new_seq  NUMBER;\r\nBEGIN\r\n    SELECT\r\n        nvl(MAX(sequence + 1), 0)\r\n    INTO new_seq\r\n    FROM\r\n        databasechangelog_actions\r\n    WHERE\r\n            id = :new.id\r\n        AND author = :new.author\r\n        AND filename = :new.filename;\r\n\r\n    :new.sequence := new_seq;\r\nEND;\n/\n-- end trigger\n";
    /**
     * View that left-joins each DATABASECHANGELOG row to its action rows on id, author and
     * filename, so changesets with no logged action still appear. Rows are ordered by deployment
     * id and then execution date.
     */
    private final String LoigViewsource = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><VIEW xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\r\n   <SCHEMA>%USER_NAME%</SCHEMA>\r\n   <NAME>DATABASECHANGELOG_DETAILS</NAME>\r\n   <COL_LIST>\r\n      <COL_LIST_ITEM>\r\n         <NAME>DEPLOYMENT_ID</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>ID</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>AUTHOR</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>FILENAME</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>SQL</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>SXML</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>DATEEXECUTED</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>EXECTYPE</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>MD5SUM</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>DESCRIPTION</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>COMMENTS</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>LIQUIBASE</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>CONTEXTS</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>LABELS</NAME>\r\n      </COL_LIST_ITEM>\r\n   </COL_LIST>\r\n   <SUBQUERY>SELECT  da.deployment_id,    da.id,    da.author,    da.filename,  da.sql,     da.sxml,    d.dateexecuted,    d.exectype,    d.md5sum,  d.description,    d.comments,    d.liquibase,    d.contexts,    d.labels \r\nFROM databasechangelog d  LEFT JOIN databasechangelog_actions da ON d.id = da.id AND d.author = da.author AND d.filename = da.filename ORDER BY   1,7</SUBQUERY>\r\n</VIEW>";
    /**
     * Upgrade step for an existing log table. For each id, it copies the author and filename of
     * that id's latest DATABASECHANGELOG row, ranked by orderexecuted, onto the matching action
     * rows.
     */
    private final String MergeSql = "MERGE INTO databasechangelog_actions tt\r\nUSING ( SELECT id, MAX(author) KEEP (DENSE_RANK LAST ORDER BY orderexecuted, author, filename) author, MAX(filename) KEEP (DENSE_RANK LAST ORDER BY orderexecuted, author, filename) filename FROM databasechangelog GROUP BY id ) st ON ( tt.id = st.id )\r\nWHEN MATCHED THEN UPDATE SET tt.author = st.author,\r\n    tt.filename = st.filename;";
    /**
     * The key includes SEQUENCE, so several logged runs of the same id, author and filename can
     * coexist. The trigger supplies distinct sequence values for them.
     */
    private final String PkSql = "ALTER TABLE databasechangelog_actions ADD PRIMARY KEY (id,author,filename,sequence);";
    /**
     * These five changes are configured in the constructor and run by createUpdateLogTable in this
     * order: table, data merge, primary key, trigger, view.
     */
    final CreateOracleSxmlChange CreateorUpdateLogTableChange = new CreateOracleSxmlChange();
    final CreateTriggerChange CreateorUpdateLogTableTriggerChange = new CreateTriggerChange();
    final RunOracleScriptChange UpdateLogDataChange = new RunOracleScriptChange();
    final RunOracleScriptChange CreatePkChange = new RunOracleScriptChange();
    final CreateOracleSxmlChange CreateorUpdateLogViewChange = new CreateOracleSxmlChange();

    /**
     * Returns the stream that executeWithActionLogging echoes script-runner SQL and output to, or
     * null when none was set.
     */
    public BufferedOutputStream getOutWriter() {
        return m_out;
    }

    /**
     * While this stream is non-null, executeWithActionLogging writes each script-run SQL text
     * followed by its captured output to it and flushes after each statement.
     */
    public void setOutWriter(BufferedOutputStream m_out) {
        this.m_out = m_out;
    }

    /**
     * Null by default, in which case nothing is echoed.
     */
    private BufferedOutputStream m_out = null;


    /**
     * Fills in the sources of the log-table changes. The SXML and trigger changes also get an
     * object name and type, which getCreateSqlSxml needs to check existence. The two script
     * changes take their source as a literal string.
     */
    public OracleDatabaseV2() {

        // Passed with no file, so getCreateSqlSxml replaces %USER_NAME% here with the connection's
        // default schema.
        CreateorUpdateLogTableChange.setSource("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><TABLE xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\r\n <SCHEMA>%USER_NAME%</SCHEMA>\r\n   <NAME>DATABASECHANGELOG_ACTIONS</NAME>\r\n   <RELATIONAL_TABLE>\r\n      <COL_LIST>\r\n         <COL_LIST_ITEM>\r\n            <NAME>ID</NAME>\r\n            <DATATYPE>VARCHAR2</DATATYPE>\r\n            <LENGTH>255</LENGTH>\r\n            <NOT_NULL/>\r\n         </COL_LIST_ITEM>\r\n         <COL_LIST_ITEM>\r\n            <NAME>SEQUENCE</NAME>\r\n            <DATATYPE>NUMBER</DATATYPE>\r\n            <NOT_NULL/>\r\n         </COL_LIST_ITEM>\r\n         <COL_LIST_ITEM>\r\n            <NAME>SQL</NAME>\r\n            <DATATYPE>CLOB</DATATYPE>\r\n         </COL_LIST_ITEM>\r\n         <COL_LIST_ITEM>\r\n            <NAME>SXML</NAME>\r\n            <DATATYPE>CLOB</DATATYPE>\r\n         </COL_LIST_ITEM>\r\n         <COL_LIST_ITEM>\r\n            <NAME>AUTHOR</NAME>\r\n            <DATATYPE>VARCHAR2</DATATYPE>\r\n            <LENGTH>255</LENGTH>\r\n         </COL_LIST_ITEM>\r\n         <COL_LIST_ITEM>\r\n            <NAME>FILENAME</NAME>\r\n            <DATATYPE>VARCHAR2</DATATYPE>\r\n            <LENGTH>255</LENGTH>\r\n         </COL_LIST_ITEM>\r\n         <COL_LIST_ITEM>\r\n            <NAME>DEPLOYMENT_ID</NAME>\r\n            <DATATYPE>VARCHAR2</DATATYPE>\r\n            <LENGTH>10</LENGTH>\r\n         </COL_LIST_ITEM>\r\n      </COL_LIST>\r\n      <PHYSICAL_PROPERTIES>\r\n         <HEAP_TABLE/>\r\n      </PHYSICAL_PROPERTIES>\r\n   </RELATIONAL_TABLE>\r\n</TABLE>");
        CreateorUpdateLogTableChange.setObjectName("DATABASECHANGELOG_ACTIONS");
        CreateorUpdateLogTableChange.setObjectType("TABLE");
        CreateorUpdateLogTableTriggerChange.setSource("--create log table trigger\nCREATE OR REPLACE TRIGGER databasechangelog_actions_trg BEFORE\r\n    INSERT ON databasechangelog_actions\r\n    FOR EACH ROW\r\nDECLARE\r\n    new_seq  NUMBER;\r\nBEGIN\r\n    SELECT\r\n        nvl(MAX(sequence + 1), 0)\r\n    INTO new_seq\r\n    FROM\r\n        databasechangelog_actions\r\n    WHERE\r\n            id = :new.id\r\n        AND author = :new.author\r\n        AND filename = :new.filename;\r\n\r\n    :new.sequence := new_seq;\r\nEND;\n/\n-- end trigger\n");
        CreateorUpdateLogTableTriggerChange.setObjectType("TRIGGER");
        CreateorUpdateLogTableTriggerChange.setObjectName("DATABASECHANGELOG_ACTIONS_TRG");
        CreateorUpdateLogViewChange.setSource("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><VIEW xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\r\n   <SCHEMA>%USER_NAME%</SCHEMA>\r\n   <NAME>DATABASECHANGELOG_DETAILS</NAME>\r\n   <COL_LIST>\r\n      <COL_LIST_ITEM>\r\n         <NAME>DEPLOYMENT_ID</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>ID</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>AUTHOR</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>FILENAME</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>SQL</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>SXML</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>DATEEXECUTED</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>EXECTYPE</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>MD5SUM</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>DESCRIPTION</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>COMMENTS</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>LIQUIBASE</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>CONTEXTS</NAME>\r\n      </COL_LIST_ITEM>\r\n      <COL_LIST_ITEM>\r\n         <NAME>LABELS</NAME>\r\n      </COL_LIST_ITEM>\r\n   </COL_LIST>\r\n   <SUBQUERY>SELECT  da.deployment_id,    da.id,    da.author,    da.filename,  da.sql,     da.sxml,    d.dateexecuted,    d.exectype,    d.md5sum,  d.description,    d.comments,    d.liquibase,    d.contexts,    d.labels \r\nFROM databasechangelog d  LEFT JOIN databasechangelog_actions da ON d.id = da.id AND d.author = da.author AND d.filename = da.filename ORDER BY   1,7</SUBQUERY>\r\n</VIEW>");
        CreateorUpdateLogViewChange.setObjectName("DATABASECHANGELOG_DETAILS");
        CreateorUpdateLogViewChange.setObjectType("VIEW");
        // Run only when an existing log table is being upgraded, never on first creation.
        UpdateLogDataChange.setSource("MERGE INTO databasechangelog_actions tt\r\nUSING ( SELECT id, MAX(author) KEEP (DENSE_RANK LAST ORDER BY orderexecuted, author, filename) author, MAX(filename) KEEP (DENSE_RANK LAST ORDER BY orderexecuted, author, filename) filename FROM databasechangelog GROUP BY id ) st ON ( tt.id = st.id )\r\nWHEN MATCHED THEN UPDATE SET tt.author = st.author,\r\n    tt.filename = st.filename;");
        UpdateLogDataChange.setSourceType("STRING");
        CreatePkChange.setSource("ALTER TABLE databasechangelog_actions ADD PRIMARY KEY (id,author,filename,sequence);");
        CreatePkChange.setSourceType("STRING");
    }

    /**
     * Loaded lazily by getXMLQueries and then shared by all instances.
     */
    static QueryXMLSupport s_xml = null;

    /**
     * Synchronized, so concurrent first callers load the query file only once. It supplies
     * objectExistsQuery and actionLogSxmlQuery, which doesExistObject-style checks and log lookups
     * fetch by name.
     */
    protected synchronized static QueryXMLSupport getXMLQueries() {
        if (s_xml == null) {
            s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(liquibaseCommand.class.getClassLoader(), "oracle/dbtools/raptor/scriptrunner/commands/liquibase/cmQueries.xml"));
        }
        return s_xml;
    }


    /**
     * Used by getDropSqlPlSql for JOB objects. It returns the object_type of the first ALL_OBJECTS
     * row with this exact name, and the caller treats a null result as nothing to drop.
     */
    private String getSchedulerObjectType(String name, Database database){
        DBUtil dbUtil = DBUtil.getInstance(((JdbcConnection)database.getConnection()).getUnderlyingConnection());
        HashMap<String, String> binds = new HashMap<>();
        binds.put("OBJECT_NAME", name);
        String type = dbUtil.executeReturnOneCol("select object_type from all_objects where object_name = :OBJECT_NAME and rownum = 1",binds);
        return type;
    }



    /**
     * Produces the DDL that brings an SXML-described object to the given definition. A view, or an
     * object that does not exist yet, gets full creation DDL. An existing object gets ALTER DDL
     * computed from its current database SXML. Any exception is rethrown as an unchecked exception.
     */
    public Sql[] getCreateSqlSxml(AbstractOracleStatement stmt) {
        try {
            String sql = null;
            String oName = stmt.getObjectName();
            String oType = stmt.getObjectType();
            String sxml = stmt.getSource();
            String schema = stmt.getOwnerName();
            boolean includeSchema = this.includeSchema();

            // Only statements without a file, such as the built-in log-table changes, get the
            // placeholder replaced. Both the statement and the local copy are updated because sxml
            // was read before the replacement.
            if (stmt.getFile() == null) {
                stmt.setObjectOwner(this.getDefaultSchemaName());
                stmt.setSource(stmt.getSource().replaceAll("%USER_NAME%", this.getDefaultSchemaName()));
                sxml = sxml.replaceAll("%USER_NAME%", this.getDefaultSchemaName());
            }
            // Views always take the full-DDL path. Other types use it only when doesObjectExist
            // reports the object missing.
            if (oType.equalsIgnoreCase("VIEW") || !this.doesObjectExist(oName, oType)) {
                sql = this.getDdlFromSXML(sxml, stmt);

            } else {
                // The database's current SXML is the source and the requested SXML is the
                // destination, so the generated ALTERs move the live object to the new definition.
                String dbTableSxml = this.getXMLFromDb(stmt);
                sql = this.getAlterDdlDFromSXML(dbTableSxml, sxml, stmt);

            }
            // A null result from either generator is treated like an empty diff.
            if (sql == null) {
                sql = "";
            }
            // Both the owner and the default catalog prefixes are removed, each matched as a
            // regex.
            if (!includeSchema) {
                sql = sql.replaceAll("\"" + schema + "\".", "");
                sql = sql.replaceAll("\"" + this.getDefaultCatalogName() + "\".", "");
            }
            // An empty diff still yields one statement, a SQL comment, so callers always get a
            // single Sql.
            if (sql.trim().equalsIgnoreCase("")) {
                sql = "-- object is the same nothing to do";
            }

            // The check looks only at the end, but replace changes every ";;" in the text. For
            // example, "A;;B;;" becomes "A;B;".
            if (sql.endsWith(";;")) {
                sql = sql.replace(";;", ";");
            }
            return new Sql[]{
                    new UnparsedSql(sql.trim(), new DatabaseObject[0])
            };
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the index of the n-th occurrence of c, counting from 1, or -1 when n is not positive
     * or there are fewer than n occurrences. For n = 4 on DROP ... ON "HR"."EMP", the loop starts
     * at the first quote and advances three times, ending on the quote after EMP.
     */
    private int nthOccurrence(String str, char c, int n) {
        if (n <= 0) {
            return -1;
        }
        int pos;
        for (pos = str.indexOf(c, 0); n-- > 1 && pos != -1; pos = str.indexOf(c, pos + 1));
        return pos;
    }

    /**
     * Builds the SQL that undoes an SXML change. If an earlier definition was logged, the DDL
     * alters the current object back to it. Otherwise the object is dropped. Exceptions are
     * raised as ProcessFailedException.
     */
    public Sql[] getDropSqlSxml(AbstractOracleStatement statement) throws ProcessFailedException {
        String oldSxml = null;
        String outSql = null;
        StringBuilder sql = new StringBuilder();

        try {
            String oType = statement.getObjectType();
            String sxml = statement.getSource();
            // Looks up the logged definition by the statement's id, author and file. The lookup
            // returns null only when a matching row's CLOB is null; with no matching rows it
            // returns an empty string.
            oldSxml = this.getXmlFromActionsLog(statement);

            if (oldSxml != null) {
                // The current source is the starting point and the logged definition is the
                // target, so the ALTERs return the object to its earlier shape.
                sql.append(this.getAlterDdlDFromSXML(sxml, oldSxml, statement));
            } else {
                // A materialized view log is dropped by rewriting its creation DDL. Every CREATE
                // becomes DROP, and the text is cut after the fourth double quote. For example,
                // CREATE MATERIALIZED VIEW LOG ON "HR"."EMP" WITH ROWID becomes DROP MATERIALIZED
                // VIEW LOG ON "HR"."EMP".
                if (oType.equals("MATERIALIZED_VIEW_LOG")) {
                    String create = null;
                    create = getDdlFromSXML(sxml, statement);
                    String drop = create.replace("CREATE", "DROP");
                    int loc = nthOccurrence(drop, '"', 4);
                    drop = drop.substring(0, (loc + 1));
                    sql.append(drop);
                } else {
                    sql.append("DROP ");
                    // Generator.typeChanges maps some object-type names to the words used in the
                    // DROP. Types not in the map are used as given.
                    if (Generator.typeChanges.containsKey(statement.getObjectType())) {
                        sql.append((String) Generator.typeChanges.get(statement.getObjectType()) + " ");
                    } else {
                        sql.append(statement.getObjectType() + " ");
                    }
                    sql.append("\"" + statement.getObjectName() + "\"");
                    // This is a case-sensitive match, so only the exact type TABLE gets CASCADE
                    // CONSTRAINTS.
                    if (statement.getObjectType().equals("TABLE")) {
                        sql.append(" CASCADE CONSTRAINTS");
                    }
                }
            }
            // Only the owner prefix is removed on this path; the catalog prefix is kept.
            if (!this.includeSchema()) {
                outSql = sql.toString().replaceAll("\"" + statement.getOwnerName() + "\".", "");
            } else {
                outSql = sql.toString();
            }
            return new Sql[]{new UnparsedSql(outSql, new DatabaseObject[0])};
        } catch (Exception e) {
            // ProcessFailedException passes through unchanged. Other exceptions are wrapped with
            // the method name taken from index 1 of the current thread's stack trace.
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            } else {
                throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
            }
        }
    }

    /**
     * Builds creation SQL for a PL/SQL-style object by adding a CREATE or CREATE OR REPLACE prefix
     * when the source lacks one. For example, the source PROCEDURE P IS ... with replaceIfExists
     * true becomes CREATE OR REPLACE PROCEDURE P IS .... GRANT and JOB sources are used as
     * written.
     */
    public Sql[] getCreateSqlPlSql(AbstractOracleStatement statement) {

        String outSql = null;

        StringBuilder sql = new StringBuilder();
        // Only the first 15 characters are checked, or the whole source when it is shorter.
        if (!statement.getObjectType().equals("GRANT") && !statement.getObjectType().equals("JOB") && !statement.getSource().toUpperCase().substring(0, Math.min(15, statement.getSource().length())).contains("CREATE") && !statement.getSource().toUpperCase().substring(0, Math.min(15, statement.getSource().length())).contains("ALTER")) {
            sql.append("CREATE ");
            // A null replaceIfExists counts as false, which gives a plain CREATE.
            if (statement.getReplaceIfExists() != null && statement.getReplaceIfExists()) {
                sql.append("OR REPLACE ");
            }
        }
        sql.append(statement.getSource());

        // Unlike getCreateSqlSxml, this replacement is literal rather than regex-based and applies
        // whether or not the statement has a file.
        String withSchema = sql.toString().replace("%USER_NAME%", this.getDefaultSchemaName());
        sql.setLength(0);
        sql.append(withSchema);

        if (!this.includeSchema()) {
            outSql = sql.toString().replaceAll("\"" + statement.getOwnerName() + "\".", "");
            outSql = outSql.replaceAll("\"" + this.getDefaultCatalogName() + "\".", "");
        } else {
            outSql = sql.toString();
        }
        // Blank output becomes a no-op comment, so a single Sql is always returned.
        if (outSql != null && !outSql.trim().equals("")) {
            return new Sql[]{
                    new UnparsedSql(outSql, new DatabaseObject[0])
            };
        } else {
            return new Sql[]{
                    new UnparsedSql("-- object is the same nothing to do", new DatabaseObject[0])
            };
        }
    }

    /**
     * Builds the SQL that undoes a PL/SQL-style change. A logged definition is recreated from its
     * XML. Otherwise the object is dropped by name, a grant is revoked, or a scheduler object is
     * dropped. The method may return null, and callers must allow for that.
     */
    public Sql[] getDropSqlPlSql(AbstractOracleStatement statement) throws ProcessFailedException {
        String outSql = null;
        String oName = null;
        StringBuilder sql = new StringBuilder();
        String action = null;

        // Script statements have no derivable undo, so null is returned before any lookup.
        if (statement instanceof RunOracleScriptStatement) {
            return null;
        }

        try {
            // The %OBJECT_NAME% placeholder counts as no name. A real name is replaced by what
            // Service.handleMixedCase returns, and that value is used in all SQL below.
            if (statement.getObjectName() != null && !statement.getObjectName().equals("%OBJECT_NAME%")) {
                oName = Service.handleMixedCase(statement.getObjectName());
            }

            // A failed log lookup is passed on to the caller rather than treated like an empty log.
            try {
                action = this.getXmlFromActionsLog(statement);
            } catch (Exception e) {
                throw e;
            }

            // A non-empty log entry is turned back into DDL with getDdlFromXML. This recreates the
            // earlier definition instead of dropping the object.
            if (action != null && !action.equalsIgnoreCase("")) {
                sql.append(this.getDdlFromXML(action, statement));
            } else {

                // For JOB, the lowercased ALL_OBJECTS type forms both the procedure and the
                // parameter name. For example, type JOB and name NIGHTLY give BEGIN
                // DBMS_SCHEDULER.drop_job (job_name => 'NIGHTLY' ,FORCE=>TRUE); end;. Both
                // outcomes return from inside this branch.
                if (statement.getObjectType() != null && statement.getObjectType().contentEquals("JOB")) {
                    String subType = this.getSchedulerObjectType(oName,this);
                    if(subType != null){
                        return new Sql[]{
                                new UnparsedSql("BEGIN DBMS_SCHEDULER.drop_" +subType.toLowerCase() + " ("+subType.toLowerCase()+"_name => '" + oName + "' ,FORCE=>TRUE); end;", new DatabaseObject[0])
                        };

                    }
                    return null;
                } else if (oName != null && !oName.equals("%OBJECT_NAME%")) {

                    sql.append("DROP ");
                    if (Generator.typeChanges.containsKey(statement.getObjectType())) {
                        sql.append((String) Generator.typeChanges.get(statement.getObjectType()) + " ");
                    } else {
                        sql.append(statement.getObjectType() + " ");
                    }
                    sql.append("\"" + oName + "\"");
                } else if (statement.getObjectType().equalsIgnoreCase("GRANT")) {
                    String dropsql = statement.getSource();
                    dropsql = dropsql.replaceFirst("GRANT", "REVOKE");
                    dropsql = dropsql.replaceFirst("\\sTO\\s", " FROM ");
                    sql.append(dropsql);
                } else if (statement.getObjectType().equalsIgnoreCase("MATERIALIZED_VIEW_LOG")) {
                    String dropsql = statement.getSource();
                    dropsql = dropsql.replaceAll("CREATE", "DROP");
                    sql.append(dropsql);

                }
                if (statement.getObjectType() != null && statement.getObjectType().equalsIgnoreCase("JOB")) {
                    return null;
                }

            }
            // CASCADE CONSTRAINTS is appended only to a TABLE drop, not to SQL generated from the
            // logged definition.
            if ((action == null || action.equalsIgnoreCase("")) && statement.getObjectType().equalsIgnoreCase("TABLE")) {
                sql.append(" CASCADE CONSTRAINTS");
            }
            // Owner and catalog prefixes are both stripped as regexes, as in the creation methods.
            if (!this.includeSchema()) {
                outSql = sql.toString().replaceAll("\"" + statement.getOwnerName() + "\".", "");
                outSql = outSql.replaceAll("\"" + this.getDefaultCatalogName() + "\".", "");
            } else {
                outSql = sql.toString();
            }
            return new Sql[]{
                    new UnparsedSql(outSql, new DatabaseObject[0])
            };
        } catch (Exception e) {
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            } else {
                throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
            }
        }
    }

    // Doubles single quotes so a value can sit inside an SQL string literal
    private static String quoteLiteral(String value) {
        // Null stays null, and string concatenation then inserts the text null. For example,
        // O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds a statement that deletes only the newest log row for this changeset, the one with the
     * highest SEQUENCE. Repeated rollbacks therefore unwind logged runs one at a time. It runs
     * through the script runner, and errors do not stop the caller.
     */
    public SqlStatement getRollbackAction(String id, String author, String filename) {

            StringBuffer sb = new StringBuffer();
             // All three keys are quoted twice, once for the outer delete and once for the
             // MAX(sequence) subquery.
             sb.append("delete from DATABASECHANGELOG_actions where id = '" + quoteLiteral(id) + "' and filename = '" + quoteLiteral(filename) + "' and author ='" + quoteLiteral(author) + "' and sequence = (select Max(sequence) from DATABASECHANGELOG_actions where id = '" + quoteLiteral(id) +  "' and filename = '" + quoteLiteral(filename) + "' and author ='"+ quoteLiteral(author)+"')");

        RunOracleScriptStatement stmt = new RunOracleScriptStatement();
        stmt.setObjectName("rollbackAction");
        stmt.setContinueOnError(true);
        stmt.setObjectOwner(author);
        stmt.setUseScriptRunner(true);
        stmt.setSource(sb.toString());
        stmt.setSourceType("STRING");
        return stmt;
    }

    /**
     * Cuts the string into consecutive pieces of the given length, with a shorter last piece. For
     * example, 70000 characters with length 32000 give 32000, 32000 and 6000. An empty string
     * gives an empty list, and length must be positive.
     */
    private List<String> splitString(String stringtoSplit, int length) {
        List<String> returnStringList = new ArrayList<String>((stringtoSplit.length()
                + length - 1)
                / length);
        for (int start = 0; start < stringtoSplit.length(); start += length) {
            returnStringList.add(stringtoSplit.substring(start,
                    Math.min(stringtoSplit.length(), start + length)));
        }
        return returnStringList;
    }


    /**
     * Builds an anonymous PL/SQL block that inserts one log row holding the executed SQL and the
     * prior SXML. It is returned as a script statement for the caller to generate and run.
     */
    private SqlStatement logAction(String id, String author, String filename, String actions, String sxml)
            throws DatabaseException {

        StringBuffer sb = new StringBuffer();

        String rawAction = "";
        String rawSxml = "";
        // Base64 lets arbitrary text, including quotes, braces and newlines, sit inside PL/SQL
        // literals. The block decodes it back to AL32UTF8 text on the server.
        if (actions != null) {
            rawAction = new String(Base64.getEncoder().encode(actions.getBytes(StandardCharsets.UTF_8)));
        }
        if (sxml != null) {
            rawSxml = new String(Base64.getEncoder().encode(sxml.getBytes(StandardCharsets.UTF_8)));
        }

        sb.append("-- Logging Oracle Extension actions to the Database. ");
        sb.append("\n DECLARE ");
        sb.append("\n id varchar2(200) := '" + quoteLiteral(id) + "';");
        sb.append("\n rawAction clob;");
        sb.append("\n rawSxml clob;");
        sb.append("\n myrow varchar2(2000);");
        sb.append("\n action clob := '';");
        sb.append("\n sxml clob := '';");
        // The deployment id of this database's change-log service is embedded directly in the
        // block.
        sb.append("\n dep varchar2(200) := '" + ChangeLogHistoryServiceFactory.getInstance().getChangeLogService(this).getDeploymentId() + "';");
        sb.append("\n author varchar2(200) := '" + quoteLiteral(author) + "';");
        sb.append("\n filename varchar2(200) := '" + quoteLiteral(filename) + "';");
        // The returning clause stores the new row's rowid in myrow, so the chunked path can append
        // later pieces to the same row. The trigger fills SEQUENCE.
        sb.append("\n insertlog varchar2(200) := 'insert into DATABASECHANGELOG_ACTIONS (id,author,filename,sql,sxml,deployment_id) values (:id,:author,:filename,:action,:sxml,:dep) returning rowid into :out';");
        sb.append("\n updateaction varchar2(200) := 'update DATABASECHANGELOG_ACTIONS set sql = sql ||:action where rowid = :myrow ';");
        sb.append("\n updatesxml varchar2(200) := 'update DATABASECHANGELOG_ACTIONS set sxml = sxml ||:sxml where rowid = :myrow ';");

        sb.append("\n begin ");
        // With no actions, the block only assigns an empty value and inserts nothing, and any sxml
        // is ignored.
        if (actions == null) {
            sb.append("\n action := '';");
        } else {
            // When both encodings are under 32000 characters, one insert carries them as q'{...}'
            // literals. The Base64 alphabet contains no brace or quote, so the literal cannot end
            // early.
            if ((rawAction.length() < 32000) && (rawSxml.length() < 32000)) {
                // An empty encoding leaves the variable at its declared empty value.
                if (rawAction.length() > 0) {
                    sb.append("\naction := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(q'{" + rawAction + "}')), 'AL32UTF8');");
                }
                if (rawSxml.length() > 0) {
                    sb.append("\nsxml := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(q'{" + rawSxml + "}')), 'AL32UTF8');");
                }
                sb.append("\n execute immediate insertlog using id,author,filename,action,sxml,dep returning into myrow;");
            } else {
                // Larger payloads are split into 32000-character pieces. Because 32000 is a
                // multiple of 4, each piece holds whole Base64 groups and decodes on its own. For
                // a 70000-character action, this produces one insert and then two appends.
                List<String> actionchunks = splitString(rawAction, 32000);
                List<String> sxmlchunks = splitString(rawSxml, 32000);
                boolean first = true;
                for (String piece : actionchunks) {
                    sb.append("\n rawAction := '" + piece + "';");
                    sb.append("\n action := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(rawAction)), 'AL32UTF8');");
                    if (first) {
                        // The first action piece creates the row with sxml still empty. The sxml
                        // pieces are all appended afterwards.
                        sb.append("\n execute immediate insertlog using id,author,filename,action,sxml,dep returning into myrow;");
                        first = false;
                    } else {
                        sb.append("\n execute immediate updateaction using action,myrow;");
                    }
                }
                for (String piece : sxmlchunks) {
                    sb.append("\n rawSxml := '" + piece + "';");
                    sb.append("\n sxml := utl_i18n.raw_to_char(utl_encode.base64_decode(utl_raw.cast_to_raw(rawSxml)), 'AL32UTF8');");
                    sb.append("\n execute immediate updatesxml using sxml,myrow;");
                }

            }
        }

        // The slash ends the PL/SQL block for the script runner.
        sb.append("\nend;");
        sb.append("\n/");
        sb.append("\n-- ");

        RunOracleScriptStatement stmt = new RunOracleScriptStatement();
        stmt.setObjectName("logAction");
        stmt.setObjectOwner(author);
        stmt.setUseScriptRunner(true);
        stmt.setSource(sb.toString());
        stmt.setSourceType("STRING");
        // The log statement does not stop the run when it fails.
        stmt.setContinueOnError(true);
        return stmt;

    }

    public boolean isCorrectDatabaseImplementation(DatabaseConnection conn) throws DatabaseException {
        // Matches the product name Oracle in any letter case.
        return "oracle".equalsIgnoreCase(conn.getDatabaseProductName());
    }

    public int getPriority() {
        // Liquibase's database factory prefers the higher-priority implementation when several
        // accept a connection, so this one is chosen over the base Oracle class.
        return 99;
    }


    /**
     * Runs rollback statements through the same logging path, with no prior SXML to record.
     */
    public void executeRollbackStatements(SqlStatement[] statements, List<SqlVisitor> sqlVisitors) throws LiquibaseException {
        executeWithActionLogging(statements, sqlVisitors, null);
    }

    /**
     * Decides how to roll back an Oracle change from its action-log entry. The marker --skipped
     * means only the log row is removed. A logged definition is restored. An empty or null entry
     * means the object is dropped.
     */
    @Override
    public void executeRollbackStatements(Change change, List<SqlVisitor> sqlVisitors) throws LiquibaseException {

        try {
            String action = null;
            boolean skipped = false;
            String id = null;
            String author = null;
            String file = null;
            boolean drop = false;
            SqlStatement[] statements = null;

            if (change instanceof AbstractCommonSxmlChange) {
                id = ((AbstractCommonSxmlChange) change).getId();
                author = ((AbstractCommonSxmlChange) change).getAuthor();
                file = ((AbstractCommonSxmlChange) change).getFile();

                // The change's own id, author and file are the lookup keys, so the newest logged
                // rows for that changeset are read.
                action = this.getXmlFromActionsLog(id, author, file);

                // The skipped marker is compared ignoring case. It causes the newest log row to be
                // deleted without running any DDL.
                if (action != null && action.equalsIgnoreCase("--skipped")) {
                    skipped = true;
                } else if (action != null && !action.equalsIgnoreCase("")) {
                    ((AbstractCommonSxmlChange) change).setSource(action);
                } else {
                    // An empty result, which is what the lookup returns when no rows match, is
                    // treated like null and leads to a drop.
                    drop = true;
                }
            } else if (change instanceof AbstractCommonPlSqlChange) {
                id = ((AbstractCommonPlSqlChange) change).getId();
                author = ((AbstractCommonPlSqlChange) change).getAuthor();
                file = ((AbstractCommonPlSqlChange) change).getFile();

                action = this.getXmlFromActionsLog(id, author, file);

                if (action != null && action.equalsIgnoreCase("--skipped")) {
                    skipped = true;
                } else if (action != null && !action.equalsIgnoreCase("")) {
                    ((AbstractCommonPlSqlChange) change).setSource(action);
                } else {
                    drop = true;
                }

            } else {
                // Other change types are handed to the base class, which completes their rollback.
                super.executeRollbackStatements(change, sqlVisitors);
                return;
            }
            // Through a LoggingExecutor the delete is only written out. Otherwise it is generated
            // and run directly with the script runner, which commits.
            if (skipped) {
                Executor currentExecutor = ExecutorService.getInstance().getExecutor(this);
                SqlStatement logstmt = this.getRollbackAction(id, author, file);
                if (currentExecutor instanceof LoggingExecutor) {
                    currentExecutor.execute(logstmt, sqlVisitors);
                } else {
                    Sql[] sql2 = SqlGeneratorFactory.getInstance().generateSql(logstmt, this);
                    runRollbackSql(sql2[0].toSql(), ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
                }
            } else {

                if (change instanceof AbstractCommonSxmlChange) {

                    // Clearing the source on the rollback change makes its generated statements
                    // drop the object instead of restoring it.
                    RollbackOracleSxmlChange rb = new RollbackOracleSxmlChange((AbstractCommonSxmlChange) change);
                    if (drop) {
                        rb.setSource(null);
                    }
                    statements = rb.generateStatements(this);
                } else if (change instanceof AbstractCommonPlSqlChange) {
                    RollbackOraclePlSqlChange rb = new RollbackOraclePlSqlChange((AbstractCommonPlSqlChange) change);
                    if (drop) {
                        rb.setSource(null);
                    }
                    statements = rb.generateStatements(this);
                }
                // Goes to the array overload and on to executeWithActionLogging. There each
                // rollback statement runs and then deletes the newest log row.
                executeRollbackStatements(statements, sqlVisitors);
            }
        } catch (Exception e) {
            // LiquibaseException passes through. Other exceptions are wrapped with the method name
            // from the top of their stack trace.
            if (e instanceof LiquibaseException) {
                throw (LiquibaseException) e;
            } else {
                throw new LiquibaseException(e.getStackTrace()[0].getMethodName(), e);
            }
        }

    }

    /**
     * Every statement array executed on this database goes through the logging path, with no prior
     * SXML.
     */
    public void execute(SqlStatement[] statements, List<SqlVisitor> sqlVisitors) throws LiquibaseException {
        executeWithActionLogging(statements, sqlVisitors, null);
    }

    /**
     * Runs Oracle changes with action logging and hands other changes to the base class. A
     * statement's continue-on-error flag is the inverse of its changeset's failOnError.
     */
    @Override
    public void executeStatements(Change change, DatabaseChangeLog changeLog, List<SqlVisitor> sqlVisitors) throws LiquibaseException {

        try {
            if (change instanceof AbstractCommonSxmlChange || (change instanceof AbstractCommonPlSqlChange)) {
                SqlStatement[] statements = change.generateStatements(this);
                for (SqlStatement stmt : statements) {
                    if (stmt instanceof AbstractSqlStatement) {
                        AbstractSqlStatement a = (AbstractSqlStatement) stmt;
                        // Only statements extending AbstractSqlStatement get the flag; others keep
                        // their own setting.
                        a.setContinueOnError(!change.getChangeSet().getFailOnError());
                    }
                }
                if (change instanceof AbstractCommonSxmlChange) {
                    // The current database SXML is read before execution, so the log records the
                    // definition that existed before the change. The first statement must be an
                    // AbstractCommonSxmlStatement.
                    executeWithActionLogging(statements, sqlVisitors, this.getXMLFromDb((AbstractCommonSxmlStatement) statements[0]));
                } else if (change instanceof AbstractCommonPlSqlChange) {
                    AbstractCommonPlSqlChange xmlChange = (AbstractCommonPlSqlChange) change;
                    // For PL/SQL changes, the prior definition is captured only for an existing
                    // object. A new object is logged with null SXML, which logAction stores as
                    // empty.
                    if (this.doesObjectExist(xmlChange.getObjectName(), xmlChange.getObjectType())) {
                        executeWithActionLogging(statements, sqlVisitors, this.getXMLFromDb((AbstractCommonPlSqlStatement) statements[0]));
                    } else {
                        executeWithActionLogging(statements, sqlVisitors, null);
                    }
                }
            } else {
                super.executeStatements(change, changeLog, sqlVisitors);
            }
        } catch (Exception e) {
            if (e instanceof LiquibaseException) {
                throw (LiquibaseException) e;
            } else {
                throw new LiquibaseException(e.getStackTrace()[0].getMethodName(), e);
            }
        }
    }


    /**
     * Each call creates a Generator on the JDBC connection and destroys it in finally, even when
     * the lookup throws.
     */
    public String getXMLFromDb(AbstractOracleStatement stmt) throws ProcessFailedException {
        Connection conn = ((JdbcConnection) this.getConnection()).getUnderlyingConnection();
        Generator gen = new Generator(conn, null);
        try {
            return gen.getObjectFromDb(stmt.getObjectType(), stmt.getObjectName());
        } finally {
            gen.Destroy();
        }
    }


    /**
     * Converts SXML to creation DDL for the statement's object type, using a fresh Generator that
     * is destroyed afterwards.
     */
    public String getDdlFromSXML(String sourceSxml, AbstractOracleStatement stmt) throws ProcessFailedException {
        Connection conn = ((JdbcConnection) this.getConnection()).getUnderlyingConnection();
        Generator gen = new Generator(conn, null);
        try {
            return gen.getDdlFromSXML(sourceSxml, stmt.getObjectType());
        } finally {
            gen.Destroy();
        }
    }

    /**
     * Converts a stored XML definition, such as one read from the action log, back to DDL for the
     * statement's object type.
     */
    public String getDdlFromXML(String sourceSxml, AbstractOracleStatement stmt) throws ProcessFailedException {
        Connection conn = ((JdbcConnection) this.getConnection()).getUnderlyingConnection();
        Generator gen = new Generator(conn, null);
        try {
            return gen.getDdlFromXML(sourceSxml, stmt.getObjectType());
        } finally {
            gen.Destroy();
        }
    }

    /**
     * Produces ALTER DDL that changes an object from sourceSxml to destSxml. With a null
     * destination, it falls back to the regular SQL generator for the statement and returns that
     * SQL instead.
     */
    public String getAlterDdlDFromSXML(String sourceSxml, String destSxml, AbstractOracleStatement stmt) throws ProcessFailedException {
        String sql = null;
        if (destSxml == null) {
            if (stmt instanceof AbstractOracleStatement) {
                Sql[] sql2 = SqlGeneratorFactory.getInstance().generateSql(stmt, this);
                sql = sql2[0].toSql();
            }
            return sql;
        }
        Connection conn = ((JdbcConnection) this.getConnection()).getUnderlyingConnection();
        Generator gen = new Generator(conn, null);
        try {
            return gen.getAlterDdlDFromSXML(sourceSxml, destSxml, stmt.getObjectType());
        } finally {
            gen.Destroy();
        }
    }

    /**
     * Reads the flag that decides whether schema and catalog prefixes stay in generated SQL.
     */
    public boolean includeSchema() {
        return includeSchema;
    }

    /**
     * Same name as the getter, overloaded with a boolean argument to set the flag.
     */
    public void includeSchema(boolean incSchema) {
        includeSchema = incSchema;
    }

    /**
     * Returns true when the query's count is positive; when several rows come back, the last row's
     * count decides. A SQLException is rethrown as an unchecked exception.
     */
    public boolean doesObjectExist(String oName, String oType) {
        Connection conn = ((JdbcConnection) this.getConnection()).getUnderlyingConnection();

        // The query comes from the shared query file. Parameter 1 is the name, and parameter 2 is
        // the type after mapping through Generator.typeChanges.
        String objectExistsQuery = getXMLQueries().getQuery("objectExistsQuery", conn).getSql();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            int count = 0;
            stmt = conn.prepareStatement(objectExistsQuery);
            stmt.setString(1, oName);

            if (Generator.typeChanges.containsKey(oType)) {
                stmt.setString(2, (String) Generator.typeChanges.get(oType));
            } else {
                stmt.setString(2, oType);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                count = rs.getInt(1);
            }
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            // Close failures are ignored so they cannot replace the result or the original
            // exception.
            try {
                if (rs != null) {
                    rs.close();
                }

            } catch (Exception e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Concatenates the first-column CLOB of every row returned by actionLogSxmlQuery for these
     * keys. It returns an empty string when no rows match. As soon as a null CLOB is read, it
     * returns null and discards anything already appended.
     */
    public String getXmlFromActionsLog(String changeId, String author, String filename) throws ProcessFailedException {
        Connection conn = ((JdbcConnection) this.getConnection()).getUnderlyingConnection();

        String actionLogSxmlQuery = getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql();
        StringBuilder sb = new StringBuilder();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.prepareStatement(actionLogSxmlQuery);
            stmt.setString(1, changeId);
            stmt.setString(2, author);
            stmt.setString(3, filename);
            rs = stmt.executeQuery();
            while (rs.next()) {
                Clob sxml = rs.getClob(1);
                if (sxml == null) {
                    return null;
                } else {
                    sb.append(StringUtils.clobToString(sxml));
                }
            }
            return sb.toString();
        } catch (Exception e) {
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            } else {
                throw new ProcessFailedException(e, e.getStackTrace()[0].getMethodName());
            }
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }

            } catch (Exception e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Same lookup as the key-based overload, but the id, author and file come from the statement.
     */
    public String getXmlFromActionsLog(AbstractOracleStatement statement) throws ProcessFailedException {
        Connection conn = ((JdbcConnection) this.getConnection()).getUnderlyingConnection();

        String actionLogSxmlQuery = getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql();
        StringBuilder sb = new StringBuilder();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(actionLogSxmlQuery);
            stmt.setString(1, statement.getId());
            stmt.setString(2, statement.getAuthor());
            stmt.setString(3, statement.getFile());
            rs = stmt.executeQuery();
            while (rs.next()) {
                Clob sxml = rs.getClob(1);
                if (sxml == null) {
                    return null;
                } else {
                    sb.append(StringUtils.clobToString(sxml));
                }
            }
            return sb.toString();

        } catch (Exception e) {
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            } else {
                throw new ProcessFailedException(e, e.getStackTrace()[0].getMethodName());
            }
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }

            } catch (Exception e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Runs a script through the script executor and returns its captured output. Substitution and
     * scanning are off, so the script text is run as given. Output is flushed before being read,
     * the connection is committed, and SQL errors reported by the runner do not raise an
     * exception.
     */
    public String runRollbackSql(String sql, Connection conn) throws ProcessFailedException {
        try {
            String encoding = ScriptRunnerContext.getOutputEncoding();
            StringReader rdr = new StringReader(sql);
            ScriptExecutor runner = new ScriptExecutor(rdr, conn);
            ScriptRunnerContext ctx = new ScriptRunnerContext();
            ctx.putProperty("script.runner.using.systemout", true);
            ctx.setSubstitutionOn(false);
            ctx.setScanOn(false);
            runner.setScriptRunnerContext(ctx);
            ByteArrayOutputStream BaS = new ByteArrayOutputStream();
            // Flushing the buffered wrapper before reading is what moves the runner's output into
            // the byte array.
            BufferedOutputStream BoS = new BufferedOutputStream(BaS);
            runner.setOut(BoS);
            runner.run();
            BoS.flush();
            conn.commit();
            return BaS.toString(encoding);
        } catch (Exception e) {
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            } else {
                throw new ProcessFailedException(e, e.getStackTrace()[0].getMethodName());
            }
        }
    }

    /**
     * Like runRollbackSql, but it configures the runner's error handling and checks the
     * sqldev.error property after the run. It does not commit.
     */
    public String runSqlReturnResult(String sql, Connection conn) throws ProcessFailedException {
        try {
            String encoding = ScriptRunnerContext.getOutputEncoding();
            StringReader rdr = new StringReader(sql);
            ScriptExecutor runner = new ScriptExecutor(rdr, conn);
            ScriptRunnerContext ctx = new ScriptRunnerContext();
            ctx.putProperty("script.runner.using.systemout", true);
            ctx.setSubstitutionOn(false);
            ctx.setScanOn(false);
            ctx.setSqlError(4);
            ctx.putProperty("script.runner.exit_int_whenever", 2);
            ctx.putProperty("script.runner.exit_int_whenever.wassqlcode", true);
            runner.setScriptRunnerContext(ctx);
            ByteArrayOutputStream BaS = new ByteArrayOutputStream();
            BufferedOutputStream BoS = new BufferedOutputStream(BaS);
            runner.setOut(BoS);
            runner.run();
            BoS.flush();
            // When the runner reports an error, the captured output becomes the message of a
            // DatabaseException. The catch below then wraps it in a ProcessFailedException.
            if ((Boolean) runner.getScriptRunnerContext().getProperty("sqldev.error")) {
                throw new DatabaseException(BaS.toString(encoding));
            } else
                return BaS.toString(encoding);
        } catch (Exception e) {
            if (e instanceof ProcessFailedException) {
                throw (ProcessFailedException) e;
            } else {
                throw new ProcessFailedException(e, e.getStackTrace()[0].getMethodName());
            }
        }
    }


    /**
     * Brings DATABASECHANGELOG_ACTIONS and its companion objects to the current layout, at most
     * once successfully per instance. Seven columns means the table is already current. Zero
     * columns means it must be created. Any other count means an older table is upgraded and its
     * author and filename data is repaired.
     */
    private void createUpdateLogTable() throws LiquibaseException {

        Sql[] sql = null;
        boolean create = false;
        String sqlToRun = null;
        try {
            if (!processLogTable) {
                return;
            }

            DBUtil dbUtil = DBUtil.getInstance(((JdbcConnection) this.getConnection()).getUnderlyingConnection());
            // Counts the table's columns in the connected user's own schema, so a table in another
            // schema is not seen.
            String cols = dbUtil.executeReturnOneCol("select count(*) from user_tab_columns where table_name='DATABASECHANGELOG_ACTIONS' ");

            // The SXML definition has seven columns, so a count of seven counts as current.
            if (cols != null && Integer.parseInt(cols) == 7) {
                processLogTable = false;
                return;
            } else {
                if (Integer.parseInt(cols) == 0) {
                    create = true;
                } else {
                    create = false;
                }
                // Under a LoggingExecutor the changes are written to the output script instead of
                // being run. Otherwise each is generated and run directly. In both cases the order
                // is table, merge, primary key, trigger, view, since each later object depends on
                // the table.
                if (ExecutorService.getInstance().getExecutor(this) instanceof LoggingExecutor) {
                    ExecutorService.getInstance().getExecutor(this).execute(CreateorUpdateLogTableChange);
                    if (!create) {
                        ExecutorService.getInstance().getExecutor(this).execute(UpdateLogDataChange);
                    }
                    ExecutorService.getInstance().getExecutor(this).execute(CreatePkChange);
                    ExecutorService.getInstance().getExecutor(this).execute(CreateorUpdateLogTableTriggerChange);
                    ExecutorService.getInstance().getExecutor(this).execute(CreateorUpdateLogViewChange);
                } else {
                    sql = SqlGeneratorFactory.getInstance().generateSql(CreateorUpdateLogTableChange, this);
                    sqlToRun = sql[0].toSql();
                    runSqlReturnResult(sqlToRun, ((JdbcConnection) this.getConnection()).getUnderlyingConnection());

                    if (!create) {
                        sql = SqlGeneratorFactory.getInstance().generateSql(UpdateLogDataChange, this);
                        sqlToRun = sql[0].toSql();
                        runSqlReturnResult(sqlToRun, ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
                    }
                    sql = SqlGeneratorFactory.getInstance().generateSql(CreatePkChange, this);
                    sqlToRun = sql[0].toSql();
                    runSqlReturnResult(sqlToRun, ((JdbcConnection) this.getConnection()).getUnderlyingConnection());

                    sql = SqlGeneratorFactory.getInstance().generateSql(CreateorUpdateLogTableTriggerChange, this);
                    sqlToRun = sql[0].toSql();
                    runSqlReturnResult(sqlToRun, ((JdbcConnection) this.getConnection()).getUnderlyingConnection());

                    sql = SqlGeneratorFactory.getInstance().generateSql(CreateorUpdateLogViewChange, this);
                    sqlToRun = sql[0].toSql();
                    runSqlReturnResult(sqlToRun, ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
                }
                // The flag is cleared only after every step succeeds, so a failure makes the next
                // call try again.
                processLogTable = false;
                return;
            }
        } catch (Exception e) {
            // A ProcessFailedException is unwrapped, so the LiquibaseException carries the
            // underlying cause.
            if (e instanceof ProcessFailedException) {
                throw new LiquibaseException(((ProcessFailedException) e).getOriginalException());
            } else {
                throw new LiquibaseException(e);
            }
        }
    }


    /**
     * Runs each statement and records it in the action log. The sxml argument is the prior
     * definition written into each log row and may be null. The log table is ensured first, so
     * logging and rollback deletes have a table to work on.
     */
    public void executeWithActionLogging(SqlStatement[] statements, List<SqlVisitor> sqlVisitors, String sxml) throws LiquibaseException {
        Sql[] sql = null;
        String sqlToRun = null;

        createUpdateLogTable();

        for (SqlStatement statement : statements) {
            // Statements marked skip-on-unsupported run only when the generator factory supports
            // them on this database. All others always run.
            if (!statement.skipOnUnsupported() || SqlGeneratorFactory.getInstance().supports(statement, this)) {
                LogService.getLog(this.getClass()).debug(LogType.LOG, "Executing Statement: " + statement);

                Executor currentExecutor = ExecutorService.getInstance().getExecutor(this);
                // The script-runner path is taken only for Oracle statements that request it, and
                // only under a real JDBC executor rather than a LoggingExecutor.
                if ((statement instanceof AbstractOracleStatement) && ((AbstractOracleStatement) statement).useScriptRunner() && currentExecutor instanceof JdbcExecutor) {

                    sql = SqlGeneratorFactory.getInstance().generateSql(statement, this);
                    if (sql == null) {
                        throw new LiquibaseException("Unable to Generate Sql");
                    }
                    sqlToRun = sql[0].toSql();
                    try {
                        String result = null;
                        // Rollback statements use runRollbackSql, which commits and does not raise
                        // on reported SQL errors. Others use runSqlReturnResult, which raises on
                        // them.
                        if (statement instanceof RollbackOracleSxmlStatement || (statement instanceof RollbackOraclePlSqlStatement)) {
                            result = runRollbackSql(sqlToRun, ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
                        } else {
                            result = runSqlReturnResult(sqlToRun, ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
                        }
                        if (statement instanceof AbstractOracleStatement) {
                            AbstractOracleStatement stmt = (AbstractOracleStatement) statement;
                            System.out.println("ScriptRunner Executed:" + stmt.getFile() + "::" + stmt.getId() + "::" + stmt.getAuthor());
                        } else {
                            System.out.println("ScriptRunner Executed:" + statement.toString());
                        }
                        if (m_out != null) {
                            m_out.write(sqlToRun.getBytes());
                            m_out.write(result.getBytes());
                            m_out.flush();
                        }
                        // After a successful run, a rollback deletes the newest log row, and any
                        // other statement is logged with the exact SQL just run. Failures here
                        // become DatabaseException and reach the outer handler.
                        try {
                            SqlStatement logstmt = null;
                            if (statement instanceof RollbackOracleSxmlStatement) {
                                RollbackOracleSxmlStatement rb = (RollbackOracleSxmlStatement) statement;
                                logstmt = this.getRollbackAction(rb.getId(), rb.getAuthor(), rb.getFile());
                                Sql[] sql2 = SqlGeneratorFactory.getInstance().generateSql(logstmt, this);
                                result = runRollbackSql(sql2[0].toSql(), ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
                            } else if (statement instanceof RollbackOraclePlSqlStatement) {
                                RollbackOraclePlSqlStatement rb = (RollbackOraclePlSqlStatement) statement;
                                logstmt = this.getRollbackAction(rb.getId(), rb.getAuthor(), rb.getFile());
                                Sql[] sql2 = SqlGeneratorFactory.getInstance().generateSql(logstmt, this);
                                result = runRollbackSql(sql2[0].toSql(), ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
                            } else {
                                // The cast holds because this path is entered only for
                                // AbstractOracleStatement.
                                AbstractOracleStatement st = (AbstractOracleStatement) statement;
                                logstmt = this.logAction(st.getId(), st.getAuthor(), st.getFile(), sqlToRun, sxml);
                                Sql[] sql2 = SqlGeneratorFactory.getInstance().generateSql(logstmt, this);
                                result = runSqlReturnResult(sql2[0].toSql(), ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
                            }
                        } catch (Exception e) {
                            if (e instanceof ProcessFailedException) {
                                Exception e1 = ((ProcessFailedException) e).getOriginalException();
                                throw new DatabaseException(e1);
                            } else {
                                throw new DatabaseException(e);
                            }
                        }


                    } catch (Exception e) {

                        // Without continue-on-error, the failure aborts the whole run, and a
                        // ProcessFailedException is unwrapped to its original exception. With it,
                        // the message is printed and the next statement runs.
                        if (!statement.continueOnError()) {
                            if (e instanceof ProcessFailedException) {
                                throw new DatabaseException(((ProcessFailedException) e).getOriginalException());

                            } else if (e instanceof DatabaseException) {
                                throw (DatabaseException) e;

                            } else {
                                throw new DatabaseException(e);
                            }
                        } else {
                            if (e instanceof ProcessFailedException) {
                                System.out.println("Error executing statement '" + statement.toString() + "', but continuing\n" + ((ProcessFailedException) e).getOriginalException().getMessage());
                            } else {
                                System.out.println("Error executing statement '" + statement.toString() + "', but continuing\n" + e.getMessage());
                            }
                        }
                    }
                    // This debug line is written even when an error was printed and skipped.
                    LogService.getLog(this.getClass()).debug(LogType.LOG, "Executed using Oracle script runner - " + sqlToRun);
                } else {
                    if ((statement instanceof AbstractOracleStatement) && currentExecutor instanceof LoggingExecutor) { // we want to log actions to the liquibase action log
                        try {
                            // Under a LoggingExecutor, the statement and its log insert or delete
                            // are both written out, so the generated script also keeps the action
                            // log in step.
                            AbstractOracleStatement stmt = (AbstractOracleStatement) statement;
                            currentExecutor.execute(statement, sqlVisitors);
                            if (statement instanceof RollbackOracleSxmlStatement) {
                                RollbackOracleSxmlStatement rb = (RollbackOracleSxmlStatement) statement;
                                SqlStatement logstmt = this.getRollbackAction(rb.getId(), rb.getAuthor(), rb.getFile());
                                currentExecutor.execute(logstmt, sqlVisitors);
                            } else if (statement instanceof RollbackOraclePlSqlStatement) {
                                RollbackOraclePlSqlStatement rb = (RollbackOraclePlSqlStatement) statement;
                                SqlStatement logstmt = this.getRollbackAction(rb.getId(), rb.getAuthor(), rb.getFile());
                                currentExecutor.execute(logstmt, sqlVisitors);
                            } else {
                                // SQL is regenerated here only to supply the text stored in the
                                // log row.
                                sql = SqlGeneratorFactory.getInstance().generateSql(statement, this);
                                if (sql == null) {
                                    throw new LiquibaseException("Unable to Generate Sql");
                                }
                                sqlToRun = sql[0].toSql();
                                SqlStatement logstmt = this.logAction(stmt.getId(), stmt.getAuthor(), stmt.getFile(), sqlToRun, sxml);
                                currentExecutor.execute(logstmt, sqlVisitors);
                            }
                            System.out.println("LoggingExecutor logged:" + stmt.getFile() + "::" + stmt.getId() + "::" + stmt.getAuthor());
                        } catch (DatabaseException e) {
                            if (!statement.continueOnError()) {
                                throw e;
                            } else {
                                System.out.println("Error executing statement '" + statement.toString() + "', but continuing\n" + e.getMessage());

                            }
                        }
                    } else {
                        try {
                            currentExecutor.execute(statement, sqlVisitors);
                            // The executed message is printed only when the statement actually
                            // ran, not when it was only written out.
                            if (!(currentExecutor instanceof LoggingExecutor))
                                System.out.println("Liquibase Executed:" + statement.toString());

                        } catch (DatabaseException e) {
                            if (!statement.continueOnError()) {
                                throw e;
                            } else {
                                // A continued failure is reported both to standard output, through
                                // the localized message, and to the Liquibase log.
                                System.out.println(MessageFormat.format(Messages.getString("LB_DB_ERROR"), e.getMessage()));
                                LogService.getLog(this.getClass()).severe(LogType.LOG, "Error executing statement '" + statement.toString() + "', but continuing", e);
                            }
                        }
                    }

                }
            }
        }
    }


}
