/*
 * Maps a dropOracleDirectory change-log entry to a single DropDirectoryStatement. The statement
 * carries the directory name, owner and source, plus the change set's id, file path and author
 * when a change set is attached. Rollback is refused for every database, and no inverse change is
 * produced.
 */
package liquibase.ext.ora.droporacledirectory;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "dropOracleDirectory", description = "Drop oracle directory", priority = 1)
public class DropDirectoryChange extends AbstractCommonPlSqlChange {

    public DropDirectoryChange() {
        setObjectType("DIRECTORY");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Directory {0} dropped", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        DropDirectoryStatement statement = new DropDirectoryStatement();
        statement.setObjectName(getObjectName());
        statement.setObjectOwner(getOwnerName());
        statement.setSource(getSource());
        // Identity fields come from the owning change set and are skipped when there is none.
        if (getChangeSet() != null) {
            statement.setId(getChangeSet().getId());
            statement.setFile(getChangeSet().getFilePath());
            statement.setAuthor(getChangeSet().getAuthor());
        }
        return new SqlStatement[] {statement};
    }

    @Override
    public boolean supportsRollback(Database database) {
        return false;
    }

    @Override
    protected Change[] createInverses() {
        // Returns null because the drop has no inverse, matching supportsRollback returning false.
        return null;
    }
}
