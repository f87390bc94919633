/*
 * Defines an internal SXML change that, unlike the other create changes, keeps the object type it
 * is given. It copies chosen fields into a fresh CreateInternalSxmlStatement, which the executor
 * runs without reporting a result and which throws a DatabaseException on error instead of rolling
 * back. Its inverse is a DropInternalSxmlChange.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.CreateInternalSxmlStatement;
import liquibase.statement.SqlStatement;

/**
 * Creating an Oracle Sxml Functional code.
 * 
 */
@DatabaseChange(name = "CreateInternalSxmlChange", description = "Create Oracle Sxml Object", priority = ChangeMetaData.PRIORITY_DEFAULT)

public class CreateInternalSxmlChange extends AbstractCommonSxmlChange
{
	

	/**
	* Default constructor.
	*/
	public CreateInternalSxmlChange()
	{

	}

	/**
	* Generator constructor.
	* 
	* @param change instance of AbstractOracleChange
	*/
	public CreateInternalSxmlChange(AbstractOracleChange change)
	{
		super(change);
	}
	
	
	/*    (non-Javadoc)
	 * @see liquibase.change.AbstractChange#createInverses()
	 */
	@Override
	protected Change[] createInverses()
	{
		DropInternalSxmlChange stmt = new DropInternalSxmlChange(this);
		return new Change[] { stmt };
	}
	/* (non-Javadoc)
	 * @see liquibase.change.AbstractChange#generateStatements(liquibase.database.Database)
	 */
	@Override
	public SqlStatement[] generateStatements(Database database)
	{
		CreateInternalSxmlStatement stmt = new CreateInternalSxmlStatement();
	
		// Only name, owner, type, source and the changeset id, file and author are copied; id,
		// file and author are null when no changeset is attached.
		stmt.setObjectName(getObjectName());
		stmt.setObjectOwner(getOwnerName());
		stmt.setObjectType(getObjectType());
		stmt.setSource(getSource());
		stmt.setId(getId());
		stmt.setFile(getFile());
		stmt.setAuthor(getAuthor());
		return new SqlStatement[] { stmt };
	}

	@Override
	public String getConfirmationMessage()
	{
		// Example: type TABLE and name EMP give 'TABLE EMP created successfully'.
		return MessageFormat.format("{0} {1} created successfully", getObjectType(), getObjectName());
	}
}
