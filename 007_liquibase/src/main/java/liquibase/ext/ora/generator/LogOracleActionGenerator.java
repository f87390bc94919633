/*
 * Turns a LogOracleActionStatement's inline source into one unparsed SQL statement, with a single
 * trailing slash terminator removed. Its generateSql replaces the base create/drop dispatch, and
 * supports limits use to an OracleDatabase.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.LogOracleActionStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;

public class LogOracleActionGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

	@Override
	public ACTIONS createOrDrop() {
		return null;
	}
	
	@Override
	public Sql[] generateSql(AbstractCommonPlSqlStatement statement, Database database, SqlGeneratorChain chain) {
		
				StringBuilder sql = new StringBuilder();

				// Source types other than STRING produce an empty SQL string. A null source type
				// throws NullPointerException.
				if ("STRING".equals(statement.getSourceType().toUpperCase())) {
					sql.append(statement.getSource());
				}
				
				String outSql = null;

				outSql = sql.toString();

				// Example: "BEGIN x; END;\n/\n" ends with "/\n" and becomes "BEGIN x; END;\n".
				// Only one trailing slash is removed.
				if (outSql.endsWith("/\n") || outSql.endsWith("/")) {
					outSql = outSql.replaceAll("/\n$", "");
					outSql = outSql.replaceAll("/$", "");
				}

				return new Sql[] { new UnparsedSql(outSql) };
				
			}
	
	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		return database instanceof OracleDatabase && statement instanceof LogOracleActionStatement;
	 }
	
}
