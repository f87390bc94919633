/*
 * Private synonym statement whose type, SYNONYM, matches the type set on CreateSynonymChange.
 */
package liquibase.ext.ora.createoraclesynonym;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class CreateSynonymStatement extends AbstractCommonPlSqlStatement {
    @Override
    public String getObjectType() {
        return "SYNONYM";
    }
}
