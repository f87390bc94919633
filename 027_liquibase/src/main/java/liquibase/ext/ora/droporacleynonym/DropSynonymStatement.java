package liquibase.ext.ora.droporacleynonym;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

/**
 * Statement for dropping a synonym; it reports its object type as SYNONYM.
 */
public class DropSynonymStatement extends AbstractCommonPlSqlStatement {

	@Override
	public String getObjectType() {
		return "SYNONYM";
	}
}
