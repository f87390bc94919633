/*
 * Maps the dropOracleRefConstraint entry to one DropRefConstraintStatement made from this change.
 * Both constructors fix the object type to REFCONSTRAINT, and no inverse change is built for
 * rollback.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropRefConstraintStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(name="dropOracleRefConstraint", description = "Drop oracle Ref Constraint", priority = 1)
public class DropRefConstraintChange extends AbstractCommonPlSqlChange {
	
	public DropRefConstraintChange() {
		 super();
		 setObjectType("REFCONSTRAINT");
	}
	
	public DropRefConstraintChange(AbstractOracleChange other){
		// The copied fields come first and the type is set afterwards, so REFCONSTRAINT always
		// wins over the source change's type.
		super(other);
		setObjectType("REFCONSTRAINT");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		final DropRefConstraintStatement statement = new DropRefConstraintStatement(this);
        return new SqlStatement[]{
                statement
        };
	}

	@Override
	public String getConfirmationMessage() {
		// MessageFormat puts the object name in place of {0}, so a constraint named FK_EMP_DEPT
		// gives "Ref Constraint FK_EMP_DEPT dropped". A null name prints as null.
		return MessageFormat.format("Ref Constraint {0} dropped", getObjectName() );
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}
}
