/*
 * A Liquibase JDBC executor that runs statements from the Oracle extension through
 * QueryUtils.runSqlReturnResult on the raw JDBC connection and reports their output through
 * LbUtils, while other statements and changes go to JdbcExecutor. The change-level execute methods
 * generate statements from an Oracle change and pass each one to execute(SqlStatement, List),
 * which picks a branch by statement type. When that method catches a DatabaseException it records
 * the error, tries rollbackChange unless sqlcl_skip_rb is YES, rolls back the database, tells the
 * OracleChangeExecListener and commits. rollbackChange reads the earlier object from the action
 * log table and runs it as a rollback statement through the same execute method.
 */
package oracle.dbtools.raptor.liquibase.executor.jvm;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.visitor.ChangeExecListener;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.executor.jvm.JdbcExecutor;
import liquibase.sql.visitor.SqlVisitor;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.changelog.visitor.OracleChangeExecListener;
import oracle.dbtools.raptor.liquibase.exception.InternalSqlException;
import oracle.dbtools.raptor.liquibase.exception.RollbackSqlException;
import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateInternalSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropCommentStatement;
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
import oracle.dbtools.util.Logger;

public class SqlClExecutor extends JdbcExecutor {

	/**
	 * Holds "YES" only when the environment variable is exactly YES; any other value, including
	 * lowercase or unset, leaves it empty, so the check in the failure path skips rollback only
	 * for YES.
	 */
	private final String sqlcl_skip_rb = "YES".equals(System.getenv("sqlcl_skip_rb")) ? "YES" : "";

	/**
	 * Uses the same executor name as the plain JDBC executor, so the priority below decides which
	 * of the two Liquibase picks.
	 */
	public String getName() {
		return "jdbc";
	}

	@Override
	public int getPriority() {
		// Five above the parent's priority, so this executor outranks JdbcExecutor for the same
		// name.
		return super.getPriority() + 5;
	}

	@Override
	public void execute(SqlStatement sql) throws DatabaseException {
		// Both branches pass an empty visitor list; the non-Oracle branch calls the parent
		// overload directly and so skips the flush done by this class's overload.
		if (!(sql instanceof AbstractOracleStatement)) {
			super.execute(sql, new ArrayList<>());
		} else {
			this.execute(sql, new ArrayList<>());
		}
	}

