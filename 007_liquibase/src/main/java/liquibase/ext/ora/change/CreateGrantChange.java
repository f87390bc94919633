/*
 * Defines the createOracleGrant change: both constructors set the object type to GRANT, the change
 * generates one CreateGrantStatement that takes the change itself, and createInverses supplies a
 * DropGrantChange built from it.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateGrantStatement;
import liquibase.statement.SqlStatement;

/**
 * Creating an Oracle Grant.
 * 
 */
@DatabaseChange(name = "createOracleGrant", description = "Create oracle grant", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateGrantChange extends AbstractCommonPlSqlChange
{
	
	public CreateGrantChange()
	{
		setObjectType("GRANT");
	}
	
	/**
	 * The parent constructor runs first, then GRANT overwrites whatever type came with the copied
	 * change.
	 */
	public CreateGrantChange(AbstractOracleChange change)
	{
		super(change);
		setObjectType("GRANT");
	}

    /* (non-Javadoc)
     * @see liquibase.change.AbstractChange#generateStatements(liquibase.database.Database)
     */
    @Override
    public SqlStatement[] generateStatements(Database database)
    {

        CreateGrantStatement stmt = new CreateGrantStatement(this);

        return new SqlStatement[] { stmt };
    }

    @Override
    public String getConfirmationMessage()
    {
        // The object name fills the placeholder, so a grant named READ_EMP reports 'Grant READ_EMP
        // created'.
        return MessageFormat.format("Grant {0} created", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		DropGrantChange inverse = new DropGrantChange(this);
		return new Change[] { inverse };
	}
}
