package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to create a procedure.
 */
public class CreateProcedureStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public CreateProcedureStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public CreateProcedureStatement(final AbstractOracleChange change) {
		super(change);
	}

	/**
	 * Fixed type that overrides the change's objectType.
	 */
	@Override
	public String getObjectType() {
		return "PROCEDURE";
	}

}
