package liquibase.ext.ora.droporaclerefconstraint;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

/**
 * Fixes the object type as REFCONSTRAINT, the same value DropRefConstraintChange sets on itself.
 */
public class DropRefConstraintStatement extends AbstractCommonPlSqlStatement {

    @Override
    public String getObjectType() {
        return "REFCONSTRAINT";
    }

}
