package liquibase.ext.ora.statement;

/**
 * Statement to drop SQLCL-specific objects/types.
 */
public class DropInternalSxmlStatement extends AbstractCommonSxmlStatement {

	/**
	 * Default constructor
	 */
	public DropInternalSxmlStatement() {
		super();
	}

}
