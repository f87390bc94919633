/*
 * Statement for dropping a database link; its object type is fixed to DB_LINK.
 */
package liquibase.ext.ora.droporacledblink;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class DropDbLinkStatement extends AbstractCommonPlSqlStatement {

    @Override
    public String getObjectType() {
        return "DB_LINK";
    }
}
