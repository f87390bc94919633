/*
 * Models a changelog step that creates an Oracle grant. generateStatements turns the change's
 * name, owner and source into one CreateGrantStatement, and createInverses produces a
 * DropGrantChange that rollback can run.
 */
package liquibase.ext.ora.createoraclegrant;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.droporaclegrant.DropGrantChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "createOracleGrant"
                , description = "Create oracle grant"
                , priority = 1)
public class CreateGrantChange extends AbstractCommonPlSqlChange {
    

    public CreateGrantChange() {
        // The GRANT tag is set once at construction, before any setter or generator can read it.
        setObjectType("GRANT");
    }
    
    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Grant {0} created", this.getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreateGrantStatement stmt = new CreateGrantStatement();
        stmt.setObjectName(this.getObjectName());
        stmt.setObjectOwner(this.getOwnerName());
        // This is always true here, so the replaceIfExists value on the change never reaches the
        // statement.
        stmt.setReplaceIfExists(true);
        stmt.setSource(this.getSource());
        
        // Skipping this block on a null changeset leaves the id, file and author unset rather than
        // throwing.
        if (this.getChangeSet() != null) {
            stmt.setId(this.getChangeSet().getId());
            stmt.setFile(this.getChangeSet().getFilePath());
            stmt.setAuthor(this.getChangeSet().getAuthor());
        }
        
        return new SqlStatement[] {stmt};
    }
    
    @Override
    protected Change[] createInverses() {
        // The inverse copies the name, owner and source, but not the replace flag.
        DropGrantChange inverse = new DropGrantChange();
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
