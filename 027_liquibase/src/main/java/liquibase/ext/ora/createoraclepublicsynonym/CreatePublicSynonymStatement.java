/*
 * Public synonym statement that reports PUBLIC_SYNONYM, not the SYNONYM type set on the change
 * that builds it.
 */
package liquibase.ext.ora.createoraclepublicsynonym;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class CreatePublicSynonymStatement extends AbstractCommonPlSqlStatement
{

    @Override
    public String getObjectType() {
        return "PUBLIC_SYNONYM";
    }

}
