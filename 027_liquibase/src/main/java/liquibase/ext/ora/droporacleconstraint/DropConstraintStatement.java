/*
 * Statement for dropping a constraint; its object type getter always returns CONSTRAINT.
 */
package liquibase.ext.ora.droporacleconstraint;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class DropConstraintStatement extends AbstractCommonPlSqlStatement {

    @Override
    public String getObjectType() {
        return "CONSTRAINT";
    }
}
