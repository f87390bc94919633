package liquibase.ext.ora.change;

/**
 * Base class for all plsql-based Oracle changes (scripts, drops, and the create changes whose
 * source is generated from the database's metadata).
 */
public abstract class AbstractCommonPlSqlChange extends AbstractOracleChange {

	/**
	 * Default constructor.
	 */
	public AbstractCommonPlSqlChange() {
		super();
	}

	/**
	 * Copy constructor; the inverse changes are built this way from the change they undo.
	 *
	 * @param change instance of AbstractOracleChange to be copied.
	 */
	public AbstractCommonPlSqlChange(AbstractOracleChange change) {
		super(change);
	}

}
