/*
 * Builds one drop statement for an sxml object from this change's fields and offers no inverse.
 * Unlike the fixed-type drop changes, neither constructor sets an object type, so the type is
 * whatever the copied change or a later setter supplies.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropInternalSxmlStatement;
import liquibase.statement.SqlStatement;

/**
 * Drops an Oracle Sxml object; the inverse of CreateInternalSxmlChange.
 */
@DatabaseChange(name = "DropInternalSxmlChange", description = "Drop Oracle Sxml Object", priority = 1)
public class DropInternalSxmlChange extends AbstractCommonSxmlChange {

	public DropInternalSxmlChange() {
	}

	/**
	 * Copies the other change's fields; the type comes from the copied change.
	 */
	public DropInternalSxmlChange(AbstractOracleChange change) {
		super(change);
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		// The statement is filled field by field instead of from this change, so a field added to
		// the change must also be copied here.
		DropInternalSxmlStatement stmt = new DropInternalSxmlStatement();
		stmt.setObjectName(getObjectName());
		stmt.setObjectOwner(getOwnerName());
		stmt.setObjectType(getObjectType());
		stmt.setSource(getSource());
		stmt.setId(getId());
		stmt.setFile(getFile());
		stmt.setAuthor(getAuthor());
		return new SqlStatement[] { stmt };
	}

	@Override
	public String getConfirmationMessage() {
		// The type leads the message; MessageFormat prints a null type as the text null.
		return MessageFormat.format("{0} {1} dropped successfully", getObjectType(), getObjectName());
	}

	@Override
	protected Change[] createInverses() {
		// Null here means no inverse change is built for rollback.
		return null;
	}
}
