package oracle.dbtools.migration.workbench.sqlserver2000;

import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7CaptureQueries;

/** The SQL Server 2000 catalog's list queries: those of SQL Server 7, whose master..sysdatabases it keeps. */
public class SQLServer2000CaptureQueries extends SQLServer7CaptureQueries {
}
