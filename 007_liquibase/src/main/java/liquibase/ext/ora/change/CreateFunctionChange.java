/*
 * Defines the createOracleFunction change: constructors set the object type to FUNCTION,
 * generateStatements returns a single CreateFunctionStatement wrapping this change, and the
 * inverse is a DropFunctionChange built from it.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateFunctionStatement;
import liquibase.statement.SqlStatement;

/**
 * Creating an Oracle function.
 * 
 */
@DatabaseChange(name = "createOracleFunction", description = "Create oracle function", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateFunctionChange extends AbstractCommonPlSqlChange
{
	
	public CreateFunctionChange()
	{
		setObjectType("FUNCTION");
	}
	
	/**
	 * Copy constructor; FUNCTION is set after the parent constructor, so it replaces the source
	 * change's type.
	 */
	public CreateFunctionChange(AbstractOracleChange change)
	{
		super(change);
		setObjectType("FUNCTION");
	}

    /* (non-Javadoc)
     * @see liquibase.change.AbstractChange#generateStatements(liquibase.database.Database)
     */
    @Override
    public SqlStatement[] generateStatements(Database database)
    {

        CreateFunctionStatement stmt = new CreateFunctionStatement(this);

        return new SqlStatement[] { stmt };
    }

    @Override
    public String getConfirmationMessage()
    {
        // For a function named CALC_TAX this gives 'Function CALC_TAX created'.
        return MessageFormat.format("Function {0} created", getObjectName());
    }

	@Override
	protected Change[] createInverses() {

		return new Change[] { new DropFunctionChange(this) };
	}
}
