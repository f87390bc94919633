/*
 * Defines the dropOracleTypeBody change: it turns its name, owner and source into one
 * DropTypeBodyStatement and declares that it has no rollback. The type TYPE_BODY set in the
 * constructor matches the type the statement returns.
 */
package liquibase.ext.ora.droporacletypebody;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "dropOracleTypeBody", description = "Drop oracle type body", priority = 1)
public class DropTypeBodyChange extends AbstractCommonPlSqlChange {

    public DropTypeBodyChange() {
        setObjectType("TYPE_BODY");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Type Body {0} dropped", getObjectName());
    }

    /**
     * Builds a new statement on each call. The changeset id, file path and author are copied only
     * when a changeset is attached; otherwise they stay unset.
     */
    public SqlStatement[] generateStatements(Database database) {
        DropTypeBodyStatement statement = new DropTypeBodyStatement();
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
