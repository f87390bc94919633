/*
 * Fixes the object type as TYPE_BODY, the same value DropTypeBodyChange sets on itself.
 */
package liquibase.ext.ora.droporacletypebody;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class DropTypeBodyStatement extends AbstractCommonPlSqlStatement {

    @Override
    public String getObjectType() {
        return "TYPE_BODY";
    }

}
