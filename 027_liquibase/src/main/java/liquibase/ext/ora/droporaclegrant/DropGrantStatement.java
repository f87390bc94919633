package liquibase.ext.ora.droporaclegrant;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

/**
 * Statement for dropping a grant, with its object type fixed to GRANT.
 */
public class DropGrantStatement extends AbstractCommonPlSqlStatement {

    @Override
    public String getObjectType() {
        return "GRANT";
    }
}
