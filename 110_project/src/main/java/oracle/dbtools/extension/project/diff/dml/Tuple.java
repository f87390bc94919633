/*
 * Holds one row of a Table as an Object array in column order and renders it as SQL literal text
 * for diff output. Cells come either from a ResultSet, where typed JDBC and Oracle values become
 * TO_DATE, TO_TIMESTAMP, TO_TIMESTAMP_TZ, HEXTORAW or quoted strings, or from a name-to-string
 * map, whose text is used as is. Equality and ordering compare the cached values() text. pkValue,
 * semanticKeyValue and fullKey build keys from the same strings and stay cached until reset.
 * fullKey follows the TableSet references recursively into parent rows, so a row is identified by
 * its own semantic columns plus the keys of the rows it points to.
 */
package oracle.dbtools.extension.project.diff.dml;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import oracle.sql.RAW;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

public class Tuple implements Comparable {
    private static final SimpleDateFormat DATE_LITERAL_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TIMESTAMP_FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSSSSS");
    private static final DateTimeFormatter TIMESTAMP_TZ_FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSSSSS xxx");

    /**
     * Indexed by the positions in table.headerPos2Name.
     */
    Object[] cells;

    Table table;

    /**
     * Taken from the ResultSet's statement and used for time-zone conversions of TIMESTAMPTZ and
     * TIMESTAMPLTZ values.
     */
    private Connection connection;

    /**
     * When true, stringValue formats SQL literals; tuples built from a map return their cell text
     * unchanged.
     */
    boolean isRsGenerated = false;

    /**
     * ResultSet column i+1 fills cells[i], so the query must select the columns in header order.
     */
    Tuple(Table table, ResultSet rs) throws SQLException {
        this.table = table;
        isRsGenerated = true;
        Statement statement = rs.getStatement();
        if (statement != null)
            this.connection = statement.getConnection();
        cells = new Object[table.headerPos2Name.size()];
        for (int i = 0; i < table.headerPos2Name.size(); i++) {
            cells[i] = rs.getObject(i + 1);
        }
    }

    /**
     * Columns absent from the map stay null, and a name missing from headerName2Pos fails on
     * unboxing.
     */
    Tuple(Table table, Map<String, String> name2value) {
        this.table = table;
        cells = new Object[table.headerPos2Name.size()];
        for (String name : name2value.keySet()) {
            int col = table.headerName2Pos.get(name);
            cells[col] = name2value.get(name);
        }
    }

    /**
     * Rows are equal when every rendered cell matches, and a non-Tuple argument throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        Tuple cmp = (Tuple) o;
        return values().compareTo(cmp.values());
    }

    @Override
    public boolean equals(Object obj) {
        return compareTo(obj) == 0;
    }

    String vals = null;

    /**
     * Joins the cells with commas and adds a newline before columns 0, 5, 10 and so on, e.g. six
     * cells give "\nA,B,C,D,E,\nF"; a null cell is appended as the text null.
     */
    public String values() {
        if (vals != null)
            return vals;

        StringBuilder ret = new StringBuilder();
        int cnt = -1;
        for (Object value : cells) {
            if (++cnt != 0)
                ret.append(",");
            if (cnt % 5 == 0)
                ret.append("\n");

            ret.append(stringValue(cnt));
        }
        vals = ret.toString();
        return vals;
    }

    /**
     * When the table drifts ids and cmp already holds a row with the same primary key, 1000000 is
     * added to each BigDecimal key cell (42 becomes 1000042), which changes this tuple
     * permanently.
     */
    public String insertValues(Table cmp) {
        // shift numeric primary key values that collide with rows of the compared table
        if (this.table.schema != null && table.isIdDrift() && cmp.rawPk2row.containsKey(pkValue())) {
            ProjectedTuple pt = pkValue();

            for (String name : pt.name2value.keySet()) {
                int pos = table.headerName2Pos.get(name);

                Object value = cells[pos];

                if (value != null) {
                    if (value instanceof BigDecimal) {
                        value = ((BigDecimal) value).add(new BigDecimal(1000000));
                    }
                }

                cells[pos] = value;
                // Clearing the caches makes values() render the shifted cells, while pt still
                // holds the old key, so the loop keeps its original column set.
                reset();
            }
        }
        return values();
    }

