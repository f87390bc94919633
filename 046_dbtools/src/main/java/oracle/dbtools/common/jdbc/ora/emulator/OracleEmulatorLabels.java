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
 * A compound query's columns (UNION, INTERSECT, MINUS) are named by its first query block, where
 * JavaDB numbers those whose names differ: each item of a later block is named (or renamed) so.
 */
final class OracleEmulatorLabels {
    private OracleEmulatorLabels() {
    }

    /** A column, a column's table or schema, or all its columns: named as it is. */
    private static final Pattern COLUMN = Pattern.compile("(?sU)(?:[\\p{L}_][\\w$#]*|\"(?:[^\"]|\"\")*\")(?:\\s*\\.\\s*(?:[\\p{L}_][\\w$#]*|\"(?:[^\"]|\"\")*\"|\\*))*|\\*");

    /** An item with its alias (the last name after AS, or after a blank that follows the expression); END ends a CASE. */
    private static final Pattern ALIASED = Pattern.compile("(?isU).*(?:\\sas|[\\w$#)'\"])\\s+(?!end$)([\\p{L}_][\\w$#]*|\"(?:[^\"]|\"\")*\")");

    /** A word that is no column but a value of the session, or a sequence's next or current value (JavaDB numbers it, as an expression). */
    private static final Pattern PSEUDO_COLUMN = Pattern.compile("(?i)user|sysdate|systimestamp|current_date|current_timestamp|sessiontimezone|dbtimezone|rownum|[\\w$#]+(?:\\s*\\.\\s*[\\w$#]+)?\\s*\\.\\s*(?:next|curr)val");

    /** The word that joins a compound query's blocks. */
    private static final Pattern SET_OPERATOR = Pattern.compile("union|intersect|minus|except");

    private static final String PLACEHOLDER = "\"LABEL___";

    /** The statement with a placeholder alias after each unaliased expression of a select list; their names added to labels. */
    static String mark(String sql, List<String> labels) {
        TreeMap<Integer, String> aliases = new TreeMap<Integer, String>(); // at each item's end
        Deque<int[]> lists = new ArrayDeque<int[]>(); // each select list open: its depth, its item's start and number, 1 in a later block
        Deque<List<String>> headings = new ArrayDeque<List<String>>(); // and the names of its compound query's first block
        TreeMap<Integer, List<String>> firsts = new TreeMap<Integer, List<String>>(); // by depth: the last first block's names
        TreeMap<Integer, Integer> cuts = new TreeMap<Integer, Integer>(); // at a later block's alias: its length
        java.util.Set<Integer> compound = new java.util.HashSet<Integer>(); // the depths where a set operator follows a first block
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
                    item(sql, lists.peek(), i, labels, aliases, headings.peek(), cuts);
                    lists.peek()[1] = i + 1;
                    if (c != ',') {
                        lists.pop();
                        headings.pop();
                    }
                }
                depth -= c == ')' ? 1 : 0;
                if (c != ',') { // a compound query ends with its parenthesis or statement
                    firsts.tailMap(depth, c == ';').clear();
                }
            } else if (Character.isLetter(c) && (i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1)) && "_$#\"".indexOf(sql.charAt(i - 1)) < 0)) {
                while (end < n && (Character.isLetterOrDigit(sql.charAt(end)) || "_$#".indexOf(sql.charAt(end)) >= 0)) {
                    end++;
                }
                String word = sql.substring(i, end).toLowerCase(Locale.ROOT);
                if (word.equals("select")) {
                    boolean later = compound.remove(depth) && firsts.containsKey(depth);
                    lists.push(new int[] { depth, end, 0, later ? 1 : 0 });
                    headings.push(later ? firsts.get(depth) : new java.util.ArrayList<String>());
                    if (!later) {
                        firsts.put(depth, headings.peek());
                    }
                } else if (!open && SET_OPERATOR.matcher(word).matches()) {
                    compound.add(depth);
                } else if (open && (word.equals("distinct") || word.equals("unique") || word.equals("all")) && sql.substring(lists.peek()[1], i).isBlank()) {
                    lists.peek()[1] = end;
                } else if (open && (word.equals("from") || word.equals("into"))) {
                    if (word.equals("from")) { // the items a query selects into variables are named by them
                        item(sql, lists.peek(), i, labels, aliases, headings.peek(), cuts);
                    }
                    lists.pop();
                    headings.pop();
                }
            }
            i = end - 1;
        }
        while (!lists.isEmpty()) {
            item(sql, lists.pop(), n, labels, aliases, headings.pop(), cuts);
        }
        StringBuilder out = new StringBuilder(sql);
        for (Integer at : aliases.descendingKeySet()) {
            out.replace(at, at + cuts.getOrDefault(at, 0), aliases.get(at));
        }
        return out.toString();
    }

    /**
     * The list's item from its start to end: an unaliased expression's name added to labels, its placeholder to aliases; in
     * a first block its name added to headings (null where it is not known: all columns), in a later block the first's
     * name given to it (its alias cut).
     */
    private static void item(String sql, int[] list, int end, List<String> labels, TreeMap<Integer, String> aliases, List<String> headings,
            TreeMap<Integer, Integer> cuts) {
        String text = sql.substring(list[1], end).replaceAll("(?s)/\\*.*?\\*/|--[^\n]*", " ").trim();
        java.util.regex.Matcher alias = ALIASED.matcher(text);
        if (text.isEmpty()) {
            return;
        } else if (list[3] == 1) {
            String heading = !headings.contains(null) && list[2] < headings.size() ? headings.get(list[2]++) : null;
            int at = alias.matches() ? sql.lastIndexOf(alias.group(1), end - alias.group(1).length()) : end;
            if (heading != null) {
                cuts.put(at, alias.matches() ? alias.group(1).length() : 0);
                aliases.put(at, (at == end ? " AS " : "") + PLACEHOLDER + labels.size() + "\" ");
                labels.add(heading.replace("\"", "\"\""));
            }
            return;
        } else if (alias.matches() || COLUMN.matcher(text).matches() && !PSEUDO_COLUMN.matcher(text).matches()) {
            String name = alias.matches() ? alias.group(1) : text.substring(text.lastIndexOf('.') + 1).trim();
            headings.add(name.equals("*") ? null : name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase(Locale.ROOT));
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
        String heading = COLUMN.matcher(text).matches() ? name.substring(name.lastIndexOf(".") + 1) : name.toString(); // a sequence's NEXTVAL
        headings.add(heading.substring(0, Math.min(heading.length(), 128))); // JavaDB's longest name
        aliases.put(end, " AS " + PLACEHOLDER + labels.size() + "\" ");
        labels.add(headings.get(headings.size() - 1).replace("\"", "\"\""));
    }

    /** The translated statement with each placeholder as its name. */
    static String name(String sql, List<String> labels) {
        for (int k = labels.size() - 1; k >= 0; k--) {
            sql = sql.replace(PLACEHOLDER + k + "\"", "\"" + labels.get(k) + "\"");
        }
        return sql;
    }
}
