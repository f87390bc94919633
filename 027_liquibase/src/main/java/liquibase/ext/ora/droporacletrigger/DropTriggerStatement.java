/*
 * Fixes the object type as TRIGGER, the same value DropTriggerChange sets on itself.
 */
package liquibase.ext.ora.droporacletrigger;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class DropTriggerStatement extends AbstractCommonPlSqlStatement {

    @Override
    public String getObjectType() {
        return "TRIGGER";
    }

}
