package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropDirectoryStatement;
import liquibase.statement.SqlStatement;

/**
 * Drops a directory named by getObjectName; the object type is fixed to DIRECTORY.
 */
@DatabaseChange(name="dropOracleDirectory", description = "Drop oracle directory", priority = 1)
public class DropDirectoryChange extends AbstractCommonPlSqlChange {

	public DropDirectoryChange() {
		super();
		setObjectType("DIRECTORY");
	}

	/**
	 * Copies the other change's fields, then forces the object type to DIRECTORY.
	 */
	public DropDirectoryChange(AbstractOracleChange other) {
		super(other);
		setObjectType("DIRECTORY");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		return new SqlStatement[] { new DropDirectoryStatement(this) };
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Directory {0} dropped", getObjectName());
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}
}
