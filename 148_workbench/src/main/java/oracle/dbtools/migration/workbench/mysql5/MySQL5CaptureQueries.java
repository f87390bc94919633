/*
 * Builds the MySQL 5 capture SQL for schemas and tables against INFORMATION_SCHEMA, fitting the
 * WHERE clause to the migration object filter; any other type yields null.
 */
package oracle.dbtools.migration.workbench.mysql5;

import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.mysql4.MySQL4CaptureQueries;

public class MySQL5CaptureQueries extends MySQL4CaptureQueries {

	private static final String CAPTURE_SCHEMAS_QUERY = "SELECT DISTINCT(SCHEMA_NAME) FROM INFORMATION_SCHEMA.SCHEMATA";
	private static final String CAPTURE_TABLES_QUERY = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES";
	
	public String getQueryForType(String type,MigrationObjectFilter filter) {
		String queryToProcess = null;
		if (type.equals("MD_SCHEMAS")) {
			// Filter type 0 lists the selected databases explicitly; with no filter, all
			// non-system schemas are captured.
			if (filter == null) {
				queryToProcess = CAPTURE_SCHEMAS_QUERY + " WHERE SCHEMA_NAME NOT IN ('information_schema', 'mysql')";
			} else if (filter.getFilterType() == 0) {
				queryToProcess = CAPTURE_SCHEMAS_QUERY + " WHERE SCHEMA_NAME IN (" + filter.getSelectedDatabaseListString() + ")";
			} else {
				// Other filter types supply their own WHERE clause, which is wrapped in
				// parentheses so the system-schema exclusion applies to the whole condition, as in
				// WHERE (a OR b) AND SCHEMA_NAME NOT IN (...).
				queryToProcess = CAPTURE_SCHEMAS_QUERY + " " + filter.toWhereClause("SCHEMA_NAME");
				queryToProcess = queryToProcess.replaceFirst("WHERE", "WHERE (") + ") AND SCHEMA_NAME NOT IN (" + 
								 		"'information_schema', 'mysql')";
			}
		} else if (type.equals("MD_TABLES")) {
			if (filter == null) {
				queryToProcess = CAPTURE_TABLES_QUERY + 
										" WHERE TABLE_SCHEMA = '${schema}' AND TABLE_TYPE = 'BASE TABLE'";
			} else {
				// The schema and base-table conditions are appended with AND, so this relies on
				// toWhereClause returning text that begins with WHERE.
				queryToProcess = CAPTURE_TABLES_QUERY + " " + 
										filter.toWhereClause("TABLE_NAME") +
										" AND TABLE_SCHEMA = '${schema}' AND TABLE_TYPE = 'BASE TABLE'"; 
			}
		}
		return queryToProcess;
	}
}
