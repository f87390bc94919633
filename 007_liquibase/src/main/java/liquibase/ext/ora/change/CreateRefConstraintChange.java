/*
 * Defines the createOracleRefConstraint change, which turns its name, owner and source into a
 * single CreateRefConstraintStatement with replacement always on. The statement is tagged with the
 * change set's id, file and author when a change set is attached. Rollback is a
 * DropRefConstraintChange built from this change itself.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateRefConstraintStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "createOracleRefConstraint", description = "Create oracle Ref Constraint", priority = 1)
public class CreateRefConstraintChange extends AbstractCommonPlSqlChange {

	public CreateRefConstraintChange() {
		super();
		setObjectType("REFCONSTRAINT");
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Ref Constraint {0} created", getObjectName());
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		CreateRefConstraintStatement stmt = new CreateRefConstraintStatement();
		stmt.setObjectName(this.getObjectName());
		stmt.setObjectOwner(this.getOwnerName());
		// Hard-coded to true, so any replaceIfExists value held by this change is not passed on to
		// the statement.
		stmt.setReplaceIfExists(true);
		stmt.setSource(getSource());
		// A change not yet bound to a change set leaves id, file and author unset on the statement
		// instead of failing on null.
		if (getChangeSet() != null) {
			stmt.setId(getChangeSet().getId());
			stmt.setFile(getChangeSet().getFilePath());
			stmt.setAuthor(getChangeSet().getAuthor());
		}
		return new SqlStatement[] { stmt };
	}

	@Override
	protected Change[] createInverses() {
		// The drop takes this change's source: its ADD as DROP, up to the key's columns.
		return new Change[] { new DropRefConstraintChange(this) };
	}

}
