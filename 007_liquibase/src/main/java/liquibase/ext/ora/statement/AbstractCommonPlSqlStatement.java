package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement for all plsql-based Oracle changes.
 * Sets the objectType-attribute as default. 
 */
public abstract class AbstractCommonPlSqlStatement extends AbstractOracleStatement {

	/**
	 * Default constructor
	 */
	public AbstractCommonPlSqlStatement() {
		super();
		// getObjectType() is virtual here, so a subclass override decides the stored type; without
		// an override this only rewrites the stored value in upper case.
		setObjectType(getObjectType());
	}
	
	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public AbstractCommonPlSqlStatement(final AbstractOracleChange change) {
		super(change);
		// Runs after the change's type was copied, so a subclass's fixed type replaces whatever
		// the change carried.
		setObjectType(getObjectType());
	}
	
}
