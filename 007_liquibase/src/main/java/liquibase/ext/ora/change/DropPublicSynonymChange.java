/*
 * Turns the dropOraclePublicSynonym changeset entry into a single DropPublicSynonymStatement built
 * from this change. It reports the dropped synonym by name. Both constructors fix the object type
 * to SYNONYM, and the change offers no inverse, so rolling it back cannot bring the synonym back.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropPublicSynonymStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(name="dropOraclePublicSynonym", description = "Drop oracle public synonym", priority = 1)
public class DropPublicSynonymChange extends AbstractCommonPlSqlChange {
	
	public DropPublicSynonymChange() {
		 super();
		 setObjectType("SYNONYM");
	}
	
	public DropPublicSynonymChange(AbstractOracleChange other){
		// The type is set after the copy, so any type carried over from the other change is
		// replaced by SYNONYM.
		super(other);
		setObjectType("SYNONYM");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		final DropPublicSynonymStatement statement = new DropPublicSynonymStatement(this);
        return new SqlStatement[]{
                statement
        };
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Public Synonym {0} dropped", getObjectName() );
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}
}
