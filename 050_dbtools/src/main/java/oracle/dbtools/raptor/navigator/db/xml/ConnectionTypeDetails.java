package oracle.dbtools.raptor.navigator.db.xml;

import java.sql.Connection;
import java.sql.Types;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.filter.FilterDetails;
import oracle.dbtools.raptor.nls.DefaultNLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.jdbc.OracleConnection;

/**
 * What a type of connection does its own way in the navigator and the grids: its filters, whether it
 * counts as Oracle, its fetch size, its NLS provider, autocommit, which column types sort, an item's
 * icon. A navigator definition's {@code connectionType} element ({@code type}: the connection type
 * {@code DBUtil} knows it by, {@code class}: a subclass) registers one; other connections get these
 * defaults.
 */
public class ConnectionTypeDetails {
    private static final Map<String, ConnectionTypeDetails> s_types = new ConcurrentHashMap<String, ConnectionTypeDetails>();
    private static final ConnectionTypeDetails s_default = new ConnectionTypeDetails();

    public static void register(String type, ConnectionTypeDetails details) {
        s_types.put(type, details);
    }

    /** The details of the connection's type (connName: the connection's name, may be empty). */
    public static ConnectionTypeDetails getTypeDetails(String connName, Connection conn) {
        String type = conn != null && DBUtil.getConnectionResolver() != null ? DBUtil.getConnectionResolver().getConnectionType(conn) : null;
        ConnectionTypeDetails details = type != null ? s_types.get(type) : null;
        return details != null ? details : s_default;
    }

    public FilterDetails getFilterDetails() {
        return new FilterDetails();
    }

    public boolean isOracle() {
        return false;
    }

    /** The rows a query fetches at a time; null: the driver's own. */
    public Integer getPreferredFetchSize() {
        return null;
    }

    public DefaultNLSProvider getNLSProvider(Connection conn) {
        return conn instanceof OracleConnection ? new OracleNLSProvider(conn) : new DefaultNLSProvider(conn);
    }

    public boolean isSupportsAutocommit() {
        return false;
    }

    /** Whether the grid may sort a column of the JDBC type; large objects and structured values don't. */
    public boolean isColumnTypeSortable(int jdbcType) {
        switch (jdbcType) {
        case Types.BLOB:
        case Types.CLOB:
        case Types.NCLOB:
        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.ARRAY:
        case Types.STRUCT:
        case Types.REF:
        case Types.JAVA_OBJECT:
        case Types.SQLXML:
            return false;
        default:
            return true;
        }
    }

    /** The icon of a navigator item: its descriptor's. */
    public Icon getIcon(DBItemInstance instance) {
        return instance.getDescriptor() != null ? instance.getDescriptor().getIcon() : null;
    }
}
