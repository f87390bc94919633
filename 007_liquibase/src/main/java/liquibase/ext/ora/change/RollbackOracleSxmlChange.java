/*
 * Handles the rollbackOracleSxmlChange entry by loading a RollbackOracleSxmlStatement with this
 * change's name, owner, type, source, id, file and author. Unlike the PL/SQL changes, the
 * statement is filled field by field instead of being handed this change. The change builds no
 * inverse and reports that it does not support rollback itself.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.RollbackOracleSxmlStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(name="rollbackOracleSxmlChange", description = "Create Oracle Sxml Object", priority = 1)
public class RollbackOracleSxmlChange extends AbstractCommonSxmlChange {
	

    public RollbackOracleSxmlChange() {
        super();
    }
	

    public RollbackOracleSxmlChange(AbstractOracleChange other) {
        super(other);
    }
	
	@Override
	protected Change[] createInverses() {
		return null;
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        // The statement starts empty, so any field a generator needs must be copied below. A new
        // field on the change is not seen by the statement unless a setter call is added here.
        final RollbackOracleSxmlStatement stmt = new RollbackOracleSxmlStatement();
        stmt.setObjectName(getObjectName());
        // The change's owner name becomes the statement's object owner.
        stmt.setObjectOwner(getOwnerName());
        stmt.setObjectType(getObjectType());
        stmt.setSource(getSource());
        stmt.setId(getId());
        stmt.setFile(getFile());
        stmt.setAuthor(getAuthor());
        return new SqlStatement[]{
                stmt
        };
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Rollback completed successfully for {0} {1}", getObjectType(), getObjectName());
	}

    @Override
    public boolean supportsRollback( Database database ) {
        // This rollback step cannot itself be rolled back, and false is returned for every
        // database.
        return false;
    }

}
