package liquibase.ext.ora.droporaclesxml;

import liquibase.database.Database;
import liquibase.database.ext.OracleDatabaseV2;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlGenerator;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlStatement;

/**
 * Generates the DROP form of an SXML statement. It applies only on OracleDatabaseV2 and only to
 * DropOracleSxmlStatement.
 */
public class DropOracleSxmlGenerator extends AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {

    @Override
    public boolean supports(AbstractCommonSxmlStatement statement, Database database) {
        return (database instanceof OracleDatabaseV2) && statement instanceof DropOracleSxmlStatement;
    }

	@Override
	public ACTIONS createOrDrop() {
		// Tells the shared SXML generator to produce a drop rather than a create.
		return ACTIONS.DROP;
	}
}
