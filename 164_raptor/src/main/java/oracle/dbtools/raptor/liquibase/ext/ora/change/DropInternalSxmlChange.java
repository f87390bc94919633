/*
 * Defines the dropInternalSxmlObject change. It fills a DropInternalSxmlStatement field by field
 * from its own getters (name, owner, type, source, id, file and author) rather than passing itself
 * to a statement constructor, and it supplies no inverse.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropInternalSxmlStatement;

@DatabaseChange(name = "dropInternalSxmlObject",
description = "Drop Oracle Sxml Object",
priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropInternalSxmlChange extends AbstractCommonSxmlChange {

    public DropInternalSxmlChange() {
    }

    public DropInternalSxmlChange(AbstractOracleChange change) {
        super(change);

    }
    
    @Override
    public SqlStatement[] generateStatements(Database database) {
        DropInternalSxmlStatement stmt = new DropInternalSxmlStatement();
        stmt.setObjectName(getObjectName());
        // The change's ownerName becomes the statement's objectOwner.
        stmt.setObjectOwner(getOwnerName());
        stmt.setObjectType(getObjectType());
        stmt.setSource(getSource());
        // Id, file and author are passed as well, so the statement holds them alongside the object
        // fields.
        stmt.setId(getId());
        stmt.setFile(getFile());
        stmt.setAuthor(getAuthor());
        return new SqlStatement[] { stmt };
    }

    
    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("{0} {1} created successfully", getObjectType(), getObjectName());
    }


    @Override
    protected Change[] createInverses() {
        return null;
    }
}
