/*
 * Maps a dropOracleDbLink change-log entry to one DropDbLinkStatement holding the link name, owner
 * and source. When the change belongs to a change set, the statement also holds the change set's
 * id, file path and author. Once dropped, the link is not restored by rollback: supportsRollback
 * returns false and createInverses returns null.
 */
package liquibase.ext.ora.droporacledblink;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "dropOracleDbLink", description = "Drop oracle database link", priority = 1)
public class DropDbLinkChange extends AbstractCommonPlSqlChange {

    public DropDbLinkChange() {
        setObjectType("DB_LINK");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Database Link {0} dropped", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        DropDbLinkStatement statement = new DropDbLinkStatement();
        statement.setObjectName(getObjectName());
        statement.setObjectOwner(getOwnerName());
        statement.setSource(getSource());
        // Identity fields are copied only when a change set is present, avoiding a null
        // dereference.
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
        // Null signals that no inverse exists; supportsRollback already reports false.
        return null;
    }
}
