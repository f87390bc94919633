/*
 * Rollback statement for SXML-based changes, built either empty or from another statement's
 * identity fields, with replace-if-exists forced to true.
 */
package liquibase.ext.ora.statement;

/**
 * Statement to rollback a sxml-based Oracle change.
 */
public class RollbackOracleSxmlStatement extends AbstractCommonSxmlStatement {

	/** 
	 * Default constructor
	 */
	public RollbackOracleSxmlStatement() {
		super();
	}

	public RollbackOracleSxmlStatement(AbstractOracleStatement stmt){
		super();
		setFile(stmt.getFile());
		setId(stmt.getId());
		setAuthor(stmt.getAuthor());
		setObjectName(stmt.getObjectName());
		setObjectOwner(stmt.getOwnerName());
		// The copied type is already uppercased by the source's getter.
		setObjectType(stmt.getObjectType());
		setReplaceIfExists(true);
	}
	
}
