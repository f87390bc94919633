package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import liquibase.ext.ora.statement.DropOracleSxmlStatement;

import oracle.dbtools.raptor.liquibase.util.LbUtils;

/**
 * Generates the DROP form of an SXML statement. It applies only on an Oracle database and only to
 * DropOracleSxmlStatement.
 */
public class DropOracleSxmlGenerator extends AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {

    @Override
    public boolean supports(AbstractCommonSxmlStatement statement, Database database) {
        return LbUtils.isOracle(database) && statement instanceof DropOracleSxmlStatement;
    }

	@Override
	public ACTIONS createOrDrop() {
		// Tells the shared SXML generator to produce a drop rather than a create.
		return ACTIONS.DROP;
	}
}
