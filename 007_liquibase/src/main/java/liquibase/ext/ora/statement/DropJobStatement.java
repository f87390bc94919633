package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to drop a job.
 */
public class DropJobStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public DropJobStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public DropJobStatement(final AbstractOracleChange change) {
		super(change);
	}

	/**
	 * Fixed type that overrides the change's objectType.
	 */
	@Override
	public String getObjectType() {
		return "JOB";
	}

}
