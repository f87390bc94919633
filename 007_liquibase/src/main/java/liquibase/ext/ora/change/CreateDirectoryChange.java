/*
 * Defines the createOracleDirectory change: each constructor sets the object type to DIRECTORY,
 * generation yields a single CreateDirectoryStatement built from the change, and rollback uses a
 * DropDirectoryChange created from it.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateDirectoryStatement;
import liquibase.statement.SqlStatement;

/**
 * Creating an Oracle directory.
 * 
 */
@DatabaseChange(name = "createOracleDirectory", description = "Create oracle diretory", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateDirectoryChange extends AbstractCommonPlSqlChange
{
	
	/**
	 * Copy constructor; setting DIRECTORY after the parent constructor overrides the copied type.
	 */
	public CreateDirectoryChange(AbstractOracleChange change)
	{
		super(change);
		setObjectType("DIRECTORY");
	}

	@Override
	protected Change[] createInverses() {

		// The inverse is created on each call from the current state of this change.
		return new Change[] { new DropDirectoryChange(this) };
	}
	
	public CreateDirectoryChange()
	{
		setObjectType("DIRECTORY");
	}

    /* (non-Javadoc)
     * @see liquibase.change.AbstractChange#generateStatements(liquibase.database.Database)
     */
    @Override
    public SqlStatement[] generateStatements(Database database)
    {

        CreateDirectoryStatement stmt = new CreateDirectoryStatement(this);

        return new SqlStatement[] { stmt };
    }

    @Override
    public String getConfirmationMessage()
    {
        // With object name DATA_DIR this returns 'Directory DATA_DIR created'.
        return MessageFormat.format("Directory {0} created", getObjectName());
    }

}
