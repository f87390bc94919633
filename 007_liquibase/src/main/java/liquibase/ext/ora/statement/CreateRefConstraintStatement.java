package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to create a table's foreign keys.
 */
public class CreateRefConstraintStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public CreateRefConstraintStatement(final AbstractOracleChange change) {
		super(change);
	}

}
