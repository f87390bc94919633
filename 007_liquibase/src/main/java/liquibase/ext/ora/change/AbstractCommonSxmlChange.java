package liquibase.ext.ora.change;

/**
 * Base class for all sxml-based Oracle changes of the extension.
 */
public abstract class AbstractCommonSxmlChange extends AbstractOracleChange {

	/**
	 * Default constructor.
	 */
	public AbstractCommonSxmlChange() {
		super();
	}

	/**
	 * Copy constructor; the inverse changes are built this way from the change they undo.
	 *
	 * @param change instance of AbstractOracleChange to be copied.
	 */
	public AbstractCommonSxmlChange(AbstractOracleChange change) {
		super(change);
	}

}
