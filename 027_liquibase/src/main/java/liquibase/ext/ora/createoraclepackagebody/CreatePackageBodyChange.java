/*
 * Models a changelog step that creates an Oracle package body. generateStatements copies the name,
 * owner, type, replace flag and source into one CreatePackageBodyStatement. createInverses builds
 * a DropPackageBodyChange that carries the same five values plus changeset metadata, for rollback.
 */
package liquibase.ext.ora.createoraclepackagebody;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.droporaclepackagebody.DropPackageBodyChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "createOraclePackageBody"
                , description = "Create oracle Package body"
                , priority = 1)
public class CreatePackageBodyChange extends AbstractCommonPlSqlChange {
    

    public CreatePackageBodyChange() {
        // The constructor sets PACKAGE_BODY so that the later copies of getObjectType into the
        // statement and the inverse have a value.
        setObjectType("PACKAGE_BODY");
    }
    
    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Package Body {0} created", this.getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreatePackageBodyStatement stmt = new CreatePackageBodyStatement();
        stmt.setObjectName(this.getObjectName());
        stmt.setObjectOwner(this.getOwnerName());
        // CreatePackageBodyStatement.getObjectType returns PACKAGE_BODY whatever is passed here.
        stmt.setObjectType(this.getObjectType());
        // The change's own replace flag is passed on, as in the database link change.
        stmt.setReplaceIfExists(this.getReplaceIfExists());
        stmt.setSource(this.getSource());
        
        if (this.getChangeSet() != null) {
            stmt.setId(this.getChangeSet().getId());
            stmt.setFile(this.getChangeSet().getFilePath());
            stmt.setAuthor(this.getChangeSet().getAuthor());
        }
        
        return new SqlStatement[] {stmt};
    }
    
    @Override
    protected Change[] createInverses() {
        DropPackageBodyChange inverse = new DropPackageBodyChange();
        inverse.setObjectName(this.getObjectName());
        inverse.setOwnerName(this.getOwnerName());
        inverse.setObjectType(this.getObjectType());
        // Unlike most of the inverses here, this drop change also receives the type and the
        // replace flag.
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
