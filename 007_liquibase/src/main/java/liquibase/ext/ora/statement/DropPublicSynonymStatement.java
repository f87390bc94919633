package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to drop a public synonym.
 */
public class DropPublicSynonymStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public DropPublicSynonymStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public DropPublicSynonymStatement(final AbstractOracleChange change) {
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
