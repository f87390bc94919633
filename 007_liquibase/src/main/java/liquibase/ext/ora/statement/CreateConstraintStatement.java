package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to create a constraint.
 */
public class CreateConstraintStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public CreateConstraintStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public CreateConstraintStatement(final AbstractOracleChange change) {
		super(change);
	}

	/**
	 * Fixed type that overrides the change's objectType.
	 */
	@Override
	public String getObjectType() {
		return "CONSTRAINT";
	}

}
