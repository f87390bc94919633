/*
 * Defines the runOracleScript change with object type SCRIPT. generateStatements turns its name,
 * owner, source type, replace-if-exists flag and source into one RunOracleScriptStatement. It adds
 * the change-set id, file path and author when a change set is attached. Rollback is reported
 * unsupported and no inverses are produced.
 */
package liquibase.ext.ora.runoraclescript;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.statement.SqlStatement;

@DatabaseChange(name = "runOracleScript", description = "Run Oracle Script", priority = 1)
public class RunOracleScriptChange extends AbstractCommonPlSqlChange {
	public RunOracleScriptChange() {
		setObjectType("SCRIPT");
	}

	@Override
	public String getConfirmationMessage() {
		return MessageFormat.format("Script executed successfully", getObjectName());
	}

	@Override
	public boolean supportsRollback(Database database) {
		return false;
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		RunOracleScriptStatement stmt = new RunOracleScriptStatement();
		stmt.setObjectName(getObjectName());
		stmt.setObjectOwner(getOwnerName());
		// Unlike the drop changes, this change also passes the source type and the
		// replace-if-exists flag to the statement.
		stmt.setSourceType(getSourceType());
		stmt.setReplaceIfExists(getReplaceIfExists());
		stmt.setSource(getSource());
		
		
		if (getChangeSet() != null) {
			stmt.setId(getChangeSet().getId());
			stmt.setFile(getChangeSet().getFilePath());
			stmt.setAuthor(getChangeSet().getAuthor());
		}

		return new SqlStatement[] { stmt };
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}
}
