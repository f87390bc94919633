/*
 * Defines the dropOracleRefConstraint change: it turns its name, owner and source into one
 * DropRefConstraintStatement and declares that it has no rollback. The type REFCONSTRAINT set in
 * the constructor matches the type the statement returns.
 */
package liquibase.ext.ora.droporaclerefconstraint;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "dropOracleRefConstraint", description = "Drop oracle Ref Constraint", priority = 1)
public class DropRefConstraintChange extends AbstractCommonPlSqlChange {

    public DropRefConstraintChange() {
        setObjectType("REFCONSTRAINT");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Ref Constraint {0} dropped", getObjectName());
    }

    /**
     * Returns false because createInverses below yields no inverse change.
     */
    @Override
    public boolean supportsRollback(Database database) {
        return false;
    }

    /**
     * Builds a new statement on each call. The changeset id, file path and author are copied only
     * when a changeset is attached; a change used outside a changeset leaves them unset.
     */
    @Override
    public SqlStatement[] generateStatements(Database database) {
        DropRefConstraintStatement statement = new DropRefConstraintStatement();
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

    @Override
    protected Change[] createInverses() {
        return null;
    }

}
