package oracle.dbtools.migration.workbench.sqlserver2000;

import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7OfflineCapturerPrivilegeExtra;

/** The SQL Server 2000 privilege queries of an offline capture: the ss2k_ copies of the system tables. */
public class SQLServer2000OfflineCapturerPrivilegeExtra extends SQLServer7OfflineCapturerPrivilegeExtra {

    @Override
    protected String getPrefix() {
        return "ss2k_"; //$NON-NLS-1$
    }
}
