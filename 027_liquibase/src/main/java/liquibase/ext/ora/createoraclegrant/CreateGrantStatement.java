/*
 * Carries a create-grant request to the SQL layer; getObjectType returns the fixed tag GRANT.
 */
package liquibase.ext.ora.createoraclegrant;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class CreateGrantStatement extends AbstractCommonPlSqlStatement {

    public CreateGrantStatement() {
        super();
    }

    @Override
    public String getObjectType() {
        return "GRANT";
    }
}
