package liquibase.ext.ora.createoracletrigger;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class CreateTriggerStatement extends AbstractCommonPlSqlStatement {
    /**
     * Matches the TRIGGER type set on the change.
     */
    @Override
    public String getObjectType() {
        return "TRIGGER";
    }
}
