package liquibase.ext.ora.createoraclesxml;

import liquibase.database.Database;
import liquibase.database.ext.OracleDatabaseV2;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlGenerator;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlStatement;

public class CreateOracleSxmlGenerator extends AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {
    /**
     * Both checks are needed: only OracleDatabaseV2 is handled, and only create statements,
     * leaving drop statements to another generator.
     */
    @Override
    public boolean supports(final AbstractCommonSxmlStatement statement, final Database database) {
        return (database instanceof OracleDatabaseV2) && (statement instanceof CreateOracleSxmlStatement);
    }

    @Override
    public ACTIONS createOrDrop() {
        return ACTIONS.CREATE;
    }
}
