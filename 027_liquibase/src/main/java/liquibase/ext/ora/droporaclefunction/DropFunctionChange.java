/*
 * Maps a dropOracleFunction change-log entry to one DropFunctionStatement. The statement is filled
 * with the function name, owner and source, plus the change set's id, file path and author when
 * present. Dropping is one-way here: supportsRollback returns false for every database and
 * createInverses returns null.
 */
package liquibase.ext.ora.droporaclefunction;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "dropOracleFunction", description = "Drop oracle function", priority = 1)
public class DropFunctionChange extends AbstractCommonPlSqlChange {

    public DropFunctionChange() {
        setObjectType("FUNCTION");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Function {0} dropped", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        DropFunctionStatement statement = new DropFunctionStatement();
        statement.setObjectName(getObjectName());
        statement.setObjectOwner(getOwnerName());
        statement.setSource(getSource());
        // Guarded so a change with no change set still yields a statement, just without id, file
        // or author.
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
        // No inverse change is built for a dropped function.
        return null;
    }
}
