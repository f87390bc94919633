/*
 * Routes Liquibase statements and changes between the stock JDBC executor and a SQLcl path:
 * anything that is not an Oracle extension statement, and raw SQL unless the engine parameter is
 * SQLCL, goes to the parent class, while the rest is turned into SQL strings through the visitors
 * and run one string at a time through QueryUtils on the underlying JDBC connection. A failed
 * string is recorded and reported, may trigger a rollback driven by the action log, rolls back the
 * database and notifies the listener, and then either continues or throws depending on failOnError
 * or continueOnError. runStmt switches the working directory for scripts that are relative to the
 * changelog and puts it back afterwards. The output stream in the context is flushed after each
 * step.
 */
package oracle.dbtools.raptor.liquibase.executor.jvm;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
import liquibase.executor.jvm.JdbcExecutor;
import liquibase.sql.visitor.SqlVisitor;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.RawSqlStatement;

import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.changelog.visitor.OracleChangeExecListener;
import oracle.dbtools.raptor.liquibase.exception.InternalSqlException;
import oracle.dbtools.raptor.liquibase.exception.RollbackSqlException;
import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateInternalSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropInternalSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.LogOracleActionStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.LogOracleSyncStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOracleSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunApexScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunInternalScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOracleScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOrdsScriptStatement;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;
import oracle.dbtools.util.Logger;

/**
 * SQLCL executor class allows us to execute Oracle extended SQLCL functionality
 * like scripts, falling back to the core JDBC executor for everything else.
 */
public class SqlClExecutor extends JdbcExecutor {
	
	/**
	 * Key of the JVM system property for the working directory; runStmt overwrites it for
	 * changelog-relative scripts and restores it on both success and failure.
	 */
	public static final String USER_DIR = "user.dir";
	
	/**
	 * One listener shared by every statement this executor runs; only its runFailed is called,
	 * from the failure path of the two-argument statement overload.
	 */
	OracleChangeExecListener listener = new OracleChangeExecListener();

	public SqlClExecutor() {
		super();
	}

	/**
	 * Returns the executor's name.
	 */
	public String getName() {
		// Shares the stock JDBC executor's name, so together with the raised priority below it is
		// picked in place of that executor when one is looked up by this name.
		return "jdbc";
	}

	/**
	 * Returns the prioritization of specializations of Executor: the parent's priority + 5.
	 */
	public int getPriority() {
		return super.getPriority() + 5;
	}

	/**
	 * Executes the specified SQL SqlStatement using the JDBC API.
	 * Non Oracle SqlStatements go back to the vanilla path.
	 * 
	 * @see liquibase.executor.AbstractExecutor#execute(liquibase.statement.SqlStatement)
	 */
	public void execute(SqlStatement sql) throws DatabaseException {
		// Non-Oracle statements go straight to the parent's two-argument method, so raw SQL
		// arriving here gets no user-schema substitution, unlike raw SQL routed through the
		// overload below.
		if (!(sql instanceof AbstractOracleStatement)) {
			super.execute(sql, new ArrayList<SqlVisitor>());
			return;
		}

		this.execute(sql, new ArrayList<SqlVisitor>());
	}

