package liquibase.changelog.visitor;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
import liquibase.exception.PreconditionErrorException;
import liquibase.exception.PreconditionFailedException;
import liquibase.ext.ora.change.AbstractOracleChange;
import liquibase.ext.ora.change.CreateInternalSxmlChange;
import liquibase.ext.ora.change.DropInternalSxmlChange;
import liquibase.ext.ora.change.LogOracleActionChange;
import liquibase.ext.ora.change.LogOracleSyncChange;
import liquibase.ext.ora.change.RunInternalScriptChange;
import liquibase.precondition.core.PreconditionContainer;
import liquibase.sql.Sql;
import liquibase.sql.visitor.ReplaceSqlVisitor;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.util.LbUtils;

/**
 * Writes one row per Oracle change to the changelog table's _ACTIONS companion table and updates
 * its status as the changeset moves through run, rollback and failure events.
 */
public class OracleActionChangeListener extends AbstractChangeExecListener  implements ChangeExecListener, ChangeLogSyncListener {

    /* (non-Javadoc)
     * @see liquibase.changelog.visitor.AbstractChangeExecListener#markedRan(liquibase.changelog.ChangeSet, liquibase.changelog.DatabaseChangeLog, liquibase.database.Database)
     */
    @Override
    public void markedRan(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog,Database database) {
        // A changeset marked as ran never passed through willRun, so the action row is created
        // here first and then set to RAN.
        for (Change change : changeSet.getChanges()) {
            if (change instanceof AbstractOracleChange) {
                try {
                    Change logChange = getCreateLogStmt(change, database);
                    if (logChange != null) { // can be null if change is not core change and log/shouldLog is false
                        database.executeStatements(logChange, databaseChangeLog, changeSet.getSqlVisitors());
                    }
                    // Update action record to say the changeset ran.
                    logChange = getUpdateLogStmt(change, database, "RAN");
                    if (logChange != null) { // can be null if change is not core change and log/shouldLog is false
                        database.executeStatements(logChange, databaseChangeLog, changeSet.getSqlVisitors());
                        // The commit keeps the log row even if later work in the same transaction
                        // is rolled back.
                        database.commit();  // make sure it gets logged independent of exceptions
                    }
                } catch (LiquibaseException e) {
                    // Logging failures are swallowed so they never stop the changeset itself.
                    LbUtils.log(e);
                    // don't fail on the logging if it fails - just log it.
                    // failing to log is not a reason to stop applying a changeset
                }
            }
        }

    }

    @Override
    public void preconditionErrored(PreconditionErrorException error,
            PreconditionContainer.ErrorOption onError) {
        // no action required
    }

    @Override
    public void preconditionFailed(PreconditionFailedException error,
            PreconditionContainer.FailOption onFail) {
        // no action required
    }

