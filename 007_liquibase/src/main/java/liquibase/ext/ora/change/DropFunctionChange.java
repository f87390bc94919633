package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropFunctionStatement;
import liquibase.statement.SqlStatement;

/**
 * Drops a function named by getObjectName; the object type is fixed to FUNCTION.
 */
@DatabaseChange(name="dropOracleFunction", description = "Drop oracle function", priority = 1)
public class DropFunctionChange extends AbstractCommonPlSqlChange {

	public DropFunctionChange() {
		super();
		setObjectType("FUNCTION");
	}

	/**
	 * Copies the other change's fields, then forces the object type to FUNCTION.
	 */
	public DropFunctionChange(AbstractOracleChange other) {
		super(other);
		setObjectType("FUNCTION");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		return new SqlStatement[] { new DropFunctionStatement(this) };
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Function {0} dropped", getObjectName());
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}
}
