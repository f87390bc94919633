package oracle.dbtools.common.jdbc.ora.emulator;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.derby.agg.Aggregator;

/**
 * The aggregate LISTAGG(expr [, separator] [ON OVERFLOW ...]) [WITHIN GROUP (ORDER BY key [ASC|DESC] [NULLS FIRST|LAST], ...)], which
 * JavaDB has not: a call is rewritten to the aggregate STANDARD.LISTAGG (made the first time a statement names it) over
 * one text that holds the number of keys, the separator, each key with its order, and the value. The values are joined
 * in the keys' order: a key of the group's that all read as numbers compares as numbers, else as text (a key's first 254
 * characters); a null value is left out, and a group without values gives null.
 */
public final class OracleEmulatorListagg implements Aggregator<String, String, OracleEmulatorListagg> {

    private static final long serialVersionUID = 1L;

    private static final Pattern CALL = Pattern.compile("(?i)(?<![\\w$#.\"])listagg\\s*\\(");

    private static final Pattern WITHIN = Pattern.compile("(?i)\\s*within\\s+group\\s*\\(\\s*order\\s+by\\s");

    private static final Pattern ORDER = Pattern.compile("(?is)(.*?)(?:\\s+(asc|desc))?(?:\\s+nulls\\s+(first|last))?\\s*");

    private static final Pattern OVERFLOW = Pattern.compile(
            "(?is)\\s+on\\s+overflow\\s+(?:error|truncate(?:\\s*'(?:[^']|'')*')?(?:\\s+with(?:out)?\\s+count)?)\\s*$");

    /** Between the parts of an aggregated text. */
    private static final String PART = "\u0001";

    /** The items of the group: separator, keys, value. */
    private final List<String[]> items = new ArrayList<String[]>();

    /** Each key's, whether one of the group reads as no number: then all compare as text, one order (2 < 10 < 1a < 2 else). */
    private boolean[] asText;

    /** The statement with each LISTAGG call as the emulator's aggregate, which is made where the database has it not yet. */
    static String translate(Connection conn, String sql) throws SQLException {
        Matcher m = CALL.matcher(sql);
        if (!m.find()) {
            return sql;
        }
        create(conn);
        StringBuilder out = new StringBuilder();
        int from = 0;
        do {
            int close = close(sql, m.end() - 1);
            // the overflow clause is left out: the joined text is Derby's longest VARCHAR
            List<String> args = split(OVERFLOW.matcher(sql.substring(m.end(), close)).replaceFirst(""));
            StringBuilder keys = new StringBuilder();
            int count = 0;
            int end = close + 1;
            Matcher within = WITHIN.matcher(sql).region(end, sql.length());
            if (within.lookingAt()) {
                end = close(sql, sql.indexOf('(', end)) + 1;
                for (String key : split(sql.substring(within.end(), end - 1))) {
                    Matcher order = ORDER.matcher(key);
                    order.matches();
                    boolean desc = "desc".equalsIgnoreCase(order.group(2));
                    boolean nullsFirst = order.group(3) == null ? desc : "first".equalsIgnoreCase(order.group(3));
                    keys.append(" || '").append(desc ? 'd' : 'a').append(nullsFirst ? 'f' : 'l').append("' || COALESCE('1' || RTRIM(CAST((")
                            .append(order.group(1)).append(") AS CHAR(254))), '0') || '").append(PART).append('\'');
                    count++;
                }
            }
            out.append(sql, from, m.start()).append("STANDARD.LISTAGG('").append(count).append(PART).append("' || ")
                    .append(args.size() > 1 ? "COALESCE(" + args.get(1) + ", '')" : "''").append(" || '").append(PART).append('\'')
                    .append(keys).append(" || (").append(args.get(0)).append("))");
            from = end;
        } while (m.find(from));
        return out.append(sql.substring(from)).toString();
    }

    /** The place of the parenthesis that closes the one at open, literals and quoted names skipped. */
    static int close(String sql, int open) {
        int depth = 0;
        for (int i = open; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int quote = sql.indexOf(c, i + 1);
                i = quote < 0 ? sql.length() : quote;
            } else if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return i;
            }
        }
        return sql.length();
    }

    /** A list's items at its top level (commas inside parentheses and literals kept). */
    static List<String> split(String list) {
        List<String> items = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (c == '(') {
                i = close(list, i);
            } else if (c == '\'' || c == '"') {
                i = list.indexOf(c, i + 1) < 0 ? list.length() : list.indexOf(c, i + 1);
            } else if (c == ',') {
                items.add(list.substring(start, i).trim());
                start = i + 1;
            }
        }
        items.add(list.substring(start).trim());
        return items;
    }

    private static synchronized void create(Connection conn) throws SQLException {
        OracleEmulatorDictionary.make(conn, "SELECT 1 FROM SYS.SYSALIASES a JOIN SYS.SYSSCHEMAS s ON a.SCHEMAID = s.SCHEMAID "
                + "WHERE s.SCHEMANAME = 'STANDARD' AND a.ALIAS = 'LISTAGG'", (own, st) -> {
            OracleEmulatorFunctions.schema(st);
            st.executeUpdate("CREATE DERBY AGGREGATE STANDARD.LISTAGG FOR VARCHAR(32672) RETURNS VARCHAR(32672) EXTERNAL NAME '"
                    + OracleEmulatorListagg.class.getName() + "'");
        });
    }

    @Override
    public void init() {
        items.clear();
    }

    @Override
    public void accumulate(String item) {
        int keys = Integer.parseInt(item.substring(0, item.indexOf(PART)));
        items.add(item.substring(item.indexOf(PART) + 1).split(PART, keys + 2));
    }

    @Override
    public void merge(OracleEmulatorListagg other) {
        items.addAll(other.items);
    }

    @Override
    public String terminate() {
        if (items.isEmpty()) {
            return null;
        }
        asText = new boolean[items.get(0).length - 2];
        for (String[] item : items) {
            for (int k = 1; k < item.length - 1; k++) {
                asText[k - 1] |= item[k].charAt(2) != '0' && !number(item[k].substring(3));
            }
        }
        items.sort(this::compare);
        StringBuilder text = new StringBuilder(items.get(0)[items.get(0).length - 1]);
        for (String[] item : items.subList(1, items.size())) {
            text.append(item[0]).append(item[item.length - 1]);
        }
        return text.toString();
    }

    /** Two items in the order of their keys (each: its order, the nulls' place, then 0 for null or 1 and its text). */
    private int compare(String[] a, String[] b) {
        for (int k = 1; k < a.length - 1; k++) {
            String x = a[k];
            String y = b[k];
            boolean xNull = x.charAt(2) == '0';
            boolean yNull = y.charAt(2) == '0';
            int c = xNull || yNull ? Boolean.compare(xNull, yNull) * (x.charAt(1) == 'f' ? -1 : 1)
                    : (asText[k - 1] ? x.substring(3).compareTo(y.substring(3)) : new BigDecimal(x.substring(3).trim()).compareTo(new BigDecimal(y.substring(3).trim()))) * (x.charAt(0) == 'd' ? -1 : 1);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static boolean number(String x) {
        try {
            return new BigDecimal(x.trim()) != null;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
