/*
 * Carries a create-procedure request to the SQL layer; getObjectType returns the fixed tag
 * PROCEDURE.
 */
package liquibase.ext.ora.createoracleprocedure;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class CreateProcedureStatement extends AbstractCommonPlSqlStatement {

    public CreateProcedureStatement() {
        super();
    }

    @Override
    public String getObjectType() {
        return "PROCEDURE";
    }
}
