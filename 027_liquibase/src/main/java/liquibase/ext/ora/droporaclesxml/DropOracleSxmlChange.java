/*
 * Defines the dropSxmlObject change, which drops an SXML object of any type. No constructor fixes
 * the type here: the type this change reports is copied into a DropOracleSxmlStatement along with
 * the name, owner and source, and it is also shown in the confirmation message.
 */
package liquibase.ext.ora.droporaclesxml;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "dropSxmlObject", description = "Drop Oracle Sxml Object", priority = 1)
public class DropOracleSxmlChange extends AbstractCommonSxmlChange {

    @Override
    public String getConfirmationMessage() {
        // Puts the type first, so a TABLE named EMP gives "TABLE EMP dropped successfully".
        return MessageFormat.format("{0} {1} dropped successfully", getObjectType(), getObjectName());
    }
    
    /**
     * Builds a new statement on each call. The changeset id, file path and author are copied only
     * when a changeset is attached.
     */
    @Override
    public SqlStatement[] generateStatements(final Database database) {
        final DropOracleSxmlStatement stmt = new DropOracleSxmlStatement();
        stmt.setObjectName(this.getObjectName());
        stmt.setObjectOwner(this.getOwnerName());
        stmt.setObjectType(this.getObjectType());
        stmt.setSource(this.getSource());
        if (getChangeSet() != null) {
            stmt.setId(getChangeSet().getId());
            stmt.setFile(getChangeSet().getFilePath());
            stmt.setAuthor(getChangeSet().getAuthor());
        }
        return new SqlStatement[] { stmt };
    }

    /**
     * Returns false because createInverses below yields no inverse change.
     */
    @Override
	public boolean supportsRollback(final Database database) {
        return false;
    }

    @Override
    protected Change[] createInverses() {
        return null;
    }

}
