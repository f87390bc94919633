/*
 * Carries a create-database-link request to the SQL layer; getObjectType returns the fixed tag
 * DB_LINK.
 */
package liquibase.ext.ora.createoracledblink;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class CreateDbLinkStatement extends AbstractCommonPlSqlStatement {

    public CreateDbLinkStatement() {
        super();
    }

    @Override
    public String getObjectType() {
        return "DB_LINK";
    }
}
