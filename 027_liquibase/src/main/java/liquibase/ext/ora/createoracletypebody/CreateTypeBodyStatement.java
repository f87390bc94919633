/*
 * Type body statement reporting TYPE_BODY, the same type its change sets in its constructor.
 */
package liquibase.ext.ora.createoracletypebody;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class CreateTypeBodyStatement extends AbstractCommonPlSqlStatement {
    @Override
    public String getObjectType() {
        return "TYPE_BODY";
    }
}
