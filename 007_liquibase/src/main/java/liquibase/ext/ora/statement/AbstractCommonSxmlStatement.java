package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement for all sxml-based Oracle changes of the extension.
 * Sets the objectType-attribute as default. 
 */
public abstract class AbstractCommonSxmlStatement extends AbstractOracleStatement {

	/**
	 * Default constructor
	 */
	public AbstractCommonSxmlStatement() {
		super();
		// getObjectType() is virtual here, so a subclass override decides the stored type; without
		// an override the stored value is rewritten in upper case.
		setObjectType(getObjectType());
	}
	
	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public AbstractCommonSxmlStatement(final AbstractOracleChange change) {
		super(change);
		// Runs after the change's type was copied, so a subclass's fixed type replaces it.
		setObjectType(getObjectType());
	}
	
}
