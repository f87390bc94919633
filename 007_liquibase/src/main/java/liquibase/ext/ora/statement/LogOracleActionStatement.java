package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to run PLSQL-scripts.
 */
public class LogOracleActionStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public LogOracleActionStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public LogOracleActionStatement(final AbstractOracleChange change) {
		super(change);
	}

	/**
	 * Every script-style statement reports "SCRIPT" whatever the change says.
	 */
	@Override
	public String getObjectType() {
		return "SCRIPT";
	}

}