	/**
	  * Executes an Oracle statement through SQLcl using the passed visitors, reporting the results.
	  * On failure the error is recorded and, unless sqlcl_skip_rb is set, the change is rolled back.
	  * Statements that are not Oracle statements are passed to the parent executor.
	  */
	@Override
	public void execute(SqlStatement stmt, List<SqlVisitor> sqlVisitors) throws DatabaseException {
		// If we not are running custom oracle type we just want to pass up to parent class.
		if (!(stmt instanceof  AbstractOracleStatement)) {
            super.execute(stmt, sqlVisitors);
            flushBuffer();
            return;
		}

		// Used only in the failure path to record the failed change set; the cast requires the
		// registered ChangeExecListener to be the Oracle listener type.
		OracleChangeExecListener listener = (OracleChangeExecListener) LbUtils.getCommand().getCommandScope()
                .getDependency(ChangeExecListener.class);
		// Keeps the localized message of the caught DatabaseException for the failure report.
		String message = null;
        String result = null;

		Logger.info(SqlClExecutor.class, "Executing with the 'SqlCl-jdbc' executor");
		// Gets an array of sql( this might hit sqlvisitors)
		String[] sqls = applyVisitors(stmt, sqlVisitors);

		if (null != sqls) {		
            for (String sSql : sqls) {
            	if (null != sSql) {
    				Logger.info(SqlClExecutor.class, "Executing sql \n"+sSql);
    				// Cleared for each string so an earlier string's output is never reused as
    				// error text.
    				result = null;
	            	try {
	            		// If we are running change log actions we dont want to worry about the contents.
	            		if (stmt instanceof LogOracleActionStatement || stmt instanceof LogOracleSyncStatement
	            				|| stmt instanceof CreateInternalSxmlStatement || stmt instanceof RunInternalScriptStatement
	            				|| stmt instanceof DropInternalSxmlStatement) {
	                    	try {
	                            // Internal bookkeeping SQL runs with scan set to true and its
	                            // output is not reported. Because the later multi-catch lists
	                            // InternalSqlException beside DatabaseException, it cannot be a
	                            // DatabaseException subtype, so these failures skip the rollback
	                            // and listener handling and are only converted.
	                            result = QueryUtils.runSqlReturnResult(sSql, ((JdbcConnection) database.getConnection()).getUnderlyingConnection(),
	                                    true);
	                    	}catch (Exception e) {
	                    		// The failing call never assigns result, and result is cleared for
	                    		// each SQL string, so an earlier string's output is never used here.
	                    		if (result != null && !result.isEmpty()) {
	                    			throw new InternalSqlException(result);
	                    		}
	                    		throw new InternalSqlException(LbUtils.getRoot(e).getMessage());
	                    	}
	            		}else
	            		//If rolling back we report the output here.
	            		if (stmt instanceof RollbackOraclePlSqlStatement || stmt instanceof RollbackOracleSxmlStatement) {
	                    	try {
	                            // Rollback SQL reports its output; failures become
	                            // RollbackSqlException, which also skips the failure handling, so
	                            // a failing rollback started by rollbackChange cannot trigger
	                            // another rollbackChange.
	                            result = QueryUtils.runSqlReturnResult(sSql, ((JdbcConnection) database.getConnection()).getUnderlyingConnection(), true);
	                            LbUtils.report(result);
	                    	}catch (Exception e) {
	                    		if (result != null && !result.isEmpty()) {
	                    			throw new RollbackSqlException(result);
	                    		}
	                    		throw new RollbackSqlException(LbUtils.getRoot(e).getMessage());
	                    	}
	            		}else
        				if(stmt instanceof DropCommentStatement ) {
                    		try {
            					result = QueryUtils.runSqlReturnResult(sSql, ((JdbcConnection) database.getConnection()).getUnderlyingConnection(),true);
            					// Every "created" in the output is reported as "dropped", e.g.
            					// "Comment created." is shown as "Comment dropped.". Failures here
            					// are plain DatabaseExceptions and do go through the rollback
            					// path.
            					LbUtils.report(result.replaceAll("created", "dropped"));
                    		}catch (Exception e) {
                    			if (result != null && !result.isEmpty()) {
                    				throw new DatabaseException(result);
                    			} else {
                    				throw new DatabaseException(LbUtils.getRoot(e).getLocalizedMessage());
                    			}
                    		}            				
        				}else {

	            			//We are now executing raw sql so we will want to add cwd if we are supposed to
	                    	Path cwd = null;
            				// For script statements whose relativeToChangelogFile is "true" in any
            				// case, the working directory is moved to the script's folder.
            				// Example: cwd /work and resource sub/a.sql give cdDir /work/sub.
            				if((stmt instanceof RunApexScriptStatement || stmt instanceof RunOrdsScriptStatement ||
            						stmt instanceof RunOracleScriptStatement) &&
	                    			"true".equals(((AbstractOracleStatement)stmt).getRelativeToChangelogFile().toLowerCase())){
	                    		// Captures the directory before the switch so both the success and
	                    		// the failure paths can restore it.
	                    		cwd = Paths.get(LbUtils.getContext().prependCD("")).toAbsolutePath();
	                    		String cdDir = Paths.get(cwd.toString(), LbFileUtils.getResource((AbstractOracleStatement) stmt).toString()).getParent().toString();
	                    		LbFileUtils.setCWD(cdDir, LbUtils.getContext());
	                    	}
	                    	// APEX scripts always run with scan on; other statements follow the
	                    	// context's scan setting.
	                    	boolean scan = (stmt instanceof RunApexScriptStatement || LbUtils.getContext().getScanOn());
	                    	
	                    	// Restore the original cwd whether the sql succeeds or fails.
	                    	try {
	                            result = QueryUtils.runSqlReturnResult(sSql, ((JdbcConnection) database.getConnection()).getUnderlyingConnection(), scan);
	                    		LbUtils.report(result);
                    		}  catch (Exception e) {
	                    		if (cwd != null) {
	                    			LbFileUtils.setCWD(cwd.toString(), LbUtils.getContext());
	                    		}
	                    		if (result != null && !result.isEmpty()) {
	                    			throw new DatabaseException(result);
	                    		}
	                    		throw new DatabaseException(LbUtils.getRoot(e).getMessage());
	                    	}
	                    	
	                    	if (cwd != null) {
	                			LbFileUtils.setCWD(cwd.toString(), LbUtils.getContext());
	                		}	
        				}
    					// Flushes after each SQL string so output appears as each one finishes.
    					flushBuffer();
	            	} catch (DatabaseException e) {
	            		// Falls back to the root exception's class name when the change log's
	            		// string form is null.
	            		String fileName = ((AbstractOracleStatement) stmt).getChange().getChangeSet().getChangeLog().toString();
	            		message = e.getLocalizedMessage();
	            		LbUtils.addError(Objects.requireNonNullElse(fileName, LbUtils.getRoot(e).getClass().toString()), LbUtils.getRoot(e));
	            		// True only when the field holds YES, since it is otherwise empty.
	            		if (!"NO".equals(this.sqlcl_skip_rb) && !this.sqlcl_skip_rb.isEmpty()) {
	            			LbUtils.report("Migration failed : "+ message + "\nSkipping rollback due to setting sqlcl_skip_rb.");            			
	            		}else {
	            			//Try to roll back any partial changes.
	            			try {
		            			LbUtils.report("Migration failed : "+ message);
		            			// For script and internal statements rollbackChange always throws
		            			// after reporting, and that exception is dropped here, so handling
		            			// continues with the database rollback.
		            			rollbackChange((AbstractOracleStatement) stmt);
	            			}catch (Exception e1) {
	                			// A failed rollback is ignored here.
	            			}
	            		}
        				// Discards uncommitted work first; the listener then records the failure
        				// on the command's database, which is committed so that record is kept.
        				database.rollback();
	            		// Record the failure with the listener.
	            		listener.runFailed( ((AbstractOracleStatement)stmt).getChange().getChangeSet(), ((AbstractOracleStatement)stmt).getChange().getChangeSet().getChangeLog(), LbUtils.getCommand().getDb(), e );
	            		LbUtils.getCommand().getDb().commit();
    					flushBuffer();
	            		// With continueOnError the loop moves on to the next SQL string; otherwise
	            		// the original exception propagates.
	            		if (!stmt.continueOnError()) {
	            			throw e;
	            		}
	            	} catch (InternalSqlException | RollbackSqlException e) {
    					flushBuffer();
	            		// Converted to DatabaseException regardless of continueOnError, so the
	            		// change-level loop decides whether to continue.
	            		throw new DatabaseException(LbUtils.getRoot(e).getLocalizedMessage());
					} catch (IOException e) {
	    				flushBuffer();
						// Rethrown unchecked because this method declares only DatabaseException.
						throw new RuntimeException(e);
					}
            	} else {
    				// There was no sql to execute.
    				LbUtils.report("No SQL to execute object not changed.");
    				flushBuffer();
            	}
            }
		} else {
			// There was no sql to execute.
			LbUtils.report("No SQL to execute object not changed.");
			flushBuffer();
		}
	}
	
