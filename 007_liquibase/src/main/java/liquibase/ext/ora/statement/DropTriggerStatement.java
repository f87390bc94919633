package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to drop a trigger.
 */
public class DropTriggerStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public DropTriggerStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public DropTriggerStatement(final AbstractOracleChange change) {
		super(change);
	}

	/**
	 * Fixed type that overrides the change's objectType.
	 */
	@Override
	public String getObjectType() {
		return "TRIGGER";
	}

}
