package liquibase.ext.ora.statement;

import liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Statement to rollback a plsql-based Oracle change.
 */
public class RollbackOraclePlSqlStatement extends AbstractCommonPlSqlStatement {

	/** 
	 * Default constructor
	 */
	public RollbackOraclePlSqlStatement() {
		super();
	}

	/**
	 * Constructor using a {@link AbstractOracleChange Change}-object
	 */
	public RollbackOraclePlSqlStatement(AbstractOracleChange change){
		super(change);
	}
	
	/**
	 * Builds a rollback from an existing statement; source, sourceType and relativeToChangelogFile
	 * are not copied, and replaceIfExists is always true.
	 */
	public RollbackOraclePlSqlStatement(AbstractOracleStatement stmt){
		super();
		setFile(stmt.getFile());
		setId(stmt.getId());
		setAuthor(stmt.getAuthor());
		setObjectName(stmt.getObjectName());
		setObjectOwner(stmt.getOwnerName());
		// getObjectType() returns the upper-cased or overridden value, so that form is what gets
		// stored.
		setObjectType(stmt.getObjectType());
		setReplaceIfExists(true);
	}
	
	
}
