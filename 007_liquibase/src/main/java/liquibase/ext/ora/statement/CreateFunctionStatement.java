package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to create a function.
 */
public class CreateFunctionStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public CreateFunctionStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public CreateFunctionStatement(final AbstractOracleChange change) {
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