	/**
	 * Executes the specified SQL SqlStatement using the JDBC API.
	 * Both LB extended and Core
	 * 
	 * @see liquibase.executor.AbstractExecutor#execute(liquibase.statement.SqlStatement)
	 */
	public void execute(SqlStatement stmt, List<SqlVisitor> sqlVisitors) throws DatabaseException {
		// using hint for skip_rollback
		String SQLCL_SKIP_RB;
		// Only a SKIP_ROLLBACK value of exactly "ON" gives "YES"; any other value, or an
		// IOException while reading it, gives "NO", which makes the failure path attempt
		// rollbackChange.
		try {
			SQLCL_SKIP_RB = "ON".equals(LbUtils.getParameter("SKIP_ROLLBACK")) ? "YES" : "NO";
		} catch (IOException Ignored) {
			SQLCL_SKIP_RB = "NO";
		}
		
		boolean useSqlcl = false;
		try {
			// The engine is compared without regard to case; if it is missing or cannot be read,
			// useSqlcl stays false.
			useSqlcl = LbUtils.getParameter("engine")!=null && LbUtils.getParameter("engine").equalsIgnoreCase("SQLCL"); 
		}catch (IOException e) {
			// swallow set use sqlcl default to false
		}
		boolean isRaw = stmt instanceof RawSqlStatement;
		boolean isOrcl = stmt instanceof AbstractOracleStatement;
		// Sends two cases to the parent: a statement that is neither raw nor Oracle, and raw SQL
		// whose engine is not SQLCL. For example, a RawSqlStatement with engine "sqlcl" continues
		// below, while the same statement with no engine set goes to the parent.
		if (!isOrcl && !isRaw || (isRaw && !useSqlcl)) {
			if (isRaw) {
				String sql = ((RawSqlStatement) stmt).getSql();
				// The connection user's name is substituted into the text, and the result is
				// wrapped in a new RawSqlStatement before it is handed to the parent.
				sql = LbUtils.replaceUserSchema(sql, LbUtils.getLbConnection().getConnectionUserName());
				super.execute(new RawSqlStatement(sql), sqlVisitors);
			} else {
				super.execute(stmt, sqlVisitors);
			}
			
			// flush stream
			flushBuffer();
			return;
		}

		String result = null;

		Logger.info(SqlClExecutor.class, "Executing with the 'SqlCl-jdbc' executor");
		
		// The parent's applyVisitors gives one SQL string per generated statement after the
		// visitors run; a null array is reported as nothing to do.
		String sqls[] = applyVisitors(stmt, sqlVisitors);
        
		// each statement is run separately so errors can be handled per statement
	    if (null != sqls) {
	        for (String sSql : sqls) {
	            // Null or empty entries are reported to the user as nothing to execute rather than
	            // being skipped silently.
	            if (null != sSql && !sSql.isEmpty() ) {
	            	Logger.info(SqlClExecutor.class, "Executing sql \n" + sSql);
	            	// if this fails we blow
	                try {	            				            	
	                	if (stmt instanceof RawSqlStatement) {
	                		// Raw SQL gets the same user-schema substitution here that the
	                		// parent-delegation branch applies.
	                		sSql = LbUtils.replaceUserSchema(sSql, LbUtils.getLbConnection().getConnectionUserName());
	                	}
	                	
	                    // Substitution scanning is forced on for APEX scripts; for every other
	                    // statement it follows the context's scan setting.
	                    boolean scan = (stmt instanceof RunApexScriptStatement) || (LbUtils.getContext().getScanOn());
	                    result = runStmt(sSql, scan,stmt);
	                    // Output from action-log, sync-log and internal SXML or script statements
	                    // is not reported; only results of user-facing changes reach the report.
	                    if (!(stmt instanceof LogOracleActionStatement) &&
	                    	!(stmt instanceof LogOracleSyncStatement) &&
	                    	!(stmt instanceof CreateInternalSxmlStatement) &&
	                    	!(stmt instanceof RunInternalScriptStatement) &&
	                    	!(stmt instanceof DropInternalSxmlStatement)) {
	                    	
	                    	LbUtils.report(result);
	                    }
	                    // flush stream
	        			flushBuffer();
	                } catch (LiquibaseException e) {
	                	// The error is filed under "FormattedSql" for raw SQL and under the Oracle
	                	// statement's file otherwise. When that file is null, the class name of
	                	// the root cause is used instead.
	                	String fileName = null;
	                	// Need to decide which filename - only for oracle
	                	if (stmt instanceof RawSqlStatement) {
	                		fileName = "FormattedSql";
	                	} else {
	                		fileName = ((AbstractOracleStatement) stmt).getFile();
	                	}
	                	String message = e.getLocalizedMessage();
	                	LbUtils.addError(Objects.requireNonNullElse(fileName, LbUtils.getRoot(e).getClass().toString()), LbUtils.getRoot(e));
	                	// rollbackChange is attempted only for Oracle statements when
	                	// skip-rollback is "NO". Anything it throws, including its deliberate
	                	// DatabaseException for scripts and internal statements, is swallowed so
	                	// the fail-or-continue decision below still runs.
	                	if ("NO".equals(SQLCL_SKIP_RB) && !(stmt instanceof RawSqlStatement)) {
	                		try {
	        	                	LbUtils.report(Messages.format("MIGRATION_FAILED", message));
	        	                	rollbackChange((AbstractOracleStatement) stmt);
	                		} catch (Exception Ignored) {
	                			// a failed rollback is ignored
	                		}
	                    } else if (stmt instanceof RawSqlStatement) {
	                		LbUtils.report(Messages.format("MIGRATION_FAILED", message));
	                		LbUtils.report("\nNo Rollback for formatted sql change type\n");
	                	} else {
	                		LbUtils.report(Messages.format("MIGRATION_FAILED", message));
	                        LbUtils.report("\nSkipping rollback due to setting SQLCL_SKIP_RB.\n"); 
	                	}
 	                	// Try to rollback
	                	database.rollback();
	                	// Only Oracle statements have a change and changeset, so only they notify
	                	// the listener and commit; raw SQL skips straight to the continueOnError
	                	// check.
	                	AbstractOracleStatement aoStmt = null;
	                	if (stmt instanceof AbstractOracleStatement) {
		                	aoStmt = (AbstractOracleStatement) stmt;
		                	listener.runFailed(aoStmt.getChange().getChangeSet(), aoStmt.getChange().getChangeSet()
				                        .getChangeLog(), LbUtils.getCommand().getDb(), e);
		                	// and fully commit
		                	LbUtils.getCommand().getDb().commit();
	                	}
	                	
	                	// Decide whether to stop, based on failonerror or continueonerror
	                	AbstractOracleChange change = null;
	                	// For Oracle statements the changeset's failOnError decides: TRUE throws,
	                	// FALSE reports and continues, and a null flag, change or changeset also
	                	// throws. Because the DatabaseException is thrown inside the catch block,
	                	// the flush at the end of that block is skipped.
	                	if (aoStmt != null) {
		                	change = (AbstractOracleChange)aoStmt.getChange();
		                	if (change != null && change.getChangeSet() != null && 
		                			change.getChangeSet().getFailOnError() !=null && 
		                			Boolean.TRUE.equals(change.getChangeSet().getFailOnError()) ) {
		                		throw new DatabaseException("Error occurred and failonerror set to true, stopping execution.", e);
		                	} else
		                		if (change != null && change.getChangeSet() != null && 
		                			change.getChangeSet().getFailOnError() !=null && 
		                    			Boolean.TRUE.equals(!change.getChangeSet().getFailOnError()) ) {
		                			LbUtils.report("failonerror set to false, continuing execution");
		                		} else
	                			throw new DatabaseException("Can not determine failonerror state, unable to continue.", e);
	                	} else {
	                		// If continue on error is false throw exception
		                    if (!stmt.continueOnError()) {
		                    	throw new DatabaseException("Error occurred and continueonerror set to false, stopping execution.", e);
		                    } else {
		                    	LbUtils.report("continueonerror set to true, continuing execution");
			                }
	                	}
	                	
	                	// flush stream
	        			flushBuffer();
	                } catch (InternalSqlException sqlEx2) {
	                	// Report on the internal sql error
	                	// flush the stream
	                	flushBuffer();
	                	// Internal and rollback SQL failures bypass the rollback and
	                	// fail-or-continue logic; they always stop with a DatabaseException that
	                	// carries only the root cause's message.
	                	throw new DatabaseException(LbUtils.getRoot(sqlEx2).getLocalizedMessage());
	                	
	                } catch (RollbackSqlException sqlEx3) {
	                	// Report on the rollback sql error
	                	// flush the stream
	                	flushBuffer();
	                	throw new DatabaseException(LbUtils.getRoot(sqlEx3).getLocalizedMessage());
	                } 
	                
	                
	            } // End if not empty
	            else {
	            	LbUtils.report("No SQL to execute, nothing to do." + System.lineSeparator());
	            	 // flush stream
	            	flushBuffer();
	            }
	        }// End for loop
	    } else {
	    	LbUtils.report("No SQL to execute, nothing to do." + System.lineSeparator());
	    	// flush stream
	    	flushBuffer();
	    }
	}

