/*
 * Defines the createOracleComment change, whose constructors set the object type to COMMENT. It
 * becomes one CreateCommentStatement built from the change itself, and its rollback is a
 * DropCommentChange built from it.
 */
package liquibase.ext.ora.change;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateCommentStatement;
import liquibase.statement.SqlStatement;

/**
 * Creating an Oracle comment on "anything".
 * 
 */
@DatabaseChange(name = "createOracleComment", description = "Create oracle comment", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateCommentChange extends AbstractCommonPlSqlChange
{
	
	public CreateCommentChange()
	{
		setObjectType("COMMENT");
	}
	
	/**
	 * The source change goes to the parent constructor first, so setting the type afterwards
	 * replaces whatever type the source carried.
	 */
	public CreateCommentChange(AbstractOracleChange change)
	{
		super(change);
		setObjectType("COMMENT");
	}

    /* (non-Javadoc)
     * @see liquibase.change.AbstractChange#generateStatements(liquibase.database.Database)
     */
    @Override
    public SqlStatement[] generateStatements(Database database)
    {
        CreateCommentStatement statement = new CreateCommentStatement(this);
        return new SqlStatement[] { statement };
    }

    @Override
    public String getConfirmationMessage()
    {
        return "Comment created";
    }

	@Override
	protected Change[] createInverses() {
		// Returns one inverse change, made fresh from this change on each call.
		DropCommentChange inverse = new DropCommentChange(this);
		return new Change[] { inverse };
	}
}
