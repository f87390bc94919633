/*
 * Carries a create-package-spec request to the SQL layer; getObjectType returns the fixed tag
 * PACKAGE_SPEC.
 */
package liquibase.ext.ora.createoraclepackagespec;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class CreatePackageSpecStatement extends AbstractCommonPlSqlStatement {

    public CreatePackageSpecStatement() {
        super();
    }

    @Override
    public String getObjectType() {
        return "PACKAGE_SPEC";
    }
}