	/**
	 * Runs one SQL string and returns its textual result, translating failures into exception
	 * types that tell the caller which kind of statement failed.
	 */
	private String runStmt(String sSql, boolean scan, SqlStatement stmt) throws DatabaseException, InternalSqlException, RollbackSqlException {
		AbstractOracleStatement astmt = null;
		Object dirObj = LbUtils.getContext().getProperty("script.runner.cd_command");
	    String cwd = System.getProperty(USER_DIR);
	    String _pwd = (String)LbUtils.getContext().getMap().get("_PWD");
	    String cdDir = ( dirObj != null ? dirObj.toString() : "");
	    // The directory to restore is normally user.dir. If that differs from _PWD and _PWD equals
	    // the last cd directory, _PWD is used instead. For example, user.dir "/a", _PWD "/b" and
	    // cd "/b" restore "/b".
	    if (!cwd.equals(_pwd)) {
	    	if (_pwd.equals(cdDir)) {
	    		cwd = _pwd;
	    	}
	    }
        String result = "";
		try {
			// handle relativetochangelog
			if (stmt instanceof RunOrdsScriptStatement || 
				stmt instanceof RunApexScriptStatement || 
				stmt instanceof RunOracleScriptStatement) {
				astmt = (AbstractOracleStatement) stmt;
				// Only FILE sources whose relativeToChangelogFile is "true" switch both user.dir
				// and the context's directory to the parent of the changelog resource, so that
				// relative paths inside the script resolve from there.
				if (astmt.getSourceType().equalsIgnoreCase("FILE") &&
						astmt.getRelativeToChangelogFile().equalsIgnoreCase("true")) {
					// set the cwd
					String newCwd = LbFileUtils.getSourceResourceParent(astmt);
			        System.setProperty(USER_DIR, newCwd);
			        LbFileUtils.setCwd(newCwd, LbUtils.getContext());
				}
			}
            result = QueryUtils.runSqlReturnResult(sSql, ((JdbcConnection) database.getConnection()).getUnderlyingConnection(), scan, astmt);
            // Restoring on success, and again in the catch below, keeps a script's directory
            // change from leaking into the next statement.
            LbFileUtils.setCwd(cwd, LbUtils.getContext());
            System.setProperty(USER_DIR, cwd);
            return result;
		} catch (Exception e) {
			// Need to reset back to original
			LbFileUtils.setCwd(cwd, LbUtils.getContext());
            System.setProperty(USER_DIR, cwd);
			// Internal bookkeeping statements raise InternalSqlException, rollback statements
			// raise RollbackSqlException, and all others raise DatabaseException. The last is a
			// LiquibaseException, so only those failures reach the caller's rollback and continue
			// handling.
			if ((stmt instanceof LogOracleActionStatement) ||
		               	(stmt instanceof LogOracleSyncStatement) ||
		               	(stmt instanceof CreateInternalSxmlStatement) ||
		            	(stmt instanceof RunInternalScriptStatement) ||		   
		               	(stmt instanceof DropInternalSxmlStatement)) {
					throw new InternalSqlException(LbUtils.getRoot(e).getMessage());
			}
			
            if ((stmt instanceof RollbackOraclePlSqlStatement) ||
		               	(stmt instanceof RollbackOracleSxmlStatement)) {
					throw new RollbackSqlException(LbUtils.getRoot(e).getMessage());
			}
			// Need a better error
			throw new DatabaseException(LbUtils.getRoot(e).getMessage());
		}
	}

