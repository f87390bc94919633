package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateProcedureStatement;
import liquibase.statement.SqlStatement;

/**
 * Creates a procedure named by getObjectName; the object type is fixed to PROCEDURE.
 */
@DatabaseChange(name="createOracleProcedure", description = "Create oracle procedure", priority = 1)
public class CreateProcedureChange extends AbstractCommonPlSqlChange {

	public CreateProcedureChange() {
		super();
		setObjectType("PROCEDURE");
	}

	/**
	 * Copies the other change's fields, then forces the object type to PROCEDURE.
	 */
	public CreateProcedureChange(AbstractOracleChange other) {
		super(other);
		setObjectType("PROCEDURE");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		return new SqlStatement[] { new CreateProcedureStatement(this) };
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Procedure {0} created", getObjectName());
	}

	@Override
	protected Change[] createInverses() {
		return new Change[] { new DropProcedureChange(this) };
	}
}
