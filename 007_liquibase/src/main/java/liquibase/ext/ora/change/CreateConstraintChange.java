/*
 * Defines the createOracleConstraint change: both constructors set the object type to CONSTRAINT,
 * generateStatements wraps the change in a single CreateConstraintStatement, and createInverses
 * answers with a DropConstraintChange built from it.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateConstraintStatement;
import liquibase.statement.SqlStatement;

/**
 * Creating an Oracle constraint.
 * 
 */
@DatabaseChange(name = "createOracleConstraint", description = "Create oracle Constraint", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateConstraintChange extends AbstractCommonPlSqlChange
{
	
	public CreateConstraintChange()
	{
		setObjectType("CONSTRAINT");
	}
	
	/**
	 * The type is set after the parent constructor runs, so a copied change of another type is
	 * relabelled CONSTRAINT.
	 */
	public CreateConstraintChange(AbstractOracleChange change)
	{
		super(change);
		setObjectType("CONSTRAINT");
	}

    /* (non-Javadoc)
     * @see liquibase.change.AbstractChange#generateStatements(liquibase.database.Database)
     */
    @Override
    public SqlStatement[] generateStatements(Database database)
    {

        CreateConstraintStatement stmt = new CreateConstraintStatement(this);

        return new SqlStatement[] { stmt };
    }

    @Override
    public String getConfirmationMessage()
    {
        // MessageFormat fills in the object name, e.g. PK_EMP gives 'Constraint PK_EMP created'; a
        // null name prints as null.
        return MessageFormat.format("Constraint {0} created", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		DropConstraintChange inverse = new DropConstraintChange(this);
		return new Change[] { inverse };
	}
}
