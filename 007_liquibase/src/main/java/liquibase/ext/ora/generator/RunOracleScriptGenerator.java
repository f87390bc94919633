package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.RunOracleScriptStatement;

/**
 * Reuses the shared script loading for RunOracleScriptStatement on Oracle.
 */
public class RunOracleScriptGenerator extends RunInternalScriptGenerator {
	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		return database instanceof OracleDatabase && statement instanceof RunOracleScriptStatement;
	}
}
