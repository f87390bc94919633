package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/** 
 * Statement to log an Oracle-change.
 */
public class LogOracleSyncStatement extends AbstractCommonPlSqlStatement  {

	/**
	 * Default constructor
	 */
	public LogOracleSyncStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public LogOracleSyncStatement(final AbstractOracleChange change) {
		super(change);
	}

	/**
	 * Fixed type; the change's objectType is ignored when read.
	 */
	@Override
	public String getObjectType() {
		return "SCRIPT";
	}

}
