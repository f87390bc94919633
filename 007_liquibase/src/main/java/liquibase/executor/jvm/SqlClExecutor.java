package liquibase.executor.jvm;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.AbstractOracleStatement;
import liquibase.ext.ora.statement.CreateInternalSxmlStatement;
import liquibase.ext.ora.statement.DropCommentStatement;
import liquibase.ext.ora.statement.DropInternalSxmlStatement;
import liquibase.ext.ora.statement.LogOracleActionStatement;
import liquibase.ext.ora.statement.LogOracleSyncStatement;
import liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;
import liquibase.ext.ora.statement.RollbackOracleSxmlStatement;
import liquibase.ext.ora.statement.RunApexScriptStatement;
import liquibase.ext.ora.statement.RunInternalScriptStatement;
import liquibase.ext.ora.statement.RunOracleScriptStatement;
import liquibase.ext.ora.statement.RunOrdsScriptStatement;
import liquibase.sql.visitor.SqlVisitor;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;

/**
 * An {@link Executor} implementation for non-jpa databases.
 * 
 * @see ExecutorService
 */
public class SqlClExecutor extends JdbcExecutor {
	/**
	 * Only the exact value "YES" turns on rollback skipping; any other value or an unset variable
	 * gives "", which the code treats like "NO".
	 */
	final String	sqlcl_skip_rb	= "YES".equals(System.getenv("sqlcl_skip_rb")) ? "YES" : "";

