/*
 * Emits one DropTypeBodyStatement built from this change for the dropOracleTypeBody entry. The
 * object type is fixed to TYPE_BODY, distinct from the TYPE_SPEC used for dropping the type
 * itself. No inverse is offered.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropTypeBodyStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(name="dropOracleTypeBody", description = "Drop oracle type body", priority = 1)
public class DropTypeBodyChange extends AbstractCommonPlSqlChange {
	
	public DropTypeBodyChange() {
		 super();
		 setObjectType("TYPE_BODY");
	}
	
	public DropTypeBodyChange(AbstractOracleChange other){
		// super(other) copies the fields first; resetting the type afterwards keeps it TYPE_BODY
		// even when copying from a type-spec change.
		super(other);
		setObjectType("TYPE_BODY");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		final DropTypeBodyStatement statement = new DropTypeBodyStatement(this);
        return new SqlStatement[]{
                statement
        };
	}

	@Override
	public String getConfirmationMessage() {
		// For a body named EMP_T this gives "Type Body EMP_T dropped".
		return MessageFormat.format("Type Body {0} dropped", getObjectName() );
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}
}
