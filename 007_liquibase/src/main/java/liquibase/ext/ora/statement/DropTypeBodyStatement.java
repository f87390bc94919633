package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to drop a type body.
 */
public class DropTypeBodyStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public DropTypeBodyStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public DropTypeBodyStatement(final AbstractOracleChange change) {
		super(change);
	}

	/**
	 * Fixed type that overrides the change's objectType.
	 */
	@Override
	public String getObjectType() {
		return "TYPE_BODY";
	}

}
