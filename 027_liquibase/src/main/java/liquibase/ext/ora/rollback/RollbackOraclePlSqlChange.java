/*
 * Defines the rollbackOraclePlSqlChange change. It can be built from another PL/SQL change by
 * copying that change's change set, object name, type, owner and source. generateStatements packs
 * these values into one RollbackOraclePlSqlStatement, plus the change-set id, file path and author
 * when a change set exists. The rollback change itself reports no rollback support.
 */
package liquibase.ext.ora.rollback;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "rollbackOraclePlSqlChange", description = "Rollback PlSql Object", priority = 1)
public class RollbackOraclePlSqlChange extends AbstractCommonPlSqlChange {
	public RollbackOraclePlSqlChange() {
	}

	/**
	 * The change set is copied first so the null check below can read the id, file and author from
	 * it. The object type is carried over from the source change because this class sets no type
	 * of its own.
	 */
	public RollbackOraclePlSqlChange(AbstractCommonPlSqlChange change) {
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
		return MessageFormat.format("Rollback completed successfully for {0} {1}", getSourceType(), getObjectName());
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		RollbackOraclePlSqlStatement stmt = new RollbackOraclePlSqlStatement();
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
