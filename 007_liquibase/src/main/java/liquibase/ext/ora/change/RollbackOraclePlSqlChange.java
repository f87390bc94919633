/*
 * Turns the rollbackOraclePlSqlChange entry into a single RollbackOraclePlSqlStatement that reads
 * its fields from this change. It has no inverse of its own. Its confirmation names the source
 * type and the object.
 */
package liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;
import liquibase.statement.SqlStatement;

@DatabaseChange(name="rollbackOraclePlSqlChange", description = "Rollback PlSql Object", priority = 1)
public class RollbackOraclePlSqlChange extends AbstractCommonPlSqlChange {
	

    public RollbackOraclePlSqlChange() {
        // Unlike the other changes here, neither constructor sets an object type, so it stays at
        // whatever the superclass or the copied change gives.
        super();
    }
	

    public RollbackOraclePlSqlChange(AbstractOracleChange other) {
        super(other);
    }
	
	@Override
	protected Change[] createInverses() {
		return null;
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        final RollbackOraclePlSqlStatement stmt = new RollbackOraclePlSqlStatement(this);
        return new SqlStatement[]{
                stmt
        };
	}

	@Override
	public String getConfirmationMessage() {
		// The source type fills {0} and the name fills {1}. For example, PROCEDURE and P1 give
		// "Rollback completed successfully for PROCEDURE P1".
		return MessageFormat.format("Rollback completed successfully for {0} {1}", getSourceType(), getObjectName());
	}

}
