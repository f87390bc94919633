/*
 * Defines the createOracleDbLink change for database links: each constructor sets the object type
 * to DB_LINK, the change turns into one CreateDbLinkStatement that reads from the change, and its
 * inverse is a DropDbLinkChange made from it.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateDbLinkStatement;
import liquibase.statement.SqlStatement;

/**
 * Creating an Oracle database link.
 * 
 */
@DatabaseChange(name = "createOracleDbLink", description = "Create oracle database link", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateDbLinkChange extends AbstractCommonPlSqlChange
{
	
	public CreateDbLinkChange()
	{
		setObjectType("DB_LINK");
	}
	
	/**
	 * Copy constructor; DB_LINK is set last, so it wins over the type of the copied change.
	 */
	public CreateDbLinkChange(AbstractOracleChange change)
	{
		super(change);
		setObjectType("DB_LINK");
	}

    /* (non-Javadoc)
     * @see liquibase.change.AbstractChange#generateStatements(liquibase.database.Database)
     */
    @Override
    public SqlStatement[] generateStatements(Database database)
    {

        CreateDbLinkStatement stmt = new CreateDbLinkStatement(this);

        return new SqlStatement[] { stmt };
    }

    @Override
    public String getConfirmationMessage()
    {
        // For object name REMOTE_HR the message reads 'Database Link REMOTE_HR created'.
        return MessageFormat.format("Database Link {0} created", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		DropDbLinkChange inverse = new DropDbLinkChange(this);
		return new Change[] { inverse };
	}
}
