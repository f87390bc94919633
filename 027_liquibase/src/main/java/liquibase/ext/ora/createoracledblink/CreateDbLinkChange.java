/*
 * Models a changelog step that creates an Oracle database link. generateStatements copies its
 * name, owner, replace flag and source into a single CreateDbLinkStatement. createInverses builds
 * a matching DropDbLinkChange for rollback.
 */
package liquibase.ext.ora.createoracledblink;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.droporacledblink.DropDbLinkChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "createOracleDbLink"
                , description = "Create oracle database link"
                , priority = 1)
public class CreateDbLinkChange extends AbstractCommonPlSqlChange {
    

    public CreateDbLinkChange() {
        // Setting the type in the constructor puts it in place before any property setter runs.
        setObjectType("DB_LINK");
    }
    
    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Database Link {0} created", this.getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreateDbLinkStatement stmt = new CreateDbLinkStatement();
        stmt.setObjectName(this.getObjectName());
        stmt.setObjectOwner(this.getOwnerName());
        // The change's own replace flag passes through here, whereas the function, grant and
        // procedure changes force it to true.
        stmt.setReplaceIfExists(this.getReplaceIfExists());
        stmt.setSource(this.getSource());
        
        // A change built outside a changelog has no changeset, so the id, file and author are
        // simply left unset.
        if (this.getChangeSet() != null) {
            stmt.setId(this.getChangeSet().getId());
            stmt.setFile(this.getChangeSet().getFilePath());
            stmt.setAuthor(this.getChangeSet().getAuthor());
        }

        return new SqlStatement[] {stmt};
    }
    
    @Override
    protected Change[] createInverses() {
        // The drop inverse receives the name, owner and source, but no replace flag.
        DropDbLinkChange inverse = new DropDbLinkChange();
        inverse.setObjectName(this.getObjectName());
        inverse.setOwnerName(this.getOwnerName());
        inverse.setSource(this.getSource());
        
        if (this.getChangeSet() != null) {
            inverse.setId(this.getChangeSet().getId());
            inverse.setFile(this.getChangeSet().getFilePath());
            inverse.setAuthor(this.getChangeSet().getAuthor());
        }
        
        return new Change[] {inverse};
    }
}
