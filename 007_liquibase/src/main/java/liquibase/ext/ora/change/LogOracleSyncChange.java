/*
 * Registered as LogOracleSyncChange, it passes this change to one LogOracleSyncStatement. Like the
 * action logger, it fixes the type to SCRIPT, builds no inverse and returns an empty confirmation.
 */
package liquibase.ext.ora.change;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.LogOracleSyncStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(name="LogOracleSyncChange", description = "Log Oracle Extention Sync", priority = 1)
public class LogOracleSyncChange extends AbstractCommonPlSqlChange {

    public LogOracleSyncChange() {
        super();
        setObjectType("SCRIPT");
    }
	

    public LogOracleSyncChange(AbstractOracleChange other) {
        // SCRIPT is applied after super(other), so the copied type does not carry over.
        super(other);
        setObjectType("SCRIPT");
    }
	
	@Override
	protected Change[] createInverses() {
		return null;
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        final LogOracleSyncStatement stmt = new LogOracleSyncStatement(this);
        return new SqlStatement[]{
                stmt
        };
	}

	@Override
	public String getConfirmationMessage() {
		// Empty on purpose of the shown code: no object name or type is reported.
		return "";
	}

}