    /**
     * Executes a Change object.
     * <p>
     * Oracle changes are executed through {@link #execute(Change, List)}; other changes are passed to the parent executor.
     */
	@Override
	public void execute(Change change) throws DatabaseException {
		// Non-Oracle changes go to the parent and are flushed; Oracle changes go through the
		// visitor overload with an empty list.
		if (!(change instanceof  AbstractOracleChange)) {
			super.execute(change);			
            flushBuffer();
            return;
		} else {
			this.execute(change, new ArrayList<>());
		}
	}

	/**
	  * <p>
	  * For Oracle changes, calls {@link #execute(SqlStatement, List)} on every supported statement generated by the change,
	  * marking the change set as failed when a statement fails.
	  */
    @Override
    public void execute(Change change, List<SqlVisitor> sqlVisitors) throws DatabaseException {
		if (!(change instanceof  AbstractOracleChange)) {
            super.execute(change, sqlVisitors);
            flushBuffer();
            return;
		}
        // Statements are generated against this executor's database and run in array order.
        SqlStatement[] sqlStatements = change.generateStatements(database);
    	if (sqlStatements != null) {
	    	for (SqlStatement statement : sqlStatements) {
	    		// A statement is skipped only when it is marked skipOnUnsupported and no SQL
	    		// generator supports it on this database.
	    		if (!statement.skipOnUnsupported() || (SqlGeneratorFactory.getInstance().supports(statement, database))) {
	    			Scope.getCurrentScope().getLog(getClass()).fine("Executing Statement: " + statement);
	    			
	    			try {
	    				execute(statement, sqlVisitors);   
					} catch (DatabaseException e) {
						if (change != null && change.getChangeSet() != null) {
							// Marks the change set FAILED with the root cause's message before
							// deciding whether to go on.
							change.getChangeSet().setExecType(ChangeSet.ExecType.FAILED);
							change.getChangeSet().setErrorMsg(LbUtils.getRoot(e).getLocalizedMessage());
						}
						// A statement can reach here with continueOnError set when the statement
						// executor converted an internal or rollback failure; it is logged and the
						// next statement runs.
						if (statement.continueOnError()){
							Scope.getCurrentScope().getLog(getClass()).warning("Error executing statement '" + statement +"', but continuing", e);
							LbUtils.report("ContinueOnError set to true, processesing will continue.");
							flushBuffer();
						} else {
							// Rethrows the original exception when its root is already a
							// DatabaseException, otherwise wraps the root cause.
							if (LbUtils.getRoot(e) instanceof DatabaseException){
								flushBuffer();
								throw e;
		        			} else {
		        				flushBuffer();
		        				throw new DatabaseException(LbUtils.getRoot(e));
		        			}
						}
					}
					flushBuffer();
				} 
	    	}
    	}
    }
    
