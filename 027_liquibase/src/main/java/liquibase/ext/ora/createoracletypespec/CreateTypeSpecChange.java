/*
 * Turns a createOracleTypeSpec change-log entry into one CreateTypeSpecStatement that creates the
 * named Oracle type specification. It also builds a DropTypeSpecChange as the inverse, so rolling
 * back drops the same type. Both generateStatements and createInverses copy the same name, owner
 * and source. When a change set is attached, they also copy its id, file path and author.
 */
package liquibase.ext.ora.createoracletypespec;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.droporacletypespec.DropTypeSpecChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "createOracleTypeSpec", description = "Create oracle Type", priority = 1)
public class CreateTypeSpecChange extends AbstractCommonPlSqlChange {

    public CreateTypeSpecChange() {
        setObjectType("TYPE_SPEC");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Type {0} created", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreateTypeSpecStatement stmt = new CreateTypeSpecStatement();
        stmt.setObjectName(getObjectName());
        stmt.setObjectOwner(getOwnerName());
        // Replace is forced on here, so the statement always asks to replace an existing type spec
        // whatever the change's own replaceIfExists holds.
        stmt.setReplaceIfExists(true);
        stmt.setSource(getSource());
        // A change built outside any change set has no id, file or author, so these stay unset on
        // the statement.
        if (getChangeSet() != null) {
            stmt.setId(getChangeSet().getId());
            stmt.setFile(getChangeSet().getFilePath());
            stmt.setAuthor(getChangeSet().getAuthor());
        }
        return new SqlStatement[] {stmt};
    }

    @Override
    protected Change[] createInverses() {
        // The inverse carries the same object name, owner and source, so rollback targets exactly
        // the type this change created.
        DropTypeSpecChange inverse = new DropTypeSpecChange();
        inverse.setObjectName(getObjectName());
        inverse.setOwnerName(getOwnerName());
        inverse.setSource(getSource());
        if (getChangeSet() != null) {
            inverse.setId(getChangeSet().getId());
            inverse.setFile(getChangeSet().getFilePath());
            inverse.setAuthor(getChangeSet().getAuthor());
        }
        return new Change[] {inverse};
    }
}
