/*
 * Defines the createSxmlObject change for Oracle: it turns itself into one
 * CreateOracleSxmlStatement and supplies a DropOracleSxmlChange built from itself as its inverse.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import liquibase.ext.ora.statement.CreateOracleSxmlStatement;

@DatabaseChange(name = "createSxmlObject",
description = "Create Oracle Sxml Object",
priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateOracleSxmlChange extends AbstractCommonSxmlChange {

    public CreateOracleSxmlChange() {
    }
    

    /**
     * Hands the given change to the superclass constructor, so a change can be built from another
     * change's settings.
     */
    public CreateOracleSxmlChange(AbstractOracleChange change) {
        super(change);
    }
    
    @Override
    protected Change[] createInverses() {
        // The single inverse is a drop change constructed from this change.
        Change[] result = new Change[1];
        DropOracleSxmlChange inverse = new DropOracleSxmlChange(this);
        result[0]= inverse;
        return result;
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreateOracleSxmlStatement stmt = new CreateOracleSxmlStatement(this);
        return new SqlStatement[] { stmt };
    }
    @Override
    public String getConfirmationMessage() {
        // Example: object type TABLE and name EMP give "TABLE EMP created successfully".
        return MessageFormat.format("{0} {1} created successfully", getObjectType(), getObjectName());
    }
}
