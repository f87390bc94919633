package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.CreateDbLinkChange;

/**
 * Statement to create a DB-link.
 */
public class CreateDbLinkStatement extends AbstractCommonPlSqlStatement {

	/**
	 * Default constructor
	 */
	public CreateDbLinkStatement() {
		super();
	}

	/**
	 * Constructor using a CreateDbLinkChange-change
	 */
	public CreateDbLinkStatement(CreateDbLinkChange createDbLinkChange) {
		super(createDbLinkChange);
	}

	/**
	 * The fixed type wins over the change's value, and the parent constructor stores it.
	 */
	@Override
	public String getObjectType() {
		return "DB_LINK";
	}

}
