package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to create a comment.
 */
public class CreateCommentStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public CreateCommentStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public CreateCommentStatement(final AbstractOracleChange change) {
		super(change);
	}

	/**
	 * Fixed type that overrides the change's objectType.
	 */
	@Override
	public String getObjectType() {
		return "COMMENT";
	}

}
