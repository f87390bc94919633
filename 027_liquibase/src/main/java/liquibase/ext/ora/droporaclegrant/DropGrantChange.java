/*
 * Maps a dropOracleGrant change-log entry to a single DropGrantStatement. The statement carries
 * the grant name, owner and source, plus the change set's id, file path and author when one is
 * attached. Rollback is unsupported: supportsRollback answers false and createInverses returns
 * null, so the grant is not re-created.
 */
package liquibase.ext.ora.droporaclegrant;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "dropOracleGrant", description = "Drop oracle grant", priority = 1)
public class DropGrantChange extends AbstractCommonPlSqlChange {

    public DropGrantChange() {
        setObjectType("GRANT");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Grant {0} dropped", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        DropGrantStatement statement = new DropGrantStatement();
        statement.setObjectName(getObjectName());
        statement.setObjectOwner(getOwnerName());
        statement.setSource(getSource());
        // The change set's id, file and author are copied only when a change set is attached.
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
        // Null rather than an inverse, matching supportsRollback returning false.
        return null;
    }
}
