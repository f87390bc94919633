package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to drop a DB-link.
 */
public class DropDbLinkStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public DropDbLinkStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public DropDbLinkStatement(final AbstractOracleChange change) {
		super(change);
	}

	/**
	 * Fixed type that overrides the change's objectType.
	 */
	@Override
	public String getObjectType() {
		return "DB_LINK";
	}

}
