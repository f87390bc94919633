package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import liquibase.ext.ora.statement.CreateOracleSxmlStatement;

import oracle.dbtools.raptor.liquibase.util.LbUtils;

public class CreateOracleSxmlGenerator extends AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {
    /**
     * Both checks are needed: only an Oracle database is handled, and only create statements,
     * leaving drop statements to another generator.
     */
    @Override
    public boolean supports(final AbstractCommonSxmlStatement statement, final Database database) {
        return LbUtils.isOracle(database) && (statement instanceof CreateOracleSxmlStatement);
    }

    @Override
    public ACTIONS createOrDrop() {
        return ACTIONS.CREATE;
    }
}
