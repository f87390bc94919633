/*
 * Handles CreateInternalSxmlStatement on an OracleDatabase and fixes the direction to CREATE, so
 * the inherited generateSql produces SXML create SQL.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import liquibase.ext.ora.statement.CreateInternalSxmlStatement;

public class CreateInternalSxmlGenerator extends AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {

	@Override
	public boolean supports(AbstractCommonSxmlStatement statement, Database database) {
		return database instanceof OracleDatabase && statement instanceof CreateInternalSxmlStatement;
	 }

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.CREATE;
	}
	
}
