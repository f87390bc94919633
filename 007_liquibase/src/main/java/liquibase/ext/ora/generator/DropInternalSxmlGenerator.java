/*
 * Handles DropInternalSxmlStatement on an OracleDatabase and fixes the direction to DROP, so the
 * inherited generateSql produces SXML drop SQL.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import liquibase.ext.ora.statement.DropInternalSxmlStatement;

public class DropInternalSxmlGenerator extends AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {
	@Override
	public boolean supports(AbstractCommonSxmlStatement statement, Database database) {
		return database instanceof OracleDatabase && statement instanceof DropInternalSxmlStatement;
	 }

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.DROP;
	}
	
}
