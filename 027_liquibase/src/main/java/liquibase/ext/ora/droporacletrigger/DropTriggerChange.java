/*
 * Defines the dropOracleTrigger change: it turns its name, owner and source into one
 * DropTriggerStatement and declares that it has no rollback. The type TRIGGER set in the
 * constructor matches the type the statement returns.
 */
package liquibase.ext.ora.droporacletrigger;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "dropOracleTrigger", description = "Drop oracle trigger", priority = 1)
public class DropTriggerChange extends AbstractCommonPlSqlChange {

    public DropTriggerChange() {
        setObjectType("TRIGGER");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Trigger {0} dropped", getObjectName());
    }

    /**
     * Builds a new statement on each call. The changeset id, file path and author are copied only
     * when a changeset is attached; otherwise they stay unset.
     */
    public SqlStatement[] generateStatements(Database database) {
        DropTriggerStatement statement = new DropTriggerStatement();
        statement.setObjectName(getObjectName());
        statement.setObjectOwner(getOwnerName());
        statement.setSource(getSource());
        if (this.getChangeSet() != null) {
            statement.setId(this.getChangeSet().getId());
            statement.setFile(this.getChangeSet().getFilePath());
            statement.setAuthor(this.getChangeSet().getAuthor());
        }
        return new SqlStatement[]{statement};
    }

    /**
     * Returns no inverse, matching supportsRollback returning false, so this drop has no automatic
     * undo.
     */
    @Override
    protected Change[] createInverses() {
        return null;
    }

    @Override
    public boolean supportsRollback(Database database) {
        return false;
    }

}
