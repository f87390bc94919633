package liquibase.ext.ora.droporacletypespec;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

/**
 * Statement for dropping a type spec; it reports its object type as TYPE_SPEC.
 */
public class DropTypeSpecStatement extends AbstractCommonPlSqlStatement {

	@Override
	public String getObjectType() {
		return "TYPE_SPEC";
	}
}
