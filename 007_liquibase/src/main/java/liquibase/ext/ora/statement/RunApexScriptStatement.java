package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to run SCRIPT-scripts.
 */
public class RunApexScriptStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public RunApexScriptStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public RunApexScriptStatement(final AbstractOracleChange change) {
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
