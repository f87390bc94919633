package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropDbLinkStatement;
import liquibase.statement.SqlStatement;

/**
 * Drops a db link named by getObjectName; the object type is fixed to DB_LINK.
 */
@DatabaseChange(name="dropOracleDbLink", description = "Drop oracle database link", priority = 1)
public class DropDbLinkChange extends AbstractCommonPlSqlChange {

	public DropDbLinkChange() {
		super();
		setObjectType("DB_LINK");
	}

	/**
	 * Copies the other change's fields, then forces the object type to DB_LINK.
	 */
	public DropDbLinkChange(AbstractOracleChange other) {
		super(other);
		setObjectType("DB_LINK");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		return new SqlStatement[] { new DropDbLinkStatement(this) };
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Database link {0} dropped", getObjectName());
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}
}
