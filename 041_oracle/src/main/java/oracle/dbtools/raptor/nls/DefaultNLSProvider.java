/*
 * Formats and parses values without asking the database: date and timestamp patterns are fixed,
 * the zones, charset and separators are the JVM's defaults, and the session methods do nothing.
 * format gives the null display text for null and otherwise turns a value into text: a timestamp
 * through its own toString, another date through a fixed pattern, a CLOB as its text, a BLOB or
 * byte array in hexadecimal, anything else through toString. getSQL writes a value as a SQL
 * literal, and parse(in, related) reads text back as a value of the related value's kind.
 */
package oracle.dbtools.raptor.nls;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The settings of a connection whose database has no NLS session of its own: the Java defaults
 * of this machine, the formats written the way Oracle writes them.
 */
public class DefaultNLSProvider extends NLSProvider {
    /**
     * These Oracle-style patterns are what the three format getters report; their layout matches
     * the Java pattern yyyy-MM-dd HH:mm:ss used below.
     */
    protected static final String DATE_FORMAT = "YYYY-MM-DD HH24:MI:SS"; //$NON-NLS-1$
    protected static final String TIMESTAMP_FORMAT = "YYYY-MM-DD HH24:MI:SS.FF"; //$NON-NLS-1$
    protected static final String TIMESTAMP_TZ_FORMAT = "YYYY-MM-DD HH24:MI:SS.FF TZR"; //$NON-NLS-1$

    private final Connection m_connection;
    private final Map<String, String> m_defaults = new HashMap<String, String>();
    /**
     * Starts empty, so a null prints as nothing until setNullDisplay is called.
     */
    private String m_nullDisplay = "";

    public DefaultNLSProvider(Connection connection) {
        m_connection = connection;
    }

    @Override
    public Connection getConnection() {
        return m_connection;
    }

    @Override
    public void updateDefaults(Map<String, String> prefs) {
        m_defaults.putAll(prefs);
    }

    @Override
    public String format(Object object) {
        String nul = yieldNullDisplay(object);
        if (nul != null) {
            return nul;
        }
        // Timestamp extends Date, so it must be tested first; its toString keeps the fractional
        // seconds that the Date pattern below would drop.
        if (object instanceof java.sql.Timestamp) { // a time stamp with its fractions (TIMESTAMP_FORMAT's FF)
            return object.toString();
        }
        if (object instanceof Date) {
            // A new SimpleDateFormat on each call keeps one formatter from being shared between
            // threads.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) object);
        }
        try { // a LOB's content: a CLOB's text (as the Oracle provider reads it), binary values in hexadecimal
            if (object instanceof Clob) {
                // LOB positions start at 1, so this reads the content from its first character.
                return ((Clob) object).getSubString(1, (int) ((Clob) object).length());
            }
            byte[] bytes = object instanceof Blob ? ((Blob) object).getBytes(1, (int) ((Blob) object).length())
                    : object instanceof byte[] ? (byte[]) object : null;
            if (bytes != null) {
                StringBuilder hex = new StringBuilder();
                for (byte b : bytes) {
                    // Each byte gives two upper-case hex digits, e.g. bytes 10 and -1 become 0AFF.
                    hex.append(String.format("%02X", b));
                }
                return hex.toString();
            }
        } catch (SQLException e) {
            // A failed LOB read is logged and formats as an empty string instead of throwing.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            return "";
        }
        return object.toString();
    }

    @Override
    public String getSQL(Object object) {
        if (object == null) {
            // The unquoted keyword, so SQL sees a null and not the text NULL.
            return "NULL";
        }
        if (object instanceof Number) {
            return object.toString();
        }
        if (object instanceof Date) {
            // A Date becomes a TIMESTAMP literal with milliseconds.
            return "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((Date) object) + "'";
        }
        // Any other value is quoted with embedded quotes doubled, e.g. it's becomes 'it''s'.
        return "'" + object.toString().replace("'", "''") + "'";
    }

    @Override
    public Format getFormat(int sqlType, FormatType formatType) {
        switch (sqlType) {
        case Types.DATE:
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        case Types.TIMESTAMP:
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.REAL:
            // Up to sixteen fraction digits, none forced and no grouping, so 1234.50 formats as
            // 1234.5; the separators follow the default locale.
            return new DecimalFormat("0.################", DecimalFormatSymbols.getInstance());
        default:
            // Other SQL types get no format, and the caller receives null.
            return null;
        }
    }

    @Override
    public Object getValue(Object object, FormatType formatType) {
        String nul = yieldNullDisplay(object);
        // format also returns the null display for null, so both paths give the same text.
        return nul != null ? nul : format(object);
    }

    @Override
    public Object parse(String in) {
        return in;
    }

    /** The text as a value of the same kind as the related one (a number, a date), else the text. */
    @Override
    public Object parse(String in, Object related) {
        try {
            if (related instanceof Number) {
                // The trimmed text becomes a BigDecimal, e.g. " 12.5 " gives 12.5; text that is no
                // number comes back unchanged through the catch.
                return new BigDecimal(in.trim());
            }
            if (related instanceof Date) {
                // The pattern has no fraction, so a Timestamp as the related value is read back to
                // whole seconds at most.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(in.trim());
            }
        } catch (NumberFormatException | ParseException e) {
            return in;
        }
        return in;
    }

    @Override
    public String getDBCharset() {
        return Charset.defaultCharset().name();
    }

    @Override
    public char getDecimalSeparator() {
        return DecimalFormatSymbols.getInstance().getDecimalSeparator();
    }

    @Override
    public char getGroupSeparator() {
        return DecimalFormatSymbols.getInstance().getGroupingSeparator();
    }

    @Override
    public String getDateFormat(FormatType formatType) {
        return DATE_FORMAT;
    }

    @Override
    public String getTimeStampFormat(FormatType formatType) {
        return TIMESTAMP_FORMAT;
    }

    @Override
    public String getTimeStampWithTimeZoneFormat(FormatType formatType) {
        return TIMESTAMP_TZ_FORMAT;
    }

    @Override
    public TimeZone getDatabaseTimeZone() {
        // Database and session zones are both the JVM default, so they are always equal here.
        return TimeZone.getDefault();
    }

    @Override
    public TimeZone getSessionTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * There is no NLS session to set up, so this and the next two methods do nothing.
     */
    @Override
    public void initConnection() {
    }

    @Override
    public void populateNLS() {
    }

    @Override
    public void setNlsFromPrefs() {
    }

    @Override
    public String getNullDisplay() {
        return m_nullDisplay;
    }

    @Override
    public void setNullDisplay(String display) {
        // Null is stored as empty, so m_nullDisplay is never null and isNullDisplay can call
        // equals on it.
        m_nullDisplay = display == null ? "" : display;
    }

    @Override
    public String yieldNullDisplay(Object object) {
        return isNullOrEquiv(object) ? m_nullDisplay : null;
    }

    @Override
    public boolean isNullDisplay(Object object) {
        // Also true for text equal to the display, e.g. with display (null) the string (null)
        // counts.
        return object == null || m_nullDisplay.equals(object);
    }

    @Override
    public boolean isNullOrEquiv(Object object) {
        // Only a Java null counts here; no other value is treated as null.
        return object == null;
    }
}
