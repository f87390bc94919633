/*
 * Carries a create-function request to the SQL layer; getObjectType returns the fixed tag
 * FUNCTION.
 */
package liquibase.ext.ora.createoraclefunction;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class CreateFunctionStatement extends AbstractCommonPlSqlStatement {

    public CreateFunctionStatement() {
        super();
    }

    @Override
    public String getObjectType() {
        return "FUNCTION";
    }
}
