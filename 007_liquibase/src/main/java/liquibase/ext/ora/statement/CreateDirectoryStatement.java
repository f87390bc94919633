package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to create a directory.
 */
public class CreateDirectoryStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public CreateDirectoryStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public CreateDirectoryStatement(final AbstractOracleChange change) {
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
