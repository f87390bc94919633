package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to drop a constraint.
 */
public class DropConstraintStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public DropConstraintStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public DropConstraintStatement(final AbstractOracleChange change) {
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
