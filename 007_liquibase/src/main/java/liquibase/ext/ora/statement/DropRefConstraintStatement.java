package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to drop a ref constraint.
 */
public class DropRefConstraintStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public DropRefConstraintStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public DropRefConstraintStatement(final AbstractOracleChange change) {
		super(change);
	}

	/**
	 * Fixed type that overrides the change's objectType.
	 */
	@Override
	public String getObjectType() {
		return "REFCONSTRAINT";
	}

}
