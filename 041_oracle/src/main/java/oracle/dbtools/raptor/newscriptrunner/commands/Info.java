package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;

/**
 * INFO[RMATION] [schema.]name: a table's or view's columns (the primary key's marked with *), its
 * primary key and its indexes, read from the connection's metadata. Offered every statement; it
 * answers the word INFO or INFORMATION. The styling methods write plain text here; the command
 * line's InfoCmd overrides them with terminal colours.
 */
public class Info extends CommandListener {

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        String[] words = cmd.getSql().trim().replaceAll(";$", "").split("\\s+", 2); // the name the rest: a quoted one may hold a blank //$NON-NLS-1$ //$NON-NLS-2$
        String word = words[0].toLowerCase(Locale.ROOT);
        if (!word.equals("info") && !word.equals("information")) { //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        if (words.length != 2) {
            ctx.write(Messages.getString("INFO_USAGE")); //$NON-NLS-1$
            return true;
        }
        Connection current = ctx.getCurrentConnection();
        if (current == null) {
            ctx.write(ScriptRunnerDbArb.getString("NOT_CONNECTED") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        try {
            describe(current, ctx, words[1]);
        } catch (SQLException | RuntimeException e) { // also a driver's refusal of a call it has not (the REST driver's getSchema)
            ctx.write(e.getLocalizedMessage() + "\n"); //$NON-NLS-1$
        }
        return true;
    }

    private void describe(Connection conn, ScriptRunnerContext ctx, String name) throws SQLException {
        String schema = null;
        int dot = name.indexOf('.', name.startsWith("\"") ? Math.max(name.indexOf('"', 1), 0) : 0); // the first dot after a quoted schema's closing quote //$NON-NLS-1$
        if (dot > 0) {
            schema = identifier(name.substring(0, dot));
            name = name.substring(dot + 1);
        }
        name = identifier(name);
        if (schema == null) {
            schema = conn.getSchema();
        }
        DatabaseMetaData md = conn.getMetaData();
        String type = null;
        String remarks = null;
        try (ResultSet rs = md.getTables(null, schema, name, null)) {
            while (type == null && rs.next()) {
                if (!name.equals(rs.getString("TABLE_NAME")) || schema != null && !schema.equals(rs.getString("TABLE_SCHEM"))) { // the names patterns: a _ or % matched another //$NON-NLS-1$ //$NON-NLS-2$
                    continue;
                }
                schema = rs.getString("TABLE_SCHEM"); //$NON-NLS-1$
                type = rs.getString("TABLE_TYPE"); //$NON-NLS-1$
                remarks = rs.getString("REMARKS"); //$NON-NLS-1$
            }
        }
        if (type == null) {
            ctx.write(MessageFormat.format(Messages.getString("INFO_NOT_FOUND"), name)); //$NON-NLS-1$
            return;
        }
        if (remarks == null || remarks.isEmpty()) {
            remarks = comments(conn, "select table_name, comments from all_tab_comments where owner = ? and table_name = ?", schema, name).get(name); //$NON-NLS-1$
        }
        ctx.write(underline_format("%s: %s", type, (schema != null ? schema + "." : "") + name) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        if (remarks != null && !remarks.isEmpty()) {
            ctx.write(format("%s%n", remarks)); //$NON-NLS-1$
        }

        Set<String> keys = new TreeSet<String>();
        List<String> keyColumns = new ArrayList<String>();
        try (ResultSet rs = md.getPrimaryKeys(null, schema, name)) {
            Map<Integer, String> ordered = new TreeMap<Integer, String>();
            while (rs.next()) {
                ordered.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            keyColumns.addAll(ordered.values());
            keys.addAll(keyColumns);
        }

        List<String[]> columns = new ArrayList<String[]>();
        columns.add(new String[] { Messages.getString("INFO_COLUMN"), Messages.getString("INFO_TYPE"), //$NON-NLS-1$ //$NON-NLS-2$
                Messages.getString("INFO_NULL"), Messages.getString("INFO_DEFAULT"), Messages.getString("INFO_COMMENTS") }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Map<String, String> comments = comments(conn, "select column_name, comments from all_col_comments where owner = ? and table_name = ?", schema, name); //$NON-NLS-1$
        try (ResultSet rs = md.getColumns(null, schema, name, null)) {
            while (rs.next()) {
                if (!name.equals(rs.getString("TABLE_NAME")) || !java.util.Objects.equals(schema, rs.getString("TABLE_SCHEM"))) { //$NON-NLS-1$ //$NON-NLS-2$
                    continue;
                }
                String column = rs.getString("COLUMN_NAME"); //$NON-NLS-1$
                String remark = rs.getString("REMARKS"); //$NON-NLS-1$
                columns.add(new String[] { (keys.contains(column) ? "*" : " ") + column, //$NON-NLS-1$ //$NON-NLS-2$
                        dataType(rs.getString("TYPE_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        Messages.getString(rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls ? "INFO_NO" : "INFO_YES"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        value(rs.getString("COLUMN_DEF")), value(remark == null || remark.isEmpty() ? comments.get(column) : remark) }); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        ctx.write("\n" + format("%s%n", Messages.getString("INFO_COLUMNS"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        table(ctx, columns);

        if (!keyColumns.isEmpty()) {
            ctx.write("\n" + format("%s%s%n", Messages.getString("INFO_PRIMARY_KEY"), String.join(", ", keyColumns))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }

        Map<String, String[]> indexes = new LinkedHashMap<String, String[]>();
        if ("TABLE".equalsIgnoreCase(type)) { //$NON-NLS-1$
            try (ResultSet rs = md.getIndexInfo(null, schema, name, false, true)) {
                while (rs.next()) {
                    String index = rs.getString("INDEX_NAME"); //$NON-NLS-1$
                    if (rs.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic || index == null) { //$NON-NLS-1$
                        continue;
                    }
                    String column = rs.getString("COLUMN_NAME"); //$NON-NLS-1$
                    String[] row = indexes.get(index);
                    if (row == null) {
                        indexes.put(index, new String[] { index,
                                Messages.getString(rs.getBoolean("NON_UNIQUE") ? "INFO_NONUNIQUE" : "INFO_UNIQUE"), column }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    } else {
                        row[2] = row[2] + ", " + column; //$NON-NLS-1$
                    }
                }
            }
        }
        if (!indexes.isEmpty()) {
            List<String[]> rows = new ArrayList<String[]>();
            rows.add(new String[] { Messages.getString("INFO_INDEX"), Messages.getString("INFO_UNIQUENESS"), Messages.getString("INFO_INDEX_COLUMNS") }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            rows.addAll(indexes.values());
            ctx.write("\n" + format("%s%n", Messages.getString("INFO_INDEXES"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            table(ctx, rows);
        }
        ctx.write(ansireset() + "\n"); //$NON-NLS-1$
    }

    /**
     * The dictionary's comments by the name in the first column (a column's, the table's): a driver's
     * metadata may report none (the emulator's never, the maker's by default).
     */
    private static Map<String, String> comments(Connection conn, String sql, String schema, String name) {
        Map<String, String> comments = new HashMap<String, String>();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, schema);
            ps.setString(2, name);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    comments.put(rs.getString(1), rs.getString(2));
                }
            }
        } catch (SQLException e) { // a database without the dictionary's views: the metadata's remarks alone
        }
        return comments;
    }

    /** Writes the rows in columns as wide as their widest value; the first row is the header. */
    private void table(ScriptRunnerContext ctx, List<String[]> rows) {
        int[] widths = new int[rows.get(0).length];
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                widths[i] = Math.max(widths[i], row[i].length());
            }
        }
        for (int r = 0; r < rows.size(); r++) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < widths.length; i++) {
                line.append(String.format("%-" + (widths[i] + 2) + "s", rows.get(r)[i])); //$NON-NLS-1$ //$NON-NLS-2$
            }
            String text = line.toString().replaceAll("\\s+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
            ctx.write((r == 0 ? underline(text) : format_reset(text)) + "\n"); //$NON-NLS-1$
        }
    }

    private static String dataType(String typeName, int dataType, int size, int digits) {
        switch (dataType) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
        case Types.BINARY:
        case Types.VARBINARY:
            // the size in the name's own parentheses where it has them (JavaDB's VARCHAR () FOR BIT DATA)
            return typeName.contains("()") ? typeName.replace("()", "(" + size + ")") : typeName + "(" + size + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        case Types.DECIMAL:
        case Types.NUMERIC:
            return typeName + "(" + size + "," + digits + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        default:
            return typeName;
        }
    }

    /** A quoted name as it is written, any other in upper case (as the database stores it). */
    private static String identifier(String name) {
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
            return name.substring(1, name.length() - 1);
        }
        return name.toUpperCase(Locale.ROOT);
    }

    private static String value(String s) {
        return s == null ? "" : s.trim(); //$NON-NLS-1$
    }

    public String format(String str) {
        return str;
    }

    public String format(String pattern, Object... args) {
        return String.format(pattern, args);
    }

    public String underline_format(String pattern, Object... args) {
        return String.format(pattern, args);
    }

    public String ansireset() {
        return ""; //$NON-NLS-1$
    }

    public String white(String str) {
        return str;
    }

    public String white_black(String str) {
        return str;
    }

    public String black_white(String str) {
        return str;
    }

    public String underline(String str) {
        return str;
    }

    public String format_reset(String str) {
        return str;
    }
}