    /**
     * Null cells return Java null and map-built cells return raw text; other cells become dated,
     * timestamped, hex or quoted literals, with inner quotes doubled, e.g. it's becomes 'it''s'.
     */
    public String stringValue(int col) {
        Object cell = cells[col];
        if (cell == null) {
            return null;
        }

        if (!isRsGenerated)
            return cell.toString();

        try {
            // Checked first because a column declared DATE may arrive as a timestamp object, which
            // would otherwise become TO_TIMESTAMP.
            if ("DATE".equals(table.headerPos2Type.get(col))) {
                String literal = formatDeclaredDateLiteral(cell);
                if (literal != null) {
                    return literal;
                }
            }
            if (cell instanceof TIMESTAMP)
                return formatTimestampLiteral(((TIMESTAMP) cell).timestampValue());
            if (cell instanceof TIMESTAMPTZ)
                return formatTimestampWithTimeZoneLiteral(((TIMESTAMPTZ) cell).timestampValue(connection(cell)));
            if (cell instanceof TIMESTAMPLTZ)
                return formatTimestampWithTimeZoneLiteral(((TIMESTAMPLTZ) cell).timestampValue(connection(cell)));
            if (cell instanceof Timestamp)
                return formatTimestampLiteral((Timestamp) cell);
            if (cell instanceof Date)
                return formatDateLiteral((java.util.Date) cell);
            if (cell instanceof java.util.Date)
                return formatDateLiteral((java.util.Date) cell);
        } catch (SQLException e) {
            System.err.println("Failed to format Oracle timestamp value: " + e.getMessage());
            table.incrErrCount();
        }

        if (cell instanceof RAW)
            return formatRawLiteral(((RAW) cell).stringValue());
        if (cell instanceof byte[])
            return formatRawLiteral(bytesToHex((byte[]) cell));
        return "'" + cell.toString().replace("'", "''") + "'";
    }

    /**
     * Tries the statement's connection, then the schema's, and otherwise throws; stringValue
     * catches the exception.
     */
    private Connection connection(Object cell) throws SQLException {
        if (connection != null)
            return connection;
        if (table.schema != null && table.schema.conn != null) {
            return table.schema.conn;
        }
        throw new SQLException("Connection required to format " + cell.getClass().getSimpleName());
    }

    private static String formatTimestampLiteral(Timestamp timestamp) {
        return "TO_TIMESTAMP('"
                + TIMESTAMP_FORMATTER.format(timestamp.toLocalDateTime())
                + "', 'YYYY-MM-DD HH24:MI:SS.FF9')";
    }

    /**
     * The instant is moved to UTC, so the offset written is always +00:00.
     */
    private static String formatTimestampWithTimeZoneLiteral(Timestamp timestamp) {
        String offset = TIMESTAMP_TZ_FORMATTER.format(
                timestamp.toInstant().atOffset(ZoneOffset.UTC));
        return "TO_TIMESTAMP_TZ('"
                + offset
                + "', 'YYYY-MM-DD HH24:MI:SS.FF9 TZH:TZM')";
    }

    /**
     * Returns null for other types so the caller goes on with the general type checks.
     */
    private static String formatDeclaredDateLiteral(Object cell) throws SQLException {
        if (cell instanceof TIMESTAMP)
            return formatDateLiteral(((TIMESTAMP) cell).timestampValue());
        if (cell instanceof Timestamp)
            return formatDateLiteral((Timestamp) cell);
        if (cell instanceof java.util.Date)
            return formatDateLiteral((java.util.Date) cell);
        return null;
    }

    public static String formatRawLiteral(String hex) {
        return "HEXTORAW('" + hex + "')";
    }

