/*
 * Registered as LogOracleActionChange, it hands this change to a single LogOracleActionStatement.
 * Both constructors mark the object type as SCRIPT. It has no inverse, and its confirmation
 * message is empty.
 */
package liquibase.ext.ora.change;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.LogOracleActionStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(name="LogOracleActionChange", description = "Log Oracle Extention Action", priority = 1)
public class LogOracleActionChange extends AbstractCommonPlSqlChange {

    public LogOracleActionChange() {
        super();
        setObjectType("SCRIPT");
    }
	

    public LogOracleActionChange(AbstractOracleChange other) {
        // SCRIPT is set after the copy, replacing the type of the change being copied.
        super(other);
        setObjectType("SCRIPT");
    }
	
	@Override
	protected Change[] createInverses() {
		return null;
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        // The whole change is passed in, so the statement reads its fields from this object rather
        // than from copied values.
        final LogOracleActionStatement stmt = new LogOracleActionStatement(this);
        return new SqlStatement[]{
                stmt
        };
	}

	@Override
	public String getConfirmationMessage() {
		// An empty string is returned, not a message naming the object.
		return "";
	}

}
