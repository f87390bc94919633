package oracle.dbtools.data.formattors;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Types;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.data.model.Column;
import oracle.i18n.text.OraSimpleDateFormat;

/**
 * The formatters of the column types, by type name: text types, number types, DATE and
 * TIMESTAMP (read with the column's format model, e.g. YYYY-MM-DD). Each call of
 * {@link #getFormattor} gives a formatter of its own, so that its locale and connection stay its
 * caller's.
 */
public final class DataTypeFormatterRegistry {
    private static final DataTypeFormatterRegistry INSTANCE = new DataTypeFormatterRegistry();

    private final Map<String, String> m_kinds = new HashMap<String, String>();

    private DataTypeFormatterRegistry() {
        for (String t : new String[] { "VARCHAR2", "VARCHAR", "NVARCHAR2", "CHAR", "NCHAR", "CLOB", "NCLOB", "LONG",
                "LONG VARCHAR", "CHAR () FOR BIT DATA" }) {
            m_kinds.put(t, "TEXT");
        }
        for (String t : new String[] { "NUMBER", "NUMERIC", "DECIMAL", "INTEGER", "INT", "SMALLINT", "BIGINT", "FLOAT",
                "REAL", "DOUBLE", "BINARY_FLOAT", "BINARY_DOUBLE" }) {
            m_kinds.put(t, "NUMBER");
        }
        m_kinds.put("DATE", "DATE");
        m_kinds.put("TIMESTAMP", "TIMESTAMP");
        m_kinds.put("TIMESTAMP WITH TIME ZONE", "TIMESTAMP");
        m_kinds.put("TIMESTAMP WITH LOCAL TIME ZONE", "TIMESTAMP");
    }

    public static DataTypeFormatterRegistry getInstance() {
        return INSTANCE;
    }

    /** The formatter of the type, or null for a type without one. */
    public ITypeFormattor getFormattor(String type) {
        String kind = type == null ? null : m_kinds.get(type.toUpperCase(Locale.ROOT));
        return kind == null ? null : new Formattor(kind);
    }

    /** A formatter of one kind of type. */
    private static final class Formattor implements ITypeFormattor {
        private final String m_kind;
        private Locale m_locale = Locale.getDefault();

        Formattor(String kind) {
            m_kind = kind;
        }

        @Override
        public void setLocale(Locale locale) {
            if (locale != null) {
                m_locale = locale;
            }
        }

        @Override
        public void setConnection(Connection connection) {
        }

        private static boolean isNull(Object data) {
            return data == null || data.toString().isEmpty() || "NULL".equals(data.toString());
        }

        @Override
        public String formatData(Object data, Column column) {
            if (isNull(data)) {
                return "NULL";
            }
            switch (m_kind) {
            case "NUMBER":
                return new BigDecimal(data.toString().trim()).toString();
            case "DATE":
            case "TIMESTAMP":
                return "TO_" + m_kind + "('" + data.toString().replace("'", "''") + "','" + format(column) + "')";
            default:
                return "'" + data.toString().replace("'", "''") + "'";
            }
        }

        @Override
        public Object formatDataForJava(Object data, Column column) throws Exception {
            if (isNull(data)) {
                return null;
            }
            String text = data.toString();
            switch (m_kind) {
            case "NUMBER":
                // the number's text, checked: the database reads it with the column's scale
                return new BigDecimal(text.trim()).toPlainString();
            case "DATE":
                return new java.sql.Date(parse(text, column).getTime());
            case "TIMESTAMP":
                return java.sql.Timestamp.from(parse(text, column).toInstant());
            default:
                return text;
            }
        }

        private String format(Column column) {
            String f = column == null ? null : column.getFormat();
            if (f == null || f.isEmpty()) {
                f = m_kind.equals("DATE") ? "YYYY-MM-DD" : "YYYY-MM-DD HH24:MI:SS.FF";
            }
            return f;
        }

        /** The whole text in the format model, as the database reads it: a text left over refuses the value. */
        private java.util.Date parse(String text, Column column) throws ParseException {
            String t = text.trim();
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            java.util.Date date = new OraSimpleDateFormat(format(column), m_locale).parse(t, pos);
            if (date == null || pos.getIndex() < t.length()) {
                // 31/01/2020 read as YYYY-MM-DD stopped at the day's two digits and gave the year 31
                throw new ParseException("Unparseable date: \"" + t + "\"", Math.max(pos.getErrorIndex(), pos.getIndex()));
            }
            return date;
        }

        @Override
        public int getSqlType(String type) {
            switch (m_kind) {
            case "NUMBER":
                return Types.NUMERIC;
            case "DATE":
                return Types.DATE;
            case "TIMESTAMP":
                return Types.TIMESTAMP;
            default:
                return Types.VARCHAR;
            }
        }
    }
}
