package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateOracleSxmlStatement;
import liquibase.statement.SqlStatement;

/**
 * Creating an object of the schema from its SXML: the change set that lb generate-schema and
 * lb generate-object write for an SXML type (table, view, index, sequence, ...).
 */
@DatabaseChange(name = "createSxmlObject", description = "Create Oracle Sxml Object", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateOracleSxmlChange extends AbstractCommonSxmlChange
{

	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		// The type is the change's own (the SXML's), and the id, file and author come along.
		return new SqlStatement[] { new CreateOracleSxmlStatement(this) };
	}

	@Override
	public String getConfirmationMessage()
	{
		return MessageFormat.format("{0} {1} created successfully", getObjectType(), getObjectName());
	}
}