    /**
     * The nibbles are masked with 0x0F so negative bytes convert correctly, e.g. {0x0A,
     * (byte)0xFF} gives "0AFF".
     */
    public static String bytesToHex(byte[] value) {
        StringBuilder hex = new StringBuilder(value.length * 2);
        for (byte b : value) {
            char high = Character.forDigit((b >> 4) & 0x0F, 16);
            char low = Character.forDigit(b & 0x0F, 16);
            hex.append(Character.toUpperCase(high));
            hex.append(Character.toUpperCase(low));
        }
        return hex.toString();
    }

    /**
     * Synchronized because the SimpleDateFormat instance is static and shared, and the class
     * itself is not thread-safe.
     */
    private static String formatDateLiteral(java.util.Date date) {
        synchronized (DATE_LITERAL_FORMAT) {
            return "TO_DATE('" + DATE_LITERAL_FORMAT.format(date)
                    + "', 'YYYY-MM-DD HH24:MI:SS')";
        }
    }

    /**
     * An unknown column name returns null, the same as an SQL null.
     */
    public String stringValue(String col) {
        Integer pos = table.headerName2Pos.get(col);
        if (pos == null)
            return null;
        return stringValue(pos);
    }


    private ProjectedTuple pkVal = null;

    public ProjectedTuple pkValue() {
        if (pkVal != null)
            return pkVal;
        pkVal = project(table.pkColumns());
        return pkVal;
    }

    /**
     * Maps each column name to its literal; a column not in the header fails on unboxing.
     */
    public ProjectedTuple project(Collection<String> cols) {
        Map<String, String> tmp = new TreeMap<>();

        for (String col : cols) {
            int i = table.headerName2Pos.get(col);
            tmp.put(col, stringValue(i));
        }
        return new ProjectedTuple(tmp);
    }

    private Map<String, String> ukVal = null;

    /**
     * Takes the table's semantic columns minus the outgoing reference columns, which fullKey
     * covers through the parent rows, and names each entry table.getName() + "." + column.
     */
    public Map<String, String> semanticKeyValue() throws SQLException {
        if (ukVal != null)
            return ukVal;
        ukVal = new TreeMap<>();

        Collection<String> cols = table.thisTableSemanticColumns();
        cols.removeAll(table.refOutColumns());

        for (String col : cols) {
            int i = table.headerName2Pos.get(col);
            ukVal.put(table.getName() + "." + col, stringValue(i));
        }

        // SUBNAME joins the key only when isMeaningfulSubname accepts it.
        if ("SYS.OBJ$".equals(table.fullTableName)) {
            String candidate = this.stringValue("SUBNAME");
            String type = this.stringValue("TYPE#");
            if (isMeaningfulSubname(candidate, type)) {
                ukVal.put(table.getName() + ".SUBNAME", candidate);
            }
        }

        // A CDEF$ row with no CONDITION is keyed by the NAME of the SYS.CON$ row with the same
        // CON#.
        if ("SYS.CDEF$".equals(table.fullTableName)) {
            String condition = this.stringValue("CONDITION");
            if (condition == null) {
                Table con$ = Table.getTable("SYS.CON$", this.table.schema);
                Map tmp = new TreeMap<>();
                tmp.put("CON#", this.stringValue("CON#"));
                Tuple row = con$.rawPk2row.get(new ProjectedTuple(tmp));
                String name = row.stringValue("NAME");
                ukVal.put("CDEF$.CON$.NAME", name);
            }
        }

        return ukVal;
    }

    /**
     * Values are quoted literals: "'P12'" passes with 2 digits, while "'P1234'" passes only when
     * the type is '19' or '34'.
     */
    static boolean isMeaningfulSubname(String candidate, String type) {
        return countDigits(candidate) < 4 || "'19'".equals(type) || "'34'".equals(type);
    }

