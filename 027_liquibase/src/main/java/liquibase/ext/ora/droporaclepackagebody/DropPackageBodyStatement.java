/*
 * Statement for dropping a package body, with its object type fixed to PACKAGE_BODY.
 */
package liquibase.ext.ora.droporaclepackagebody;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class DropPackageBodyStatement extends AbstractCommonPlSqlStatement {

    @Override
    public String getObjectType() {
        return "PACKAGE_BODY";
    }
}
