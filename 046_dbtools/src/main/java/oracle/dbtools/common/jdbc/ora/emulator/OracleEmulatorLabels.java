package oracle.dbtools.common.jdbc.ora.emulator;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * A query's column names as the maker's database gives them: a select item that is an expression
 * without an alias is named by its text, in upper case with the blanks left out (count(*) is
 * COUNT(*)), where JavaDB numbers it (1). Before a statement is translated each such item gets a
 * placeholder alias (so that no translation reads the name), and after it the placeholder its name.
 */
final class OracleEmulatorLabels {
    private OracleEmulatorLabels() {
    }

    /** A column, a column's table or schema, or all its columns: named as it is. */
    private static final Pattern COLUMN = Pattern.compile("(?s)(?:[A-Za-z_][\\w$#]*|\"[^\"]*\")(?:\\s*\\.\\s*(?:[A-Za-z_][\\w$#]*|\"[^\"]*\"|\\*))*|\\*");

    /** An item with its alias (the last name after AS, or after a blank that follows the expression); END ends a CASE. */
    private static final Pattern ALIASED = Pattern.compile("(?is).*(?:\\sas|[\\w$#)'\"])\\s+(?!end$)(?:[A-Za-z_][\\w$#]*|\"[^\"]*\")");

    /** A word that is no column but a value of the session (JavaDB numbers it, as an expression). */
    private static final Pattern PSEUDO_COLUMN = Pattern.compile("(?i)user|sysdate|systimestamp|rownum");

    private static final String PLACEHOLDER = "\"LABEL___";

    /** The statement with a placeholder alias after each unaliased expression of a select list; their names added to labels. */
    static String mark(String sql, List<String> labels) {
        TreeMap<Integer, String> aliases = new TreeMap<Integer, String>(); // at each item's end
        Deque<int[]> lists = new ArrayDeque<int[]>(); // each select list open: its depth and its item's start
        int depth = 0;
        int n = sql.length();
        for (int i = 0; i < n; i++) {
            char c = sql.charAt(i);
            int end = i + 1;
            boolean open = !lists.isEmpty() && lists.peek()[0] == depth;
            if (c == '\'' || c == '"') {
                end = sql.indexOf(c, i + 1) < 0 ? n : sql.indexOf(c, i + 1) + 1;
            } else if (sql.startsWith("--", i) || sql.startsWith("/*", i)) {
                int close = sql.indexOf(c == '-' ? "\n" : "*/", i + 2);
                end = close < 0 ? n : close + (c == '-' ? 1 : 2);
            } else if (c == '(') {
                depth++;
            } else if (c == ')' || c == ',' || c == ';') {
                if (open) {
                    item(sql, lists.peek()[1], i, labels, aliases);
                    lists.peek()[1] = i + 1;
                    if (c != ',') {
                        lists.pop();
                    }
                }
                depth -= c == ')' ? 1 : 0;
            } else if (Character.isLetter(c) && (i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1)) && "_$#\"".indexOf(sql.charAt(i - 1)) < 0)) {
                while (end < n && (Character.isLetterOrDigit(sql.charAt(end)) || "_$#".indexOf(sql.charAt(end)) >= 0)) {
                    end++;
                }
                String word = sql.substring(i, end).toLowerCase(Locale.ROOT);
                if (word.equals("select")) {
                    lists.push(new int[] { depth, end });
                } else if (open && (word.equals("distinct") || word.equals("unique") || word.equals("all")) && sql.substring(lists.peek()[1], i).isBlank()) {
                    lists.peek()[1] = end;
                } else if (open && (word.equals("from") || word.equals("into"))) {
                    if (word.equals("from")) { // the items a query selects into variables are named by them
                        item(sql, lists.peek()[1], i, labels, aliases);
                    }
                    lists.pop();
                }
            }
            i = end - 1;
        }
        while (!lists.isEmpty()) {
            item(sql, lists.pop()[1], n, labels, aliases);
        }
        StringBuilder out = new StringBuilder(sql);
        for (Integer at : aliases.descendingKeySet()) {
            out.insert(at, aliases.get(at));
        }
        return out.toString();
    }

    /** An unaliased expression between start and end: its name added to labels, its placeholder to aliases. */
    private static void item(String sql, int start, int end, List<String> labels, TreeMap<Integer, String> aliases) {
        String text = sql.substring(start, end).replaceAll("(?s)/\\*.*?\\*/|--[^\n]*", " ").trim();
        if (text.isEmpty() || COLUMN.matcher(text).matches() && !PSEUDO_COLUMN.matcher(text).matches() || ALIASED.matcher(text).matches()) {
            return;
        }
        StringBuilder name = new StringBuilder();
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            quoted ^= c == '"';
            if (quoted || !Character.isWhitespace(c)) {
                name.append(quoted ? c : Character.toUpperCase(c));
            }
        }
        aliases.put(end, " AS " + PLACEHOLDER + labels.size() + "\" ");
        labels.add(name.substring(0, Math.min(name.length(), 128)).replace("\"", "\"\"")); // JavaDB's longest name
    }

    /** The translated statement with each placeholder as its name. */
    static String name(String sql, List<String> labels) {
        for (int k = labels.size() - 1; k >= 0; k--) {
            sql = sql.replace(PLACEHOLDER + k + "\"", "\"" + labels.get(k) + "\"");
        }
        return sql;
    }
}
