/*
 * Runs APEX scripts through the inherited script loading, accepting only RunApexScriptStatement on
 * a database that LbUtils.isOracle recognises.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.RunApexScriptStatement;

public class RunApexScriptGenerator extends RunInternalScriptGenerator {

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		return LbUtils.isOracle(database) && statement instanceof RunApexScriptStatement;
	}
}
