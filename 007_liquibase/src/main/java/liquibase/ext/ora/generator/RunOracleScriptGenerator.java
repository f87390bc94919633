/*
 * Runs Oracle scripts through the inherited string, file or URL loading, accepting only
 * RunOracleScriptStatement on a database that LbUtils.isOracle recognises.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.RunOracleScriptStatement;

public class RunOracleScriptGenerator extends RunInternalScriptGenerator {
	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		return LbUtils.isOracle(database) && statement instanceof RunOracleScriptStatement;
	}
}
