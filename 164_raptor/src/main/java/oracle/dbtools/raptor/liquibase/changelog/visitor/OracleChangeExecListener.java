/*
 * Records the progress of Oracle-specific Liquibase changes in the changelog's _ACTIONS table by
 * hooking the change execution callbacks. Before an AbstractOracleChange runs, willRun executes an
 * action-log statement built from the change's first generated SQL. Afterwards ran, willRollback,
 * rolledBack, runFailed and rollbackFailed set a status word (RAN, WILL_RB, ROLLED_BACK, FAILED,
 * RB_FAILED) on the latest row for that change set. Every statement goes through doUpdate on the
 * current Scope's jdbc executor, and a database failure is logged and rethrown unchecked with its
 * root cause. The two failure callbacks also commit the active command's connection; the internal
 * change types listed in shouldLog are never written.
 */
package oracle.dbtools.raptor.liquibase.changelog.visitor;

import java.util.logging.Level;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.visitor.ChangeExecListener;
import liquibase.changelog.visitor.ChangeLogSyncListener;
import liquibase.changelog.visitor.DefaultChangeExecListener;
import liquibase.database.Database;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.CreateInternalSxmlChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.DropInternalSxmlChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.LogOracleActionChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.LogOracleSyncChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.RunInternalScriptChange;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.LogOracleActionStatement;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.util.Logger;

public class OracleChangeExecListener extends DefaultChangeExecListener implements ChangeLogSyncListener {


	// No delegate listeners are registered.
	public OracleChangeExecListener() {
		super(new ChangeExecListener[0]);
	}

	@Override
	public void willRollback(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) {
		// In every override the default listener's handling runs first, before any actions-table
		// write.
		super.willRollback(changeSet, databaseChangeLog, database);
		// Rollback callbacks get only the change set, so each Oracle change inside it is updated
		// in turn; changes of other types are skipped.
		for (Change change : changeSet.getChanges()) {
			if (change instanceof AbstractOracleChange) {
				try {
					// WILL_RB is written before the rollback executes, and getUpdateChange only
					// touches the row with the highest sequence for the change set id.
					doUpdate(getUpdateChange(change, database, "WILL_RB"), database);
				} catch (DatabaseException e) {
					LbUtils.log(OracleChangeExecListener.class, LbUtils.getRoot(e));
					// The root cause, not the wrapping DatabaseException, is logged and rethrown
					// as a RuntimeException to the caller of this listener.
					throw new RuntimeException(LbUtils.getRoot(e));
				}
			}
		}
	}
	@Override
	public void rolledBack(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) {
		super.rolledBack(changeSet, databaseChangeLog, database);
		for (Change change : changeSet.getChanges()) {
			if (change instanceof AbstractOracleChange) {
				try {
					doUpdate(getUpdateChange(change, database, "ROLLED_BACK"), database);
				} catch (DatabaseException e) {
					LbUtils.log(OracleChangeExecListener.class, LbUtils.getRoot(e));
					throw new RuntimeException(LbUtils.getRoot(e));
				}
			}
		}
	}

