/*
 * Defines the createOracleTypeBody change. generateStatements turns the name, owner and source
 * into one CreateTypeBodyStatement with replacement always on. createInverses builds a
 * DropTypeBodyChange from the same fields for rollback. Each copies the change set's id, file and
 * author only when a change set is attached, so a detached change leaves them unset.
 */
package liquibase.ext.ora.createoracletypebody;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.droporacletypebody.DropTypeBodyChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "createOracleTypeBody", description = "Create oracle Type Body", priority = 1)
public class CreateTypeBodyChange extends AbstractCommonPlSqlChange {
    public CreateTypeBodyChange() {
        super();
        // Matches the TYPE_BODY type reported by the generated statement.
        setObjectType("TYPE_BODY");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Type Body {0} created", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(final Database database) {
        CreateTypeBodyStatement stmt = new CreateTypeBodyStatement();
        stmt.setObjectName(this.getObjectName());
        stmt.setObjectOwner(this.getOwnerName());
        // Forced to true; any replaceIfExists value on the change is ignored.
        stmt.setReplaceIfExists(true);
        stmt.setSource(getSource());
        // The null check lets a change with no change set still produce a statement, just without
        // id, file and author.
        if (getChangeSet() != null) {
            stmt.setId(getChangeSet().getId());
            stmt.setFile(getChangeSet().getFilePath());
            stmt.setAuthor(getChangeSet().getAuthor());
        }
        return new SqlStatement[]{stmt};
    }

    @Override
    protected Change[] createInverses() {
        // Rollback targets the same type body by name and owner; the inverse gets no object type
        // or replace flag from here.
        DropTypeBodyChange inverse = new DropTypeBodyChange();
        inverse.setObjectName(getObjectName());
        inverse.setOwnerName(getOwnerName());
        inverse.setSource(getSource());
        if (getChangeSet() != null) {
            inverse.setId(getChangeSet().getId());
            inverse.setFile(getChangeSet().getFilePath());
            inverse.setAuthor(getChangeSet().getAuthor());
        }
        return new Change[]{inverse};
    }
}