	/**
	 * Applies the sql visitors for the given change and then
	 * executes the resulting change. The generated sql is generated using the
	 * generateStatements call.
	 * 
	 * @see liquibase.executor.AbstractExecutor#execute(liquibase.change.Change)
	 */
	public void execute(Change change) throws DatabaseException {
		// Non-Oracle changes use the parent's execution entirely; only the stream flush is added.
		if (!(change instanceof AbstractOracleChange)) {
			super.execute(change);
			// flush stream
			flushBuffer();
			return;
		}
		
		this.execute(change, new ArrayList<SqlVisitor>());
	}
	
	@Override
    public void execute(Change change, List<SqlVisitor> sqlVisitors) throws DatabaseException {
		
		if (!(change instanceof AbstractOracleChange)) {
			super.execute(change, sqlVisitors);
			// flush stream
			flushBuffer();
			return;
		}

		// Each generated statement goes through the two-argument statement overload, so its
		// per-statement failure handling runs first and whatever it throws arrives here.
		SqlStatement[] sqlStatements = change.generateStatements(database);

		if (null != sqlStatements) {
			// All statements are oracle
			for (SqlStatement statement : sqlStatements) {
	            // Statements that are not marked skipOnUnsupported always run; marked ones run
	            // only when some SQL generator supports them on this database.
	            if (!statement.skipOnUnsupported() || SqlGeneratorFactory.getInstance().supports(statement, database)) {
	            	Scope.getCurrentScope().getLog(getClass()).fine("Executing Statement: " + statement);
	                try {
	                    execute(statement, sqlVisitors);
	                } catch (DatabaseException e) {
	                	// The changeset is marked FAILED, with the root cause's message, before
	                	// deciding whether to stop, so the failure is recorded even when
	                	// processing continues.
	                	if (change.getChangeSet() != null) {
	                		change.getChangeSet().setExecType(ChangeSet.ExecType.FAILED);
	                		change.getChangeSet().setErrorMsg(LbUtils.getRoot(e).getLocalizedMessage());
	                	}
	                    if (!statement.continueOnError()) {
	                        // The original exception is rethrown when its root cause is already a
	                        // DatabaseException; otherwise the root cause is wrapped in a new one.
	                        if( LbUtils.getRoot(e) instanceof DatabaseException) {
	                        	flushBuffer();
	                        	throw e; 
	                        } else {
	                        	flushBuffer();
	                        	throw new DatabaseException(LbUtils.getRoot(e) );
	                        }
	                    } else {
	                        Scope.getCurrentScope().getLog(getClass()).warning("Error executing statement '"+statement+"', but continuing", e);
	                        LbUtils.report("ContinueOnError set to true, processesing will continue.");
	                    }
	                	// flush stream
	        			flushBuffer();
	                }

	            // flush stream
				flushBuffer();
	        }
		}
	}
}

