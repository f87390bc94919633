/*
 * Maps a dropOracleConstraint change-log entry to a single DropConstraintStatement. The statement
 * carries the constraint name, owner and source, plus the change set's id, file path and author
 * when one is attached. Rollback is switched off: supportsRollback answers false for every
 * database, and createInverses builds no inverse change.
 */
package liquibase.ext.ora.droporacleconstraint;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "dropOracleConstraint", description = "Drop oracle Constraint", priority = 1)
public class DropConstraintChange extends AbstractCommonPlSqlChange {

    public DropConstraintChange() {
        setObjectType("CONSTRAINT");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Constraint {0} dropped", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        DropConstraintStatement statement = new DropConstraintStatement();
        statement.setObjectName(getObjectName());
        statement.setObjectOwner(getOwnerName());
        statement.setSource(getSource());
        // Without an attached change set, the statement gets no id, file or author.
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
        // No inverse is built, consistent with supportsRollback returning false above.
        return null;
    }
}
