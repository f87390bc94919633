/*
 * Ref constraint statement whose reported object type is REFCONSTRAINT, the same type the change
 * sets.
 */
package liquibase.ext.ora.statement;

public class CreateRefConstraintStatement extends AbstractCommonPlSqlStatement {

	@Override
	public String getObjectType() {
		return "REFCONSTRAINT";
	}

}