	/**
	 * Flushes the context's output stream when both exist; an IOException is logged as severe and
	 * never propagated.
	 */
	private void flushBuffer() {
		// flush stream
		try {
			if (LbUtils.getContext() != null && LbUtils.getContext().getOutputStream() != null) {
				LbUtils.getContext().getOutputStream().flush();
			}
		} catch (IOException Ignored) {
			Logger.severe(getClass(), Ignored.getMessage());
		}
	}

	/*
	 * Look up the logged action for this author, id and file,
	 * and if one is found execute a rollback statement for it
	 */
	private void rollbackChange(AbstractOracleStatement stmt) throws DatabaseException {

		// Scripts cannot be rolled back automatically, and internal statements log their source.
		// Both cases throw, and the only caller swallows that exception.
		if (stmt instanceof RunOracleScriptStatement ||
	        stmt instanceof RunApexScriptStatement ||
	        stmt instanceof RunOrdsScriptStatement) {
			LbUtils.report("Unable to rollback Scripts automatically, taking no action.");
			throw new DatabaseException("Unable to rollback Scripts automatically, taking no action.");
		}
		
		if (stmt instanceof LogOracleActionStatement ||
	               	stmt instanceof LogOracleSyncStatement ||
	               	stmt instanceof CreateInternalSxmlStatement ||
	            	stmt instanceof RunInternalScriptStatement ||		   
	               	stmt instanceof DropInternalSxmlStatement) {
			Logger.warn(SqlClExecutor.class, "Error occurred running internal sql.");	
			Logger.warn(SqlClExecutor.class, stmt.getSource());
			throw new DatabaseException("Error occurred running internal sql can not continue.");
		}
		
		LbUtils.report("\nRolling back changeset.\n");
		
		try {
			// The original object is fetched from the action log by id, author and file and stored
			// as the statement's source, which the rollback statement built next is constructed
			// from.
			ActionLogTableManager tm = new ActionLogTableManager(database);
			// this will update the stmt appropriately
			String origObject = tm.getActionFromActionLog(stmt.getId(), stmt.getAuthor(), stmt.getFile());
			stmt.setSource(origObject);
			
			// PL/SQL-style statements get a PL/SQL rollback and all others an SXML rollback.
			// Either runs through the overload above, where a failure surfaces as
			// RollbackSqlException and is rethrown as DatabaseException.
			if (stmt instanceof AbstractCommonPlSqlStatement) {
				// Now generate a rollback statement
	    		// and execute it
	    		this.execute(new RollbackOraclePlSqlStatement(stmt), null);
			} else {
				// Now generate a rollback statement
	    		// and execute it
	    		this.execute(new RollbackOracleSxmlStatement(stmt), null);
			}
    	
    	} catch (IOException | SQLException | DatabaseException e) {
    		// Any lookup or rollback failure is replaced by this fixed message without the
    		// original cause attached; the caller in execute discards it.
    		throw new DatabaseException("Migration failed and continue on error is set to false");
    	}
	
		// Reached only when the action-log lookup and the rollback statement both complete without
		// throwing.
		LbUtils.report("Rollback completed successfully.\n");
	}
}
