/*
 * Carries a create-package-body request to the SQL layer; getObjectType returns the fixed tag
 * PACKAGE_BODY.
 */
package liquibase.ext.ora.createoraclepackagebody;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class CreatePackageBodyStatement extends AbstractCommonPlSqlStatement {

    public CreatePackageBodyStatement() {
        super();
    }

    @Override
    public String getObjectType() {
        return "PACKAGE_BODY";
    }
}
