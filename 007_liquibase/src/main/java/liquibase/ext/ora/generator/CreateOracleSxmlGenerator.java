package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import liquibase.ext.ora.statement.CreateOracleSxmlStatement;

import oracle.dbtools.raptor.liquibase.util.LbUtils;

/**
 * Produces create SQL for CreateOracleSxmlStatement on Oracle only: the DDL of its SXML, or the
 * ALTER from the object as it stands to it.
 */
public class CreateOracleSxmlGenerator extends AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {

	@Override
	public boolean supports(AbstractCommonSxmlStatement statement, Database database) {
		return LbUtils.isOracle(database) && statement instanceof CreateOracleSxmlStatement;
	}

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.CREATE;
	}

}
