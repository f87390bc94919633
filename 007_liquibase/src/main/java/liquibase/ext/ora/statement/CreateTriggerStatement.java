/*
 * Trigger statement built from an Oracle change that is handed to the parent constructor; its
 * reported object type is TRIGGER.
 */
package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

public class CreateTriggerStatement extends AbstractCommonPlSqlStatement {

    public CreateTriggerStatement(final AbstractOracleChange change) {
        super(change);
    }

    @Override
    public String getObjectType() {
        return "TRIGGER";
    }
}
