/*
 * Defines the dropSxmlObject change for Oracle, which produces one DropOracleSxmlStatement built
 * from itself and offers no inverse change.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import liquibase.ext.ora.statement.DropOracleSxmlStatement;

@DatabaseChange(name = "dropSxmlObject",
description = "Drop Oracle Sxml Object",
priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropOracleSxmlChange extends AbstractCommonSxmlChange {

    public DropOracleSxmlChange() {
    }

    /**
     * Takes an SXML change, which lets CreateOracleSxmlChange build this class from itself as its
     * inverse.
     */
    public DropOracleSxmlChange(AbstractCommonSxmlChange change) {
        super(change);

    }  
    @Override
    public SqlStatement[] generateStatements(Database database) {
        DropOracleSxmlStatement stmt = new DropOracleSxmlStatement(this);
        return new SqlStatement[] { stmt };
    }
    
    @Override
    public String getConfirmationMessage() {
        return MessageFormat.format("{0} {1} created successfully", getObjectType(), getObjectName());
    }

    @Override
    protected Change[] createInverses() {
        // Returns null rather than an empty array, so this change supplies no inverse.
        return null;
    }
}
