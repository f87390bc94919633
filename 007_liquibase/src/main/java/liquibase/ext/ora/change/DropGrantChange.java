package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropGrantStatement;
import liquibase.statement.SqlStatement;

/**
 * Drops a grant named by getObjectName; the object type is fixed to GRANT.
 */
@DatabaseChange(name="dropOracleGrant", description = "Drop oracle grant", priority = 1)
public class DropGrantChange extends AbstractCommonPlSqlChange {

	public DropGrantChange() {
		super();
		setObjectType("GRANT");
	}

	/**
	 * Copies the other change's fields, then forces the object type to GRANT.
	 */
	public DropGrantChange(AbstractOracleChange other) {
		super(other);
		setObjectType("GRANT");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		return new SqlStatement[] { new DropGrantStatement(this) };
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Grant {0} dropped", getObjectName());
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}
}
