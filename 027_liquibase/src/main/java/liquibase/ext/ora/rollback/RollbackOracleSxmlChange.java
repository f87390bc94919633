/*
 * Defines the rollbackOracleSxmlChange change for SXML-based objects. The copy constructor takes
 * the change set, name, type, owner and source from an AbstractCommonSxmlChange.
 * generateStatements puts these into one RollbackOracleSxmlStatement, adding the id, file path and
 * author only when a change set is attached. The change declares no rollback of its own and builds
 * no inverses.
 */
package liquibase.ext.ora.rollback;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "rollbackOracleSxmlChange", description = "Create Oracle Sxml Object", priority = 1)
public class RollbackOracleSxmlChange extends AbstractCommonSxmlChange {

	public RollbackOracleSxmlChange() {
	}

	/**
	 * The change set is copied before the null check so the id, file and author come from the same
	 * change set the source change used.
	 */
	public RollbackOracleSxmlChange(AbstractCommonSxmlChange change) {
		setChangeSet(change.getChangeSet());
		setObjectName(change.getObjectName());
		setObjectType(change.getObjectType());
		setOwnerName(change.getOwnerName());
		setSource(change.getSource());
		if (getChangeSet() != null) {
			setId(getChangeSet().getId());
			setFile(getChangeSet().getFilePath());
			setAuthor(getChangeSet().getAuthor());
		}
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Rollback completed successfully for {0} {1}", getObjectType(), getObjectName());
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		RollbackOracleSxmlStatement stmt = new RollbackOracleSxmlStatement();
		stmt.setObjectName(getObjectName());
		stmt.setObjectOwner(getOwnerName());
		stmt.setObjectType(getObjectType());
		stmt.setSource(getSource());
		if (getChangeSet() != null) {
			stmt.setId(getChangeSet().getId());
			stmt.setFile(getChangeSet().getFilePath());
			stmt.setAuthor(getChangeSet().getAuthor());
		}

		return new SqlStatement[] { stmt };
	}

	@Override
	public boolean supportsRollback(Database database) {
		return false;
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}
}
