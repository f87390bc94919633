/*
 * Fixes the object type as PUBLIC_SYNONYM, the same value DropPublicSynonymChange sets on itself.
 */
package liquibase.ext.ora.droporaclepublicsynonym;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class DropPublicSynonymStatement extends AbstractCommonPlSqlStatement {

    @Override
    public String getObjectType() {
        return "PUBLIC_SYNONYM";
    }

}
