/*
 * Models a changelog step that creates an Oracle procedure. generateStatements fills one
 * CreateProcedureStatement with the name, owner and source, and createInverses returns a
 * DropProcedureChange so rollback can remove it.
 */
package liquibase.ext.ora.createoracleprocedure;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.droporacleprocedure.DropProcedureChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "createOracleProcedure"
                , description = "Create oracle procedure"
                , priority = 1)
public class CreateProcedureChange extends AbstractCommonPlSqlChange {
    

    public CreateProcedureChange() {
        // The PROCEDURE tag is in place from construction, before any setter or generator reads
        // it.
        setObjectType("PROCEDURE");
    }
    
    @Override
    public String getConfirmationMessage() {
        // An object name of LOAD_DATA gives "Procedure LOAD_DATA created".
        return MessageFormat.format("Procedure {0} created", this.getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreateProcedureStatement stmt = new CreateProcedureStatement();
        stmt.setObjectName(this.getObjectName());
        stmt.setObjectOwner(this.getOwnerName());
        // This is forced to true, so the change's replaceIfExists setting does not reach this
        // statement.
        stmt.setReplaceIfExists(true);
        stmt.setSource(this.getSource());
        
        // Without a changeset, as for a change built in code, the id, file and author stay unset.
        if (this.getChangeSet() != null) {
            stmt.setId(this.getChangeSet().getId());
            stmt.setFile(this.getChangeSet().getFilePath());
            stmt.setAuthor(this.getChangeSet().getAuthor());
        }
        
        return new SqlStatement[] {stmt};
    }
    
    @Override
    protected Change[] createInverses() {
        // Only the name, owner and source, plus changeset metadata, go to the drop change.
        DropProcedureChange inverse = new DropProcedureChange();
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
