/*
 * Runs ORDS scripts through the inherited string, file or URL loading, limited to
 * RunOrdsScriptStatement on a database that LbUtils.isOracle accepts.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.RunOrdsScriptStatement;

public class RunOrdsScriptGenerator extends RunInternalScriptGenerator {
	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		return LbUtils.isOracle(database) && statement instanceof RunOrdsScriptStatement;
	}
}
