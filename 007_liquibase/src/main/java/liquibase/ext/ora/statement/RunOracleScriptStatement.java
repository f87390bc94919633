package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to run Oracle scripts.
 */
public class RunOracleScriptStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public RunOracleScriptStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public RunOracleScriptStatement(final AbstractOracleChange change) {
		super(change);
	}

	/**
	 * Fixed type that overrides the change's objectType.
	 */
	@Override
	public String getObjectType() {
		return "SCRIPT";
	}

}
