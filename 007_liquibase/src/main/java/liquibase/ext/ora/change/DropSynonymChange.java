/*
 * Builds one DropSynonymStatement from this change for the dropOracleSynonym entry and confirms
 * with the synonym's name. Both constructors set the object type to SYNONYM, the same value the
 * public-synonym drop uses.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropSynonymStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(name="dropOracleSynonym", description = "Drop oracle synonym", priority = 1)
public class DropSynonymChange extends AbstractCommonPlSqlChange {
	
	public DropSynonymChange() {
		 super();
		 setObjectType("SYNONYM");
	}
	
	public DropSynonymChange(AbstractOracleChange other){
		// Setting the type after super(other) overrides whatever type the copied change held.
		super(other);
		setObjectType("SYNONYM");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		final DropSynonymStatement statement = new DropSynonymStatement(this);
        return new SqlStatement[]{
                statement
        };
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Synonym {0} dropped", getObjectName() );
	}

	@Override
	protected Change[] createInverses() {
		// No inverse is produced, so a rollback has nothing to recreate the dropped synonym from.
		return null;
	}
}
