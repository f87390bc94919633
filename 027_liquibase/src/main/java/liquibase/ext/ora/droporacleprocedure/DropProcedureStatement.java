/*
 * Fixes the object type as PROCEDURE, the same value DropProcedureChange sets on itself.
 */
package liquibase.ext.ora.droporacleprocedure;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class DropProcedureStatement extends AbstractCommonPlSqlStatement {

    @Override
    public String getObjectType() {
        return "PROCEDURE";
    }

}
