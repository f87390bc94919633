package oracle.dbtools.migration.workbench.plugin.teradata;

import oracle.dbtools.migration.capture.CaptureQueries;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;

/**
 * The query list used for the offline capture.
 */
public class Teradata12CaptureQueries implements CaptureQueries {

    private static final String CAPTURE_SCHEMAS_QUERY = "select databasenamei from dbc.dbase";

    /* (non-Javadoc)
     * @see oracle.dbtools.migration.capture.CaptureQueries#getQueryForType(java.lang.String, oracle.dbtools.migration.workbench.core.MigrationObjectFilter)
     */
    @Override
    public String getQueryForType(String pType, MigrationObjectFilter pFilter) {
        String query = null;

        // Only schemas have a query here; every other type returns null.
        if (pType.equals("MD_SCHEMAS")) {
            if (pFilter != null && pFilter.getFilterType() != MigrationObjectFilter.FILTERTYPE_ALL) {
                query = CAPTURE_SCHEMAS_QUERY + " " + pFilter.toWhereClause("databasenamei");
                // Opens a parenthesis after WHERE so the filter is grouped before the exclusion list.
                query = query.replaceFirst("WHERE", "WHERE (");
                query += ") AND databasenamei NOT IN ('TDPUSER', 'TDUSER', 'TWM', 'SQLJ','SYSTEMFE','DEFAULT','SYSSPATIAL','CRASHDUMPS','SYSLIB')";        
            } else if (pFilter != null) {
                // A null filter is handled by the branch below, which captures every schema.
                query = CAPTURE_SCHEMAS_QUERY + " WHERE databasenamei IN (" + pFilter.getSelectedDatabaseListString() + ")";
            } else {
                query = CAPTURE_SCHEMAS_QUERY;
            }
        }
        return query;
    }
}
