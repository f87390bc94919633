package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to drop a procedure.
 */
public class DropProcedureStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public DropProcedureStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public DropProcedureStatement(final AbstractOracleChange change) {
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
