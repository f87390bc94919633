/*
 * Rolls back PL/SQL by choosing the direction from the statement's source and then using the
 * inherited MetadataSqlGenerator dispatch. A null or empty source means drop; otherwise the source
 * is recreated with replace-if-exists forced on.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorChain;

public class RollbackOraclePlSqlGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {
	/**
	 * Set by each generateSql call before the super call reads it through createOrDrop. It is
	 * instance state, so the value depends on the last statement handled.
	 */
	ACTIONS act;

	@Override
	public ACTIONS createOrDrop() {
		return act;
	}
	
	@Override
	public Sql[] generateSql(AbstractCommonPlSqlStatement stmt, Database database, SqlGeneratorChain chain) {
		if (!(database instanceof OracleDatabase)) {
			return null;
		}

		String ddl = "";

		ddl = stmt.getSource();
		// Mutates the caller's statement; it is set before the direction is chosen, so drops carry
		// it too.
		stmt.setReplaceIfExists(true);

		if (ddl == null || "".equalsIgnoreCase(ddl)) {
			act = AbstractCommonPlSqlGenerator.ACTIONS.DROP;
		} else {
			act = AbstractCommonPlSqlGenerator.ACTIONS.CREATE;
		}

		return super.generateSql(stmt, database, chain);

	}
	
	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
			return database instanceof OracleDatabase && statement instanceof RollbackOraclePlSqlStatement;
	}

}
