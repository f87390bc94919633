package oracle.dbtools.thirdparty.sqlserver;

/** The SQL Server connection panel: the property that tells a connection uses the default password. */
public class SQLServerConnectionPanel {
    public static final String SQLSERVER_DEFAULT_PASSWORD = "SQLServerDefaultPassword";
}
