package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropJobStatement;
import liquibase.statement.SqlStatement;

/**
 * Drops a job named by getObjectName; the object type is fixed to JOB.
 */
@DatabaseChange(name="dropOracleJob", description = "Drop oracle JOB", priority = 1)
public class DropJobChange extends AbstractCommonPlSqlChange {

	public DropJobChange() {
		super();
		setObjectType("JOB");
	}

	/**
	 * Copies the other change's fields, then forces the object type to JOB.
	 */
	public DropJobChange(AbstractOracleChange other) {
		super(other);
		setObjectType("JOB");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		return new SqlStatement[] { new DropJobStatement(this) };
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Job {0} dropped", getObjectName());
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}
}
