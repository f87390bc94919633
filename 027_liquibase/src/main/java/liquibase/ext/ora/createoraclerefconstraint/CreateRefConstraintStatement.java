package liquibase.ext.ora.createoraclerefconstraint;

import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

public class CreateRefConstraintStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Matches the REFCONSTRAINT type set on the change.
	 */
	@Override
	public String getObjectType() {
		return "REFCONSTRAINT";
	}

}
