/*
 * Emits a LogOracleSyncStatement's inline source as a single unparsed SQL statement, removing one
 * trailing slash terminator. It overrides the base generateSql, so MetadataSqlGenerator is not
 * consulted, and supports restricts it to an OracleDatabase.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.LogOracleSyncStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;

public class LogOracleSyncGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {
	
	@Override
	public ACTIONS createOrDrop() {
		return null;
	}
	
	@Override
	public Sql[] generateSql(AbstractCommonPlSqlStatement statement, Database database, SqlGeneratorChain chain) {
		
				StringBuilder sql = new StringBuilder();

				// Only STRING sources contribute text; FILE or URL types yield an empty statement,
				// and a null type throws.
				if ("STRING".equals(statement.getSourceType().toUpperCase())) {
					sql.append(statement.getSource());
				}
				
				String outSql = null;

				outSql = sql.toString();

				// Example: "DROP TABLE t/" ends with "/" and becomes "DROP TABLE t". Text ending
				// in "/\n" loses both characters.
				if (outSql.endsWith("/\n") || outSql.endsWith("/")) {
					outSql = outSql.replaceAll("/\n$", "");
					outSql = outSql.replaceAll("/$", "");
				}

				return new Sql[] { new UnparsedSql(outSql) };
				
			}
	
	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		return database instanceof OracleDatabase && statement instanceof LogOracleSyncStatement;
	 }

}
