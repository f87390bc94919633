package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropConstraintStatement;
import liquibase.statement.SqlStatement;

/**
 * Drops a constraint named by getObjectName; the object type is fixed to CONSTRAINT.
 */
@DatabaseChange(name="dropOracleConstraint", description = "Drop oracle Constraint", priority = 1)
public class DropConstraintChange extends AbstractCommonPlSqlChange {

	public DropConstraintChange() {
		super();
		setObjectType("CONSTRAINT");
	}

	/**
	 * Copies the other change's fields, then forces the object type to CONSTRAINT.
	 */
	public DropConstraintChange(AbstractOracleChange other) {
		super(other);
		setObjectType("CONSTRAINT");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		return new SqlStatement[] { new DropConstraintStatement(this) };
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Constraint {0} dropped", getObjectName());
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}
}