	@Override
	public void willRun(Change change, ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {
		super.willRun(change, changeSet, changeLog, database);
		// This per-change callback sees a single change, so only that change's action-log
		// statement is executed, before the change itself runs.
		if (change instanceof AbstractOracleChange) {
			try {
				doUpdate(getCreateChange(change, database), database);
			} catch (DatabaseException e) {
				LbUtils.log(OracleChangeExecListener.class, LbUtils.getRoot(e));
				throw new RuntimeException(LbUtils.getRoot(e));
			}
		}
	}
	@Override
	public void ran(Change change, ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {
		super.ran(change, changeSet, changeLog, database);
		if (change instanceof AbstractOracleChange) {
			try {
				// The update targets the highest sequence for the change set id, so RAN lands on
				// the newest row for that id.
				doUpdate(getUpdateChange(change, database, "RAN"), database);
			} catch (DatabaseException e) {
				LbUtils.log(OracleChangeExecListener.class, LbUtils.getRoot(e));
				throw new RuntimeException(LbUtils.getRoot(e));
			}
		}

	}
	@Override
	public void runFailed(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database,
			Exception exception) {
		super.runFailed(changeSet, databaseChangeLog, database, exception);
		for (Change change : changeSet.getChanges()) {
			if (change instanceof AbstractOracleChange) {
				try {
					// Once a row holds FAILED, later updates skip it because of the status !=
					// 'FAILED' condition.
					doUpdate(getUpdateChange(change, database, "FAILED"), database);
				} catch (DatabaseException e) {
					LbUtils.log(OracleChangeExecListener.class, LbUtils.getRoot(e));
					throw new RuntimeException(LbUtils.getRoot(e));
				}
			}
		}
		// The commit uses the active command's connection from LbUtils rather than the database
		// argument; a failure here is rethrown without extracting the root cause.
		try {
			LbUtils.getCommand().getDb().commit();
		} catch (Exception e) {
			LbUtils.log(OracleChangeExecListener.class, e);
			throw new RuntimeException(e);
		}

	}
	@Override
	public void rollbackFailed(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, Exception e) {
		super.rollbackFailed(changeSet, databaseChangeLog, database, e);
		for (Change change : changeSet.getChanges()) {
			if (change instanceof AbstractOracleChange) {
				try {
					// RB_FAILED follows the same rules as FAILED above, and a row already marked
					// FAILED keeps that status.
					doUpdate(getUpdateChange(change, database, "RB_FAILED"), database);
				} catch (DatabaseException e1) {
					LbUtils.log(OracleChangeExecListener.class, LbUtils.getRoot(e1));
					throw new RuntimeException(LbUtils.getRoot(e1));
				}
			}
		}
		try {
			LbUtils.getCommand().getDb().commit();
		} catch (Exception e1) {
			LbUtils.log(OracleChangeExecListener.class, e1);
			throw new RuntimeException(e1);
		}

	}

	@Override
	public void markedRan(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) {
		super.markedRan(changeSet, databaseChangeLog, database);

	}

	/**
	 * Only the first statement generated by the change, and the first SQL rendered from it, go to
	 * ActionLogTableManager. Its result becomes the source text of a LogOracleActionStatement of
	 * type STRING. Non-Oracle changes and the types in shouldLog yield null.
	 */
	private SqlStatement getCreateChange(Change change, Database database)
			throws DatabaseException {
		if (change instanceof AbstractOracleChange && !shouldLog(change)) {
			LogOracleActionStatement log;
			ActionLogTableManager tm = null;
			tm = new ActionLogTableManager(database);
			SqlStatement statement = change.generateStatements(database)[0];
			String sql = SqlGeneratorFactory.getInstance().generateSql(statement, database)[0].toSql();
			String actionLogging = tm.getActionLogSql(statement, sql);

			log = new LogOracleActionStatement();
			log.setSource(actionLogging);
			log.setSourceType("STRING");
			return log;
		} else {
			return null;
		}
	}


	/**
	 * Looks up the jdbc executor registered for this database in the current Liquibase Scope. A
	 * LiquibaseException is logged at SEVERE and rethrown unchanged.
	 */
	private void doUpdate(SqlStatement statement, Database database) throws DatabaseException {
		try {
			Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class)
					.getExecutor("jdbc", database);
			
			exec.execute(statement);
		} catch (LiquibaseException e) {
			Logger.log(OracleChangeExecListener.class, Level.SEVERE,
					"Unable to modify databasechangelog_actions table ", e);
			throw e;
		}
	}

	/**
	 * Builds an UPDATE that sets the status on the change set's highest-sequence row. If the id
	 * has no rows, or its latest row is already FAILED, nothing is updated.
	 */
	private SqlStatement getUpdateChange(Change change, Database database, String status) {
		if (change instanceof AbstractOracleChange && !shouldLog(change)) {
			// quotes in the changeset id are doubled for the SQL literal
			String id = String.valueOf(change.getChangeSet().getId()).replace("'", "''");
			// A null schema becomes an empty prefix, so the text starts with
			// '.%DATABASECHANGELOG%' and depends on the replacement below.
			String schema = LbUtils.getLiquibaseSchema(database) == null ? "" : LbUtils.getLiquibaseSchema(database);
			String sql = "update " + schema + ".%DATABASECHANGELOG%_ACTIONS set status = '" + status + "' where id = '"
					+ id + "' and status != 'FAILED'  and sequence = (select max(sequence) from " + schema + ".%DATABASECHANGELOG%_ACTIONS where id = '"
					+ id + "')";
			if (null != LbUtils.getLiquibaseSchema(database) && !LbUtils.getLiquibaseSchema(database).isEmpty()) {
				// Example: schema LB with changelog table DATABASECHANGELOG gives 'update
				// LB.DATABASECHANGELOG_ACTIONS set status = ...'.
				sql = sql.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
			} else {
				// replaceAll takes a regex, so the leading '.' matches any one character. With an
				// empty or null schema that character is the dot itself, giving 'update
				// DATABASECHANGELOG_ACTIONS ...'.
				sql = sql.replaceAll(".%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName()); // no liquibase schema, so the leading dot is dropped too
			}
			LogOracleActionStatement log = new LogOracleActionStatement();
			log.setSource(sql);
			log.setSourceType("STRING");
			return log;
		} else {
			return null;
		}
	}

	// true for the internal changes that are not tracked in the actions table
	private boolean shouldLog(Change change) {
		// Any of these five types makes both statement builders return null.
		return change instanceof CreateInternalSxmlChange
				|| change instanceof RunInternalScriptChange
				|| change instanceof DropInternalSxmlChange
				|| change instanceof LogOracleSyncChange || change instanceof LogOracleActionChange;
	}
}
