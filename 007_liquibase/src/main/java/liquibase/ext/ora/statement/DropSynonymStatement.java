package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to drop a synonym.
 */
public class DropSynonymStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public DropSynonymStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public DropSynonymStatement(final AbstractOracleChange change) {
		super(change);
	}

	/**
	 * Fixed type that overrides the change's objectType.
	 */
	@Override
	public String getObjectType() {
		return "SYNONYM";
	}

}