	/**
	 * Executes the given SQL statement. The implementation should apply the
	 * provided {@link SqlVisitor} s, if necessary, before executing the
	 * statement.
	 */
	@Override
	public void execute(SqlStatement stmt, List<SqlVisitor> sqlVisitors) throws DatabaseException {
		List<Exception> errors = new ArrayList<Exception>();

		// Only Oracle statements are handled here; everything else goes to the standard JDBC
		// executor.
		if (stmt instanceof AbstractOracleStatement) {
			LbUtils.log("Executing with the 'SqlCl-jdbc' executor");
			String[] sqls = applyVisitors(stmt, sqlVisitors);
			// A null array means the visitors produced nothing, so the object is left unchanged
			// and nothing is rolled back.
			if (sqls == null) {
				LbUtils.report("No SQL to execute object not changed.");
				return;
			}
			for (String sSql : sqls) {
				if (sSql == null) {
					LbUtils.report("No SQL to execute object not changed.");
				} else {
					LbUtils.log(sSql);
					String sql = sSql.replaceAll("\\n\\s*\\n", "\n"); // collapse blank lines
                try
                {
					// Tracking, internal and rollback statements are run without reporting output;
					// only their failures matter.
					if (!(stmt instanceof LogOracleActionStatement) && !(stmt instanceof LogOracleSyncStatement) && !(stmt instanceof CreateInternalSxmlStatement) && !(stmt instanceof RunInternalScriptStatement) && !(stmt instanceof DropInternalSxmlStatement)
							&& !(stmt instanceof RollbackOraclePlSqlStatement) && !(stmt instanceof RollbackOracleSxmlStatement)) {
						if (stmt instanceof DropCommentStatement) {
							String result = QueryUtils.runSqlReturnResult(sql, ((JdbcConnection) database.getConnection()).getUnderlyingConnection(), false);
							// The drop reuses the shared result text, so "created" in the output
							// is rewritten to "dropped".
							LbUtils.report(result.replaceAll("created", "dropped"));
						} else {
							Path cwd = null;
							boolean scan = true;
							// Script statements may run from their own directory; APEX scripts are
							// run with scan turned off.
							if (stmt instanceof RunApexScriptStatement || stmt instanceof RunOrdsScriptStatement || stmt instanceof RunOracleScriptStatement) {
									if (stmt instanceof RunApexScriptStatement) {
										scan = false;
                                    }
								// remember the current directory, then change to the script's directory if it is relative to the changelog
								cwd = Paths.get(LbUtils.getContext().prependCD("")).toAbsolutePath();
								// For STRING and URL sources the directory comes from the
								// changelog file path (taken from the current directory, so a
								// changelog there has one), otherwise from the source path, which
								// the generator has made absolute.
								if ("true".equals(((AbstractOracleStatement) stmt).getRelativeToChangelogFile().toLowerCase())) {
									String path = null;
									if ("STRING".equals(((AbstractOracleStatement) stmt).getSourceType()) || "URL".equals(((AbstractOracleStatement) stmt).getSourceType())) {
												path = cwd.resolve(((AbstractOracleStatement) stmt).getFile()).getParent().toString();					
											} else{
												path = Paths.get(((AbstractOracleStatement) stmt).getSource()).getParent().toString();
									    }
	                                LbUtils.log("cd to " + path);
									LbFileUtils.setCWD(path, LbUtils.getContext());
								}
							}
							try {
								LbUtils.report(QueryUtils.runSqlReturnResult(sql, ((JdbcConnection) database.getConnection()).getUnderlyingConnection(), scan));
							} finally {
								// change back to the remembered directory, also when the script failed
								if (stmt instanceof RunApexScriptStatement || stmt instanceof RunOrdsScriptStatement || stmt instanceof RunOracleScriptStatement
										&& "true".equals(((AbstractOracleStatement) stmt).getRelativeToChangelogFile().toLowerCase())) {
										LbUtils.log("cd to " + cwd);
										LbFileUtils.setCWD(cwd.toString(), LbUtils.getContext());
									}
							}
						}

					} else { // don't report on any of the tracking statements.
								// only track errors.
						QueryUtils.runSqlReturnResult(sql, ((JdbcConnection) database.getConnection()).getUnderlyingConnection(), false);
					}
                }
                catch (Exception e)
                {
                    // Errors are collected instead of rethrown so every SQL in the array is tried
                    // before deciding on a rollback.
                    LbUtils.report(e); // print the error.  Then try to roll back that record.
                    if (stmt instanceof AbstractOracleStatement) {
                        LbUtils.addError(((AbstractOracleStatement) stmt).getFile(), LbUtils.exceptionToString(e));
                    }
                    errors.add(e);
                }
				}
			}
			// The rollback decision happens once, after all SQLs have run, and only if at least
			// one of them failed.
			if ((("NO".equals(sqlcl_skip_rb) || "".equals(sqlcl_skip_rb)) && errors.size() > 0)) {
				AbstractOracleStatement rec;
				if (stmt instanceof RunOracleScriptStatement || stmt instanceof RunApexScriptStatement || stmt instanceof RunOrdsScriptStatement) {
					// script statements cannot be undone - errors have to be examined by hand
					// and the script run again, therefore no rollback is performed.
					LbUtils.report("Unable to rollback Scripts automatically, taking no action.");
					throw new DatabaseException("Unable to rollback Scripts automatically, taking no action.");
				} else if (stmt instanceof LogOracleActionStatement || stmt instanceof LogOracleSyncStatement || stmt instanceof CreateInternalSxmlStatement || stmt instanceof RunInternalScriptStatement
						|| stmt instanceof DropInternalSxmlStatement) {
					LbUtils.log("Error occured running internal sql.");
					LbUtils.log(((AbstractOracleStatement) stmt).getSource());
					throw new DatabaseException("Error occured running internal sql.");
				}
						else if (stmt instanceof RollbackOracleSxmlStatement || stmt instanceof RollbackOraclePlSqlStatement) {
							// do nothing for a failing rollback statement.
						}
				else{
					// Rollback restores the object source saved in the action log under this
					// changeset's id, author and file, then re-runs it as a rollback statement.
					LbUtils.report("Rolling back changeset.\n", true);
					rec = (AbstractOracleStatement) stmt;
					
					
					ActionLogTableManager tm = new ActionLogTableManager(database);
					
						String origObject;
                    try
                    {
						origObject = tm.getActionFromActionLog(rec.getId(), rec.getAuthor(), rec.getFile());
						rec.setSource(origObject); // set the object back to what
													// it was
                    }
                    catch (Exception e)
                    {
						if (stmt instanceof AbstractOracleStatement) {
							LbUtils.addError(((AbstractOracleStatement) stmt).getFile(), LbUtils.exceptionToString(e));
						}
						errors.add(e);
						throw new DatabaseException("Rollback failed");
					}
					if (stmt instanceof AbstractCommonPlSqlStatement) {
						// A visitor list of null is passed; the rollback statement then fails only
						// into the "do nothing" branch, so there is no recursive rollback.
						execute(new RollbackOraclePlSqlStatement(rec), null);
					} else {
						execute(new RollbackOracleSxmlStatement(rec), null);
					}
						LbUtils.report("Rollback completed successfully.\n", true);
						// The first error is rethrown so the caller sees the original failure, not
						// the rollback outcome.
						if (errors.get(0) instanceof DatabaseException) {
							throw (DatabaseException)errors.get(0);
						} else {
							throw new DatabaseException(errors.get(0));
						}
					}
			} else if (("YES".equals(sqlcl_skip_rb) && errors.size() > 0)) {
				LbUtils.report("Rollback skipped because of env variable");
				throw new DatabaseException("Rollback skipped");
			}
		} else {
			super.execute(stmt, sqlVisitors);
		}

	}

	/**
	 * Returns a name for this implementation. Also used as the rdbms parameter
	 * in the executor config.
	 */
	@Override
	public String getName() {

		// The "jdbc" name together with the very high priority makes this executor win over the
		// default JDBC executor.
		return "jdbc";
	}

	@Override
	public int getPriority() {

		return 99999999;
	}

}
