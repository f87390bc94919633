package oracle.dbtools.migration.workbench.sqlserver7;

import oracle.dbtools.migration.capture.CaptureQueries;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;

/**
 * The SQL Server catalog's list queries by kind: the server's databases (MD_CATALOGS), less the
 * system databases, narrowed by the filter.
 */
public class SQLServer7CaptureQueries implements CaptureQueries {
    private static final String DATABASES = "select name from master..sysdatabases where name not in ('master', 'model', 'msdb', 'tempdb')"; //$NON-NLS-1$

    public String getQueryForType(String type, MigrationObjectFilter filter) {
        if (!"MD_CATALOGS".equals(type)) { //$NON-NLS-1$
            return null;
        }
        if (filter != null && filter.getFilterType() != MigrationObjectFilter.FILTERTYPE_ALL) {
            return DATABASES + " and " + filter.toWhereClause("name").replaceFirst("(?i)^\\s*where", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        return DATABASES;
    }
}
