/*
 * Defines the dropOracleTypeSpec change, fixed to the TYPE_SPEC object type. generateStatements
 * copies the object name, owner and source into one DropTypeSpecStatement. It also copies the
 * change-set id, file path and author when a change set is attached. Rollback is declared
 * unsupported, so no inverses are built.
 */
package liquibase.ext.ora.droporacletypespec;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "dropOracleTypeSpec", description = "Drop oracle type", priority = 1)
public class DropTypeSpecChange extends AbstractCommonPlSqlChange {
	public DropTypeSpecChange() {
		setObjectType("TYPE_SPEC");
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Type {0} dropped", getObjectName());
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		DropTypeSpecStatement statement = new DropTypeSpecStatement();
		statement.setObjectName(getObjectName());
		statement.setObjectOwner(getOwnerName());
		statement.setSource(getSource());
		// A change may run without a change set, so id, file and author are copied only when one
		// exists; otherwise those statement fields stay unset.
		if (getChangeSet() != null) {
			statement.setId(getChangeSet().getId());
			statement.setFile(getChangeSet().getFilePath());
			statement.setAuthor(getChangeSet().getAuthor());
		}

		return new SqlStatement[] { statement };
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
