package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to drop a type.
 */
public class DropTypeSpecStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public DropTypeSpecStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public DropTypeSpecStatement(final AbstractOracleChange change) {
		super(change);
	}

	/**
	 * Fixed type that overrides the change's objectType.
	 */
	@Override
	public String getObjectType() {
		return "TYPE_SPEC";
	}

}
