package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to create an object of the schema from its SXML.
 */
public class CreateOracleSxmlStatement extends AbstractCommonSxmlStatement {

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public CreateOracleSxmlStatement(final AbstractOracleChange change) {
		super(change);
	}

}
