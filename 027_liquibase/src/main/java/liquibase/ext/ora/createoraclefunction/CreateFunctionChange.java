/*
 * Models a changelog step that creates an Oracle function. generateStatements packs the name,
 * owner and source into one CreateFunctionStatement, and createInverses supplies a
 * DropFunctionChange for rollback.
 */
package liquibase.ext.ora.createoraclefunction;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.droporaclefunction.DropFunctionChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "createOracleFunction"
                , description = "Create oracle function"
                , priority = 1)
public class CreateFunctionChange extends AbstractCommonPlSqlChange {
    

    public CreateFunctionChange() {
        // Setting the type in the constructor makes it available to anything that reads it before
        // generation.
        setObjectType("FUNCTION");
    }
    
    @Override
    public String getConfirmationMessage() {
        // With an object name of CALC_TAX the message reads "Function CALC_TAX created".
        return MessageFormat.format("Function {0} created", this.getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreateFunctionStatement stmt = new CreateFunctionStatement();
        stmt.setObjectName(this.getObjectName());
        stmt.setObjectOwner(this.getOwnerName());
        // The replace flag is forced to true, so whatever replaceIfExists value the change holds
        // is ignored for the create statement.
        stmt.setReplaceIfExists(true);
        stmt.setSource(this.getSource());
        
        // The changeset may be null for a change built by hand; then the id, file and author stay
        // unset.
        if (this.getChangeSet() != null) {
            stmt.setId(this.getChangeSet().getId());
            stmt.setFile(this.getChangeSet().getFilePath());
            stmt.setAuthor(this.getChangeSet().getAuthor());
        }
        
        return new SqlStatement[] {stmt};
    }
    
    @Override
    protected Change[] createInverses() {
        DropFunctionChange inverse = new DropFunctionChange();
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
