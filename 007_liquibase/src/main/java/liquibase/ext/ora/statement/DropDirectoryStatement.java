package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to drop a directory.
 */
public class DropDirectoryStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public DropDirectoryStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public DropDirectoryStatement(final AbstractOracleChange change) {
		super(change);
	}

	/**
	 * Fixed type that overrides the change's objectType.
	 */
	@Override
	public String getObjectType() {
		return "DIRECTORY";
	}

}
