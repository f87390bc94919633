/*
 * Defines the createOracleSynonym change for a non-public synonym. generateStatements builds one
 * CreateSynonymStatement from the name, owner, source and the change's own replace flag.
 * createInverses builds a DropSynonymChange from the name, owner and source for rollback. Both add
 * the change set's id, file and author only when a change set is attached.
 */
package liquibase.ext.ora.createoraclesynonym;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.droporacleynonym.DropSynonymChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "createOracleSynonym", description = "Create oracle synonym", priority = 1)
public class CreateSynonymChange extends AbstractCommonPlSqlChange {
    public CreateSynonymChange() {
        super();
        // The same SYNONYM type the generated statement reports.
        setObjectType("SYNONYM");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Synonym {0} created", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(final Database database) {
        CreateSynonymStatement stmt = new CreateSynonymStatement();
        stmt.setObjectName(this.getObjectName());
        stmt.setObjectOwner(this.getOwnerName());
        // Unlike the other create changes here, the replace flag is taken from this change rather
        // than forced to true.
        stmt.setReplaceIfExists(this.getReplaceIfExists());
        stmt.setSource(getSource());
        // Without a change set, id, file and author stay unset instead of causing a null
        // dereference.
        if (getChangeSet() != null) {
            stmt.setId(getChangeSet().getId());
            stmt.setFile(getChangeSet().getFilePath());
            stmt.setAuthor(getChangeSet().getAuthor());
        }
        return new SqlStatement[]{stmt};
    }

    @Override
    protected Change[] createInverses() {
        // The inverse receives no replace flag or object type, only the identifying fields and the
        // change set's details.
        DropSynonymChange inverse = new DropSynonymChange();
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
