package liquibase.ext.ora.createoracletrigger;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.droporacletrigger.DropTriggerChange;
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
        CreateTriggerStatement stmt = new CreateTriggerStatement();
        stmt.setObjectName(this.getObjectName());
        stmt.setObjectOwner(this.getOwnerName());
        // Replacement follows the change's replaceIfExists setting rather than being forced on.
        stmt.setReplaceIfExists(this.getReplaceIfExists());
        stmt.setSource(getSource());
        // Without a changeset, id, file and author stay unset on the statement.
        if (getChangeSet() != null) {
            stmt.setId(getChangeSet().getId());
            stmt.setFile(getChangeSet().getFilePath());
            stmt.setAuthor(getChangeSet().getAuthor());
        }
        return new SqlStatement[]{stmt};
    }

    @Override
    protected Change[] createInverses() {
        DropTriggerChange inverse = new DropTriggerChange();
        inverse.setObjectName(getObjectName());
        inverse.setOwnerName(getOwnerName());
        inverse.setSource(getSource());
        if (getChangeSet() != null) {
            inverse.setId(getChangeSet().getId());
            inverse.setFile(getChangeSet().getFilePath());
            inverse.setAuthor(getChangeSet().getAuthor());
        }
        return new Change[]{inverse};
    }
}
