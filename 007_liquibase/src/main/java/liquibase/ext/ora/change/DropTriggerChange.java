/*
 * Wraps this change in a single DropTriggerStatement for the dropOracleTrigger entry and confirms
 * with the trigger's name. Both constructors force the object type to TRIGGER.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropTriggerStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(name="dropOracleTrigger", description = "Drop oracle trigger", priority = 1)
public class DropTriggerChange extends AbstractCommonPlSqlChange {
	
	public DropTriggerChange() {
		 super();
		 setObjectType("TRIGGER");
	}
	
	public DropTriggerChange(AbstractOracleChange other){
		// Runs after the copy so the copied object type never survives.
		super(other);
		setObjectType("TRIGGER");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		final DropTriggerStatement statement = new DropTriggerStatement(this);
        return new SqlStatement[]{
                statement
        };
	}

	@Override
	public String getConfirmationMessage() {
		// For a trigger named TRG_AUDIT this gives "Trigger TRG_AUDIT dropped".
		return MessageFormat.format("Trigger {0} dropped", getObjectName() );
	}

	@Override
	protected Change[] createInverses() {
		// No inverse change is built, so the trigger cannot be restored on rollback.
		return null;
	}
}
