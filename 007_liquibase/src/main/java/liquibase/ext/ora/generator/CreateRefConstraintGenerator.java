/*
 * Claims the ref constraint statement on Oracle databases and marks it for the create path of the
 * shared PL/SQL generator base.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.CreateRefConstraintStatement;

import oracle.dbtools.raptor.liquibase.util.LbUtils;

/**
 * Produces create SQL for CreateRefConstraintStatement on Oracle only: its DDL as written.
 */
public class CreateRefConstraintGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		// CreateOraclePlSqlGenerator's supports check excludes this type, so the two generators
		// never both match one statement.
		return LbUtils.isOracle(database) && statement instanceof CreateRefConstraintStatement;
	}

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.CREATE;
	}

}
