/*
 * Emits one DropTypeSpecStatement built from this change for the dropOracleTypeSpec entry. The
 * object type is fixed to TYPE_SPEC, and the confirmation calls it just a type. No inverse is
 * built, so rollback cannot recreate it.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropTypeSpecStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(name="dropOracleTypeSpec", description = "Drop oracle type", priority = 1)
public class DropTypeSpecChange extends AbstractCommonPlSqlChange {
	
	public DropTypeSpecChange() {
		 super();
		 setObjectType("TYPE_SPEC");
	}
	
	public DropTypeSpecChange(AbstractOracleChange other){
		// The type is reset after copying, so a change copied from a type-body change becomes
		// TYPE_SPEC here.
		super(other);
		setObjectType("TYPE_SPEC");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		final DropTypeSpecStatement statement = new DropTypeSpecStatement(this);
        return new SqlStatement[]{
                statement
        };
	}

	@Override
	public String getConfirmationMessage() {
		// For a type named EMP_T this gives "Type EMP_T dropped".
		return MessageFormat.format("Type {0} dropped", getObjectName() );
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}
}
