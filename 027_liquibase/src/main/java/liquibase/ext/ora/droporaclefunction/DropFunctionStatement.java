/*
 * Statement for dropping a function; its object type getter always returns FUNCTION.
 */
package liquibase.ext.ora.droporaclefunction;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class DropFunctionStatement extends AbstractCommonPlSqlStatement {

    @Override
    public String getObjectType() {
        return "FUNCTION";
    }
}
