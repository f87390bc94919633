/*
 * Defines the createSxmlObject change, whose object type is not fixed but taken from the change
 * itself. generateStatements builds one CreateOracleSxmlStatement, and createInverses one
 * DropOracleSxmlChange for rollback. Each gets the name, owner, object type and source, plus the
 * change set's id, file and author when a change set is attached.
 */
package liquibase.ext.ora.createoraclesxml;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlChange;
import liquibase.ext.ora.droporaclesxml.DropOracleSxmlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "createSxmlObject", description = "Create Oracle Sxml Object", priority = 1)
public class CreateOracleSxmlChange extends AbstractCommonSxmlChange {
    @Override
    public String getConfirmationMessage() {
        // The type and name come from the change; for example, type VIEW and name V1 give "VIEW V1
        // created successfully".
        return MessageFormat.format("{0} {1} created successfully", getObjectType(), getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(final Database database) {
        CreateOracleSxmlStatement stmt = new CreateOracleSxmlStatement();
        stmt.setObjectName(this.getObjectName());
        stmt.setObjectOwner(this.getOwnerName());
        // The type must be copied explicitly because it varies per change; unlike the PL/SQL
        // changes, no replaceIfExists flag is set here.
        stmt.setObjectType(this.getObjectType());
        stmt.setSource(getSource());
        if (getChangeSet() != null) {
            stmt.setId(getChangeSet().getId());
            stmt.setFile(getChangeSet().getFilePath());
            stmt.setAuthor(getChangeSet().getAuthor());
        }
        return new SqlStatement[]{stmt};
    }

    @Override
    protected Change[] createInverses() {
        DropOracleSxmlChange stmt = new DropOracleSxmlChange();
        stmt.setObjectName(getObjectName());
        stmt.setOwnerName(getOwnerName());
        // The inverse gets the same type as well as the name and owner, so rollback addresses the
        // same kind of object under the same name.
        stmt.setObjectType(this.getObjectType());
        stmt.setSource(getSource());
        if (getChangeSet() != null) {
            stmt.setId(getChangeSet().getId());
            stmt.setFile(getChangeSet().getFilePath());
            stmt.setAuthor(getChangeSet().getAuthor());
        }
        return new Change[]{stmt};
    }
}
