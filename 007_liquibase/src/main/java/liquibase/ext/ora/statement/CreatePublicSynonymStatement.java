package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to create a object-specific public synonym.
 * Copies the attributes from the change-class to the statement. 
 */
public class CreatePublicSynonymStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public CreatePublicSynonymStatement() {
		super();
		// Repeats what the parent constructor already did; the stored value is "PUBLIC_SYNONYM"
		// either way.
		setObjectType(getObjectType());
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public CreatePublicSynonymStatement(final AbstractOracleChange change) {
		super(change);
		setObjectType(getObjectType());
	}

	/**
	 * Fixed type that overrides any objectType copied from the change.
	 */
	@Override
	public String getObjectType() {
		return "PUBLIC_SYNONYM";
	}

}
