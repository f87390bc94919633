package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropProcedureStatement;
import liquibase.statement.SqlStatement;

/**
 * Only change here with an inverse: rolling back rebuilds the procedure through
 * CreateProcedureChange, copied from this change's fields, when the change carries its source.
 */
@DatabaseChange(name="dropOracleProcedure", description = "Drop oracle procedure", priority = 1)
public class DropProcedureChange extends AbstractCommonPlSqlChange {
	
	public DropProcedureChange() {
		 super();
		 setObjectType("PROCEDURE");
	}
	
	/**
	 * Copies the other change's fields, then forces the object type back to PROCEDURE.
	 */
	public DropProcedureChange(AbstractOracleChange other){
		super(other);
		setObjectType("PROCEDURE");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		final DropProcedureStatement statement = new DropProcedureStatement(this);
        return new SqlStatement[]{
                statement
        };
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Procedure {0} dropped", getObjectName() );
	}

	@Override
	protected Change[] createInverses() {
		// The inverse is built from this change, so its source text must still be set for the
		// recreate to work; without it there is none and rollback is not supported.
		if (getSource() == null || getSource().isBlank()) {
			return null;
		}
		return new Change[]{ new CreateProcedureChange(this) };
	}
}
