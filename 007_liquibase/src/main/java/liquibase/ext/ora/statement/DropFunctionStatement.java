package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to drop a function.
 */
public class DropFunctionStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public DropFunctionStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public DropFunctionStatement(final AbstractOracleChange change) {
		super(change);
	}

	/**
	 * Fixed type that overrides the change's objectType.
	 */
	@Override
	public String getObjectType() {
		return "FUNCTION";
	}

}