	/**
	 * Flushes the context output stream; a failed flush is ignored so it never masks the
	 * statement's own result or exception.
	 */
	private void flushBuffer() {		
		try {
			LbUtils.getContext().getOutputStream().flush();
		} catch (IOException e) {
			// Flush failures are ignored.
		}		
	}
    

    /*
     * Takes liquibase statement and pulls changesets action log table to get needed rollback info.
     * if rollback not successful exception will be thrown.
     */
    private void rollbackChange(AbstractOracleStatement stmt) throws DatabaseException {
    	// Script statements cannot be undone; the report is printed and the exception tells the
    	// caller no rollback happened.
    	if (stmt instanceof RunOracleScriptStatement || stmt instanceof RunApexScriptStatement ||
			stmt instanceof RunOrdsScriptStatement) {
        	LbUtils.report("Unable to rollback Scripts automatically, taking no action.");
        	throw new DatabaseException("Unable to rollback Scripts automatically, taking no action.");
    	} else
    	if (stmt instanceof LogOracleActionStatement || stmt instanceof LogOracleSyncStatement
				|| stmt instanceof CreateInternalSxmlStatement || stmt instanceof RunInternalScriptStatement
				|| stmt instanceof DropInternalSxmlStatement) {
    		// Logs the failed internal SQL's source before refusing to continue.
    		Logger.warn(SqlClExecutor.class, "Error occured running internal sql.");
    		Logger.warn(SqlClExecutor.class, stmt.getSource());
    		throw new DatabaseException("Error occured running internal sql can not continue.");
		}else {
        	LbUtils.report("Rolling back changeset.\n");
        	try {
				// Looks up the action log entry by the statement's id, author and file and makes
				// it the statement's source, so the rollback statement built from it replays that
				// earlier object.
				ActionLogTableManager tm = new ActionLogTableManager(database);
				String origObject = tm.getActionFromActionLog(stmt.getId(), stmt.getAuthor(), stmt.getFile());
				stmt.setSource(origObject);
				if (stmt instanceof AbstractCommonPlSqlStatement) {
	            	// Run the rollback statement.
	    			execute(new RollbackOraclePlSqlStatement(stmt),null);					
				}else {
					// Non-PL/SQL statements are rolled back through the SXML rollback statement.
					execute(new RollbackOracleSxmlStatement(stmt),null);					
				}					
				stmt.getChange().getChangeSet().getChangeLog().getChangeVisitors();
			} catch (IOException | SQLException | DatabaseException e) {
				// Any failure from the lookup or the rollback run becomes this single message,
				// with the original cause not attached.
				throw new DatabaseException("Migration failed and continue on error is set to false");
			}
        	// Reached only when the rollback statement ran without throwing.
        	LbUtils.report("Rollback completed successfully.\n");
    	}
    }
}
