package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.DropCommentStatement;
import liquibase.statement.SqlStatement;

/**
 * Drops a comment named by getObjectName; the object type is fixed to COMMENT.
 */
@DatabaseChange(name="dropOracleComment", description = "Drop oracle comment", priority = 1)
public class DropCommentChange extends AbstractCommonPlSqlChange {

	public DropCommentChange() {
		super();
		setObjectType("COMMENT");
	}

	/**
	 * Copies the other change's fields, then forces the object type to COMMENT.
	 */
	public DropCommentChange(AbstractOracleChange other) {
		super(other);
		setObjectType("COMMENT");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		return new SqlStatement[] { new DropCommentStatement(this) };
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Comment {0} dropped", getObjectName());
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}
}
