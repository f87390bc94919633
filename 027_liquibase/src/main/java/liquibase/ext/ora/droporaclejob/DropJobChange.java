/*
 * Maps a dropOracleJob change-log entry to one DropJobStatement holding the job name, owner and
 * source. When the change sits in a change set, the statement also holds that change set's id,
 * file path and author. The drop cannot be rolled back: supportsRollback returns false for any
 * database and no inverse is created.
 */
package liquibase.ext.ora.droporaclejob;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "dropOracleJob", description = "Drop oracle JOB", priority = 1)
public class DropJobChange extends AbstractCommonPlSqlChange {

    public DropJobChange() {
        setObjectType("TRIGGER");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Job {0} dropped", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        DropJobStatement statement = new DropJobStatement();
        statement.setObjectName(getObjectName());
        statement.setObjectOwner(getOwnerName());
        statement.setSource(getSource());
        // Skipped when no change set is attached, leaving id, file and author unset.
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
        // No inverse change exists for a dropped job.
        return null;
    }
}
