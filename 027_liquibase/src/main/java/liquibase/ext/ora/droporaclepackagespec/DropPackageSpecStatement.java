/*
 * Fixes the object type as PACKAGE_SPEC, the same value DropPackageSpecChange sets on itself.
 */
package liquibase.ext.ora.droporaclepackagespec;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class DropPackageSpecStatement extends AbstractCommonPlSqlStatement {

    @Override
    public String getObjectType() {
        return "PACKAGE_SPEC";
    }

}
