/*
 * Models a changelog step that creates an Oracle package specification. generateStatements builds
 * one CreatePackageSpecStatement with the name, owner, type, source and a replace flag.
 * createInverses builds a DropPackageSpecChange for rollback with the same values, taking the
 * replace flag from the change.
 */
package liquibase.ext.ora.createoraclepackagespec;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.droporaclepackagespec.DropPackageSpecChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "createOraclePackageSpec"
                , description = "Create oracle Package Spec"
                , priority = 1)
public class CreatePackageSpecChange extends AbstractCommonPlSqlChange {
    

    public CreatePackageSpecChange() {
        // Setting PACKAGE_SPEC at construction gives getObjectType a value to copy into both the
        // statement and the inverse.
        setObjectType("PACKAGE_SPEC");
    }
    
    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Package Spec {0} created", this.getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreatePackageSpecStatement stmt = new CreatePackageSpecStatement();
        stmt.setObjectName(this.getObjectName());
        stmt.setObjectOwner(this.getOwnerName());
        // The statement's own getObjectType returns PACKAGE_SPEC whatever is passed here.
        stmt.setObjectType(this.getObjectType());
        // The create statement always gets true, yet the inverse below copies the change's own
        // flag, so the two can differ.
        stmt.setReplaceIfExists(true);
        stmt.setSource(this.getSource());
        
        // A null changeset leaves the id, file and author unset.
        if (this.getChangeSet() != null) {
            stmt.setId(this.getChangeSet().getId());
            stmt.setFile(this.getChangeSet().getFilePath());
            stmt.setAuthor(this.getChangeSet().getAuthor());
        }
        
        return new SqlStatement[] {stmt};
    }
    
    @Override
    protected Change[] createInverses() {
        DropPackageSpecChange inverse = new DropPackageSpecChange();
        inverse.setObjectName(this.getObjectName());
        inverse.setOwnerName(this.getOwnerName());
        inverse.setObjectType(this.getObjectType());
        inverse.setReplaceIfExists(this.getReplaceIfExists());
        inverse.setSource(this.getSource());
        
        if (this.getChangeSet() != null) {
            inverse.setId(this.getChangeSet().getId());
            inverse.setFile(this.getChangeSet().getFilePath());
            inverse.setAuthor(this.getChangeSet().getAuthor());
        }
        
        return new Change[] {inverse};
    }
}
