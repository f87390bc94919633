/*
 * Defines the createOracleJob change: each constructor sets the object type to JOB, generation
 * produces a single CreateJobStatement built from this change, and its inverse is a DropJobChange
 * created from it.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateJobStatement;
import liquibase.statement.SqlStatement;

/**
 * Creating an Oracle job.
 * 
 */
@DatabaseChange(name = "createOracleJob", description = "CREATE ORACLE JOB", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateJobChange extends AbstractCommonPlSqlChange
{
	
	public CreateJobChange()
	{
		setObjectType("JOB");
	}
	
	/**
	 * Copy constructor; JOB is assigned after the parent constructor, overriding the copied type.
	 */
	public CreateJobChange(AbstractOracleChange change)
	{
		super(change);
		setObjectType("JOB");
	}

    /* (non-Javadoc)
     * @see liquibase.change.AbstractChange#generateStatements(liquibase.database.Database)
     */
    @Override
    public SqlStatement[] generateStatements(Database database)
    {

        CreateJobStatement stmt = new CreateJobStatement(this);

        return new SqlStatement[] { stmt };
    }

    @Override
    public String getConfirmationMessage()
    {
        // Note the capital C: a job named NIGHTLY_LOAD reports 'Job NIGHTLY_LOAD Created'.
        return MessageFormat.format("Job {0} Created", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		DropJobChange inverse = new DropJobChange(this);
		return new Change[] { inverse };
	}
}
