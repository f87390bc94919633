package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to drop an object of the schema that an SXML change made (the inverse of createSxmlObject).
 */
public class DropOracleSxmlStatement extends AbstractCommonSxmlStatement {

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public DropOracleSxmlStatement(final AbstractOracleChange change) {
		super(change);
	}

}
