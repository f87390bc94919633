package liquibase.ext.ora.statement;

/**
 * Statement to create SQLCL-specific objects/types.
 */
public class CreateInternalSxmlStatement extends AbstractCommonSxmlStatement {

	/**
	 * Default constructor
	 */
	public CreateInternalSxmlStatement() {
		super();
	}

}
