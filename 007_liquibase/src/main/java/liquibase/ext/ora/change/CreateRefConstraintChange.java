package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateRefConstraintStatement;
import liquibase.statement.SqlStatement;

/**
 * Creating a table's foreign keys from their DDL (ALTER TABLE ... ADD): the change set that lb
 * generate-schema writes for the keys of tables that refer to each other.
 */
@DatabaseChange(name = "createOracleRefConstraint", description = "Create oracle Ref Constraint", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateRefConstraintChange extends AbstractCommonPlSqlChange
{

	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		return new SqlStatement[] { new CreateRefConstraintStatement(this) };
	}

	@Override
	public String getConfirmationMessage()
	{
		return MessageFormat.format("Ref Constraint {0} created", getObjectName());
	}

	@Override
	protected Change[] createInverses()
	{
		// The drop takes this change's source: its ADD as DROP, up to the key's columns.
		return new Change[] { new DropRefConstraintChange(this) };
	}
}
