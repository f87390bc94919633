/*
 * Defines the createOraclePublicSynonym change. generateStatements builds one
 * CreatePublicSynonymStatement from the name, owner and source with replacement always on.
 * createInverses builds a DropPublicSynonymChange from the same three fields for rollback. Both
 * copy the change set's id, file and author only when a change set is attached, so a detached
 * change yields objects without them.
 */
package liquibase.ext.ora.createoraclepublicsynonym;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.droporaclepublicsynonym.DropPublicSynonymChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "createOraclePublicSynonym", description = "Create oracle Publicsynonym", priority = 1)
public class CreatePublicSynonymChange extends AbstractCommonPlSqlChange
{

    public CreatePublicSynonymChange() {
        super();
        // The change records SYNONYM as its type, while the statement it generates reports
        // PUBLIC_SYNONYM.
        setObjectType("SYNONYM");
    }

    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Public Synonym {0} created", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreatePublicSynonymStatement stmt = new CreatePublicSynonymStatement();
        stmt.setObjectName(this.getObjectName());
        stmt.setObjectOwner(this.getOwnerName());
        // Always true here; the change's own replaceIfExists value is not consulted.
        stmt.setReplaceIfExists(true);
        stmt.setSource(getSource());
        if (getChangeSet() != null) {
            stmt.setId(getChangeSet().getId());
            stmt.setFile(getChangeSet().getFilePath());
            stmt.setAuthor(getChangeSet().getAuthor());
        }
        return new SqlStatement[] { stmt };
    }

    @Override
    protected Change[] createInverses() {
        // The inverse carries the same name, owner and source, so rollback refers to the synonym
        // this change created; no object type or replace flag is set on it.
        DropPublicSynonymChange inverse = new DropPublicSynonymChange();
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