    @Override
    public void ran(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, ChangeSet.ExecType execType) {
        for (Change change : changeSet.getChanges()) {
            // Only the newest row for this change id is updated, so willRun must have inserted it
            // first.
            if (change instanceof AbstractOracleChange && shouldLog(change)) {
                try {
                    Change logChange = getUpdateLogStmt(change, database, "RAN");
                    if (logChange != null)  { // can be null if change is not core change and log/shouldLog is false
                        database.executeStatements(logChange, databaseChangeLog, changeSet.getSqlVisitors());
                    }
                } catch (LiquibaseException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void rollbackFailed(ChangeSet changeSet,
            DatabaseChangeLog databaseChangeLog, Database database, Exception e) {
        for (Change change : changeSet.getChanges()) {
            if (change instanceof AbstractOracleChange && shouldLog(change)) {
                try {
                    Change logChange = getUpdateLogStmt(change, database, "rollbackFailed");
                    if (logChange != null) { // can be null if change is not core change and log/shouldLog is false
                        database.executeStatements(logChange, databaseChangeLog, changeSet.getSqlVisitors());
                    }
                } catch (LiquibaseException e1) {
                    e1.printStackTrace();
                }
            }

        }     }

    @Override
    public void rolledBack(ChangeSet changeSet,
            DatabaseChangeLog databaseChangeLog, Database database) {
        for (Change change : changeSet.getChanges()) {
            if (change instanceof AbstractOracleChange && shouldLog(change)) {
                try {
                    // Rollback deletes the newest action row for the id rather than marking it, so
                    // no record of the run is left.
                    Change logChange = getDropLogStmt(change, database, "rolledBack");
                    if (logChange != null) {
                        database.executeStatements(logChange, databaseChangeLog, changeSet.getSqlVisitors());
                    }
                } catch (LiquibaseException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void runFailed(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog,
            Database database, Exception e) {
        for (Change change : changeSet.getChanges()) {
            if (change instanceof AbstractOracleChange && shouldLog(change)) {
                try {
                    Change logChange = getUpdateLogStmt(change, database, "runFailed");
                    if (logChange != null) { // can be null if change is not core change and log/shouldLog is false
                        database.executeStatements(logChange, databaseChangeLog, changeSet.getSqlVisitors());
                    }
                } catch (LiquibaseException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    @Override
    public void willRollback(ChangeSet changeSet,
            DatabaseChangeLog databaseChangeLog, Database database) {
        for (Change change : changeSet.getChanges()) {
            if (change instanceof AbstractOracleChange && shouldLog(change)){
                try {
                    // The status text is stored verbatim in the status column, so readers of that
                    // table must match this exact string.
                    Change logChange = getUpdateLogStmt (change, database, "willRollback");
                    if (logChange != null) {
                        database.executeStatements(logChange,databaseChangeLog,changeSet.getSqlVisitors());
                    }
                } catch (LiquibaseException e) {
                    e.printStackTrace();
                }
            }

        }


    }

    @Override
    public void willRun(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog,
            Database database, ChangeSet.RunStatus runStatus) {
        // A fresh visitor is built on each call, so a changeset visited twice gets a second copy
        // added to its visitor list.
        ReplaceSqlVisitor repVisitor = new ReplaceSqlVisitor();
        repVisitor.setReplace("CREATE OR REPLACE");
        repVisitor.setWith("CREATE");
        for (Change change : changeSet.getChanges()) {
            if (change instanceof AbstractOracleChange) {
                // When replaceIfExists is false, "CREATE OR REPLACE" is rewritten to plain
                // "CREATE", so an existing object makes the statement fail instead of being
                // overwritten.
                if (!((AbstractOracleChange) change).getReplaceIfExists()) {
                    changeSet.getSqlVisitors().add(repVisitor);
                }
                if (shouldLog(change)) {
                    try {
                        Change logChange = getCreateLogStmt (change, database);
                        if (logChange != null) {
                            database.executeStatements(logChange,databaseChangeLog,changeSet.getSqlVisitors());
                            // This commits on the raw connection so the create row survives a
                            // failing change.
                            database.getConnection().commit(); // make sure it gets logged independent of exceptions
                        }
                    } catch (LiquibaseException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    private Change getCreateLogStmt(Change change, Database database) {
        // the action log is kept on Oracle's database only (ActionLogTableManager.createUpdateLogTable)
        if (change instanceof AbstractOracleChange && shouldLog(change) && database instanceof OracleDatabase) {
            // Build a LogOracleActionChange that records the first generated SQL statement of the change.
            String actionLogging = "";
            try {
                ActionLogTableManager tm = new ActionLogTableManager(database);
                SqlStatement[] statements= change.generateStatements(database);
                // Only the first generated statement and its first SQL string are logged; an empty
                // array here throws rather than returning null.
                SqlStatement statement = statements[0]; // only the first statement is logged
                Sql[] sqls = SqlGeneratorFactory.getInstance().generateSql(statement, database);
                // create the insert statement for the action log
                actionLogging =  tm.getActionLogSql(statement, sqls[0].toSql());
                LogOracleActionChange log = new LogOracleActionChange();
                log.setSource(actionLogging);
                log.setSourceType("STRING");
                return log; // The new Change
            }
             catch (DatabaseException e) {
                 // SQL generation for the action log failed; log it and skip logging this change.
                 LbUtils.log("ACTION LOGGING Generation FAILED");
                 LbUtils.log(e);
                return null;
            }

        }
        return null;

    }

    private Change getDropLogStmt(Change change, Database database,String status) {
        // The schema comes from the current scope's database, not the database argument, so the
        // two must point at the same schema.
        String schema = Scope.getCurrentScope().getDatabase().getDefaultSchemaName();
        if (change instanceof AbstractOracleChange && shouldLog(change) && database instanceof OracleDatabase) {
            AbstractOracleChange oraChange = null;
            oraChange = (AbstractOracleChange)change;
            // The newest row is picked by max(sequence) for the id, so with repeated runs only the
            // latest row is touched.
            String sql = "delete from %USER_NAME%.%DATABASECHANGELOG%_ACTIONS where id = '"+
                    quote(oraChange.getId()) + "' and sequence = "+
                    "(select max(sequence) from %USER_NAME%.%DATABASECHANGELOG%_ACTIONS where id = '"+
                    quote(oraChange.getId()) + "')";
            // replace takes the names literally, so a table or schema name may hold "$" or "\".
            sql = sql.replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
            sql = sql.replace("%USER_NAME%", schema);
            LogOracleActionChange log = new LogOracleActionChange();
            log.setSource(sql);
            log.setSourceType("STRING");
            return log;
        }
        return null;
    }

    private Change getUpdateLogStmt(Change change, Database database,String status) {
        // Same max(sequence) targeting as the delete; the status is concatenated unescaped, so
        // callers pass only fixed literals.
        String schema = Scope.getCurrentScope().getDatabase().getDefaultSchemaName();
        if (change instanceof AbstractOracleChange && shouldLog(change) && database instanceof OracleDatabase) {
            AbstractOracleChange oraChange = null;
            oraChange = (AbstractOracleChange)change;
            String sql = "update %USER_NAME%.%DATABASECHANGELOG%_ACTIONS set status = '"+ status
                    + "' where id = '"+
                               quote(oraChange.getId()) + "' and sequence = "+
                               "(select max(sequence) from %USER_NAME%.%DATABASECHANGELOG%_ACTIONS where id = '"+
                               quote(oraChange.getId()) + "')";
            sql = sql.replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
            sql = sql.replace("%USER_NAME%", schema);
            LogOracleActionChange log = new LogOracleActionChange();
            log.setSource(sql);
            log.setSourceType("STRING");
            return log;
        }
        return null;
   }

    // escapes single quotes for use inside a SQL string literal
    private static String quote(String value) {
        // String.valueOf turns null into the text "null" instead of throwing.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * returns true if the change should be written to the action log.
     */
    private boolean shouldLog(Change change) {
        // These internal and logging changes are excluded so that logging never logs itself or its
        // helper changes.
        if (change instanceof CreateInternalSxmlChange ||
                change instanceof RunInternalScriptChange ||
                change instanceof DropInternalSxmlChange ||
                change instanceof LogOracleSyncChange ||
                change instanceof LogOracleActionChange) {
            return false;
        } else
            return true;
    }



}