    private static int countDigits(String input) {
        // Null or empty input counts as 0 digits.
        if (input == null || input.isEmpty()) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < input.length(); i++) {
            if (Character.isDigit(input.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    private ProjectedTuple fullKeyVal = null;

    /**
     * Starts from the semantic key. For each outgoing reference it finds the parent row by
     * renaming the child column values to the parent column names and merges the parent's full
     * key. A null from any required parent makes the whole key null.
     */
    public ProjectedTuple fullKey() throws SQLException {
        if (fullKeyVal != null)
            return fullKeyVal;

        Map<String, String> tmp = new TreeMap<>();
        tmp.putAll(semanticKeyValue());

        Collection<Key> refs = table.schema.keys4table(table.fullTableName);
        for (Key key : refs) {

            Key parKey = table.schema.references.get(key);

            Table parent = table.schema.name2table.get(parKey.fullTableName);

            // A parent not yet in the set is loaded through getTable, except for a self-reference,
            // which uses this table.
            if (parent == null) {
                if (!parKey.fullTableName.equals(table.fullTableName))
                    parent = Table.getTable(parKey.fullTableName, table.schema);
                else
                    parent = table;
            }

            if (table.fullTableName.equals("SYS.ATTRIBUTE$")) {
            }

            Map<String, String> keyValues = new TreeMap<>();
            // Child and parent columns are paired by index, so both arrays must have the same
            // length.
            for (int i = 0; i < key.columns.length; i++) {

                String value = stringValue(key.columns[i]);
                keyValues.put(parKey.columns[i], value);
            }

            ProjectedTuple lookup = new ProjectedTuple(keyValues);
            Tuple t = parent.lookup(lookup);
            // A missing parent is skipped for single null lookups and the listed columns, recorded
            // as condition text for OID$ and TOID lookups, and kept as the raw value for SYSAUTH$
            // grantee and privilege; any other case returns null.
            if (t == null) {
                if ((lookup.name2value.size() == 1 && lookup.condition().contains("is NULL")) ||
                        "ACDRTSOBJ#".equals(key.columns[0]) || "BOBJ#".equals(key.columns[0])
                        || "ROBJ#".equals(key.columns[0]) || "DATAOBJ#".equals(key.columns[0])
                        || "PACKAGE_OBJ#".equals(key.columns[0])
                ) {
                    continue;
                }

                String name = this.stringValue("NAME");

                if ("'_NEXT_CONSTRAINT'".equals(name) || "SYNOBJ#".equals(key.columns[0])) {
                    continue;
                }

                if (lookup.condition().contains("OID$=") || lookup.condition().startsWith("TOID=")) {
                    tmp.put(lookup.name2value.keySet().toString(), lookup.condition());
                    continue;
                }

                if ("SYS.SYSAUTH$".equals(table.fullTableName)
                        && ("GRANTEE#".equals(key.columns[0]) || "PRIVILEGE#".equals(key.columns[0]))) {
                    tmp.put(table.getName() + "." + key.columns[0], stringValue(key.columns[0]));
                    continue;
                }

                return null;
            }

            // This matches semanticKeyValue, which keys such CDEF$ rows by their CON$ row.
            if ("SYS.CDEF$".equals(parent.fullTableName) && !"SYS.CON$".equals(table.fullTableName)
                    && t.stringValue("CONDITION") == null) {
                parent = Table.getTable("SYS.CON$", this.table.schema);
                t = parent.lookup(lookup);
            }

            // The identity check stops endless recursion when a row points at itself.
            if (t != this && t != null) {
                ProjectedTuple part = t.fullKey();
                if (part == null)
                    return null;

                for (String parCol : part.name2value.keySet()) {
                    // A leading SYS. is stripped so the merged entries read as
                    // "childKey->parentColumn".
                    String from = key.toString();
                    if (from.startsWith("SYS."))
                        from = from.substring(4);
                    tmp.put(from + "->" + parCol, part.name2value.get(parCol));
                }
            }

        }
        fullKeyVal = new ProjectedTuple(tmp);

        if ("SYS.OBJ$".equals(table.fullTableName)) {

            fullKeyVal = fullKeyVal;
        }
        return fullKeyVal;
    }

    /**
     * Must be called after cells change so that every derived key is rebuilt.
     */
    void reset() {
        vals = null;
        pkVal = null;
        ukVal = null;
        fullKeyVal = null;
    }
}
