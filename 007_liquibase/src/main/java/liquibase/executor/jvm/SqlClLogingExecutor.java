package liquibase.executor.jvm;

import java.io.Writer;
import java.util.List;

import liquibase.changelog.visitor.OracleReplaceVisitor;
import liquibase.database.Database;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.LoggingExecutor;
import liquibase.ext.ora.statement.AbstractOracleStatement;
import liquibase.sql.visitor.SqlVisitor;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.util.LbUtils;

/**
 * An {@link Executor} implementation for non-jpa databases.
 * 
 * @see ExecutorService
 */
public class SqlClLogingExecutor extends LoggingExecutor {

	/**
	 * @param delegatedExecutor
	 */
	public SqlClLogingExecutor(Executor delegatedExecutor,Writer output, Database database) {
		// Wraps a delegate executor and writes the SQL to output instead of applying it.
		super(delegatedExecutor,output, database);
	}

	/**
	 * Executes the given SQL statement. The implementation should apply the
	 * provided {@link SqlVisitor} s, if necessary, before executing the
	 * statement.
	 */
	@Override
	public void execute(SqlStatement sql, List<SqlVisitor> sqlVisitors) throws DatabaseException {
		// Unless the "replace" parameter is set, Oracle statements get a replace visitor. This
		// mutates the caller's list, so a null or unmodifiable list fails, and repeated calls with
		// the same list add repeated visitors.
		if (sql instanceof AbstractOracleStatement) {
			if (!LbUtils.getBoolenParameter("replace")){
				sqlVisitors.add(new OracleReplaceVisitor());
			}
		}
		super.execute(sql, sqlVisitors);
	}

	/**
	 * Returns a name for this implementation. Also used as the rdbms parameter
	 * in the executor config.
	 */
	@Override
	public String getName() {

		// The "logging" name and top priority let this replace the default logging executor.
		return "logging";
	}

	@Override
	public int getPriority() {

		return 99999999;
	}

	/**
	 * Same visitor rule as execute, applied to update calls.
	 */
	@Override
	public int update(SqlStatement sql, List<SqlVisitor> sqlVisitors) throws DatabaseException {
		if (sql instanceof AbstractOracleStatement) {
			if (!LbUtils.getBoolenParameter("replace")) {
				sqlVisitors.add(new OracleReplaceVisitor());
			}
		}
		return super.update(sql, sqlVisitors);
	}
}
