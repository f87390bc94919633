package oracle.dbtools.raptor.nls;

import java.sql.Connection;
import java.text.Format;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

import oracle.jdbc.OracleConnection;

/**
 * The national language settings of a connection: how its values are shown, written as SQL and
 * read back. One provider a connection: {@link OracleNLSProvider} for Oracle sessions, else
 * {@link DefaultNLSProvider}, unless an {@link INLSSupplier} was set.
 */
public abstract class NLSProvider {
    private static final Map<Connection, NLSProvider> s_providers = new WeakHashMap<Connection, NLSProvider>();
    private static final NLSProvider s_noConnection = new DefaultNLSProvider(null);
    private static INLSSupplier s_supplier;

    public static synchronized void setNLSSupplier(INLSSupplier supplier) {
        s_supplier = supplier;
        s_providers.clear();
    }

    public static synchronized NLSProvider getProvider(Connection conn) {
        if (conn == null) {
            return s_noConnection;
        }
        NLSProvider p = s_providers.get(conn);
        if (p == null) {
            p = s_supplier != null ? s_supplier.getNLSProvider(conn)
                    : conn instanceof OracleConnection ? new OracleNLSProvider(conn) : new DefaultNLSProvider(conn);
            s_providers.put(conn, p);
        }
        return p;
    }

    public abstract Connection getConnection();

    /** The value as the user sees it. */
    public abstract String format(Object object);

    /** The value as a SQL literal. */
    public abstract String getSQL(Object object);

    public abstract Format getFormat(int sqlType, FormatType formatType);

    public Format getFormat(int sqlType) {
        return getFormat(sqlType, FormatType.DEFAULT);
    }

    public Object getValue(Object object) {
        return getValue(object, FormatType.DEFAULT);
    }

    public abstract Object getValue(Object object, FormatType formatType);

    public abstract Object parse(String in);

    public abstract Object parse(String in, Object related);

    public abstract String getDBCharset();

    public abstract char getDecimalSeparator();

    public abstract char getGroupSeparator();

    public abstract String getDateFormat(FormatType formatType);

    public abstract String getTimeStampFormat(FormatType formatType);

    public abstract String getTimeStampWithTimeZoneFormat(FormatType formatType);

    public abstract TimeZone getDatabaseTimeZone();

    public abstract TimeZone getSessionTimeZone();

    public abstract void initConnection();

    /** Reads the settings from the session. */
    public abstract void populateNLS();

    /** Applies the user's preferred settings to the session. */
    public abstract void setNlsFromPrefs();

    public abstract void updateDefaults(Map<String, String> prefs);

    public abstract String getNullDisplay();

    public abstract void setNullDisplay(String display);

    /** The text shown for the value when it is null, else null. */
    public abstract String yieldNullDisplay(Object object);

    public abstract boolean isNullDisplay(Object object);

    public abstract boolean isNullOrEquiv(Object object);
}
