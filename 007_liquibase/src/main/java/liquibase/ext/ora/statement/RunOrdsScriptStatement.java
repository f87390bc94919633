package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to run SCRIPT-scripts.
 */
public class RunOrdsScriptStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public RunOrdsScriptStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public RunOrdsScriptStatement(final AbstractOracleChange change) {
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
