/*
 * Statement whose object type is fixed to TYPE_SPEC by overriding the getter.
 */
package liquibase.ext.ora.createoracletypespec;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class CreateTypeSpecStatement extends AbstractCommonPlSqlStatement {

    @Override
    public String getObjectType() {
        return "TYPE_SPEC";
    }
}
