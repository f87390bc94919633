/*
 * Maps a capture object type to the SQL that lists such objects from the information schema,
 * narrowing schemas and tables by an optional MigrationObjectFilter; any type other than the three
 * handled here yields null.
 */
package oracle.dbtools.migration.workbench.postgresql;

import oracle.dbtools.migration.capture.CaptureQueries;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;

public class PostgreSQLCaptureQueries implements CaptureQueries {

	private static String CAPTURE_CATALOGS_QUERY = "select distinct(catalog_name) \"CATALOG\" from information_schema.schemata";
	private static final String CAPTURE_SCHEMAS_QUERY = "SELECT DISTINCT(SCHEMA_NAME) FROM INFORMATION_SCHEMA.SCHEMATA";	
	private static final String CAPTURE_TABLES_QUERY = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES";

	@Override
	public String getQueryForType(String type2capture, MigrationObjectFilter filter) {
		String ret=null;
		if (type2capture.equals("MD_CATALOGS")){
			ret=CAPTURE_CATALOGS_QUERY;
		} else if (type2capture.equals("MD_SCHEMAS")){
			// When the filter is null, all schemas are captured without restriction.
			if (filter==null) {
				ret=CAPTURE_SCHEMAS_QUERY;
			} else if (filter.getFilterType()==MigrationObjectFilter.FILTERTYPE_ALL) {
				// With FILTERTYPE_ALL, the filter's selected database list is placed in an IN
				// clause; other filter types supply their own WHERE clause.
				ret=CAPTURE_SCHEMAS_QUERY+" WHERE SCHEMA_NAME IN ("+filter.getSelectedDatabaseListString()+")";
			} else {
				ret=CAPTURE_SCHEMAS_QUERY+" "+filter.toWhereClause("SCHEMA_NAME");
			}
		} else if (type2capture.equals("MD_TABLES")){
			if (filter==null ) {
				// The ${schema} placeholder stays literal in the returned text, and the TABLE_TYPE
				// test excludes other table types such as views.
				ret=CAPTURE_TABLES_QUERY+" WHERE TABLE_SCHEMA = '${schema}' AND TABLE_TYPE = 'BASE TABLE'";
			} else {
				ret=CAPTURE_TABLES_QUERY+" "+filter.toWhereClause("TABLE_NAME")+" AND TABLE_SCHEMA = '${schema}' AND TABLE_TYPE = 'BASE TABLE'";
			}
		} 
		return ret;
	}
}
