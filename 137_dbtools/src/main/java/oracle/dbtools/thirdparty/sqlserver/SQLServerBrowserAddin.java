package oracle.dbtools.thirdparty.sqlserver;

/** The SQL Server browser: the connection subtype of its connections. */
public class SQLServerBrowserAddin {
    public static final String SUBTYPE_SQL_SERVER = "SQLServer";
}
