package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateTriggerStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "createOracleTrigger", description = "CREATE ORACLE TRIGGER", priority = 1)
public class CreateTriggerChange extends AbstractCommonPlSqlChange {

    public CreateTriggerChange() {
        super();
        // Type name shared with the statement, which also reports TRIGGER.
        setObjectType("TRIGGER");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Trigger {0} Created", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(final Database database) {
        // The statement copies the name, owner, replaceIfExists, source and the change set's id, file and author.
        return new SqlStatement[]{new CreateTriggerStatement(this)};
    }

    @Override
    protected Change[] createInverses() {
        // The inverse copies this change, so the same trigger is dropped.
        return new Change[]{new DropTriggerChange(this)};
    }
}
