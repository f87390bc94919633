/*
 * Defines the dropOracleProcedure change: it turns its name, owner and source into one
 * DropProcedureStatement and declares that it has no rollback. The type PROCEDURE set in the
 * constructor matches the type the statement returns.
 */
package liquibase.ext.ora.droporacleprocedure;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "dropOracleProcedure", description = "Drop oracle procedure", priority = 1)
public class DropProcedureChange extends AbstractCommonPlSqlChange {

    public DropProcedureChange() {
        setObjectType("PROCEDURE");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Procedure {0} dropped", getObjectName());
    }

    /**
     * Builds a new statement on each call and returns it as a one-element array. The changeset id,
     * file path and author are copied only when a changeset is attached. The replace flag is not
     * passed on.
     */
    public SqlStatement[] generateStatements(Database database) {
        DropProcedureStatement statement = new DropProcedureStatement();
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
     * Returns no inverse, matching supportsRollback returning false, so this drop cannot be undone
     * automatically.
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
