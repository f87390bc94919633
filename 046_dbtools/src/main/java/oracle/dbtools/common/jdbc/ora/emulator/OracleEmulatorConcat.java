package oracle.dbtools.common.jdbc.ora.emulator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Oracle's concatenation (a || b) in JavaDB's: JavaDB joins character strings only and gives null where an operand is
 * null, where the maker's database takes a number as its text and a null as the empty text. Each operand of a chain is
 * written so: a number (a numeric literal, a call of a function of numbers, a term of * and /, which bind before ||, a column
 * that the catalog holds as a number in the table or view the statement names it by) as its text (TO_CHAR's), any other (but a literal or a bind) with the empty text
 * for null (so a chain of nulls is the empty text, not null). Definitions are left as written. The other way, a quoted
 * number that INSERT ... VALUES gives a numeric column, or UPDATE ... SET sets it to (Liquibase's value="1"), is the number, which
 * JavaDB refuses as text.
 */
final class OracleEmulatorConcat {

    /** The statement's tables and views by their names and aliases (FROM/JOIN name [AS] alias, or the name alone). */
    private static final Pattern TABLE = Pattern.compile("(?iU)(?:\\bfrom|\\bjoin|,)\\s+((?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)(?:\\s*\\.\\s*(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+))?)"
            + "(?:\\s+(?:as\\s+)?(?!(?:on|where|join|left|right|inner|outer|full|cross|group|order|having|union|fetch|from|select|and|or|when|then|else|end|is|not|in|like|as|over|within)\\b)([\\w$#]+))?");

    /** The functions that give a number (a sequence's current or next value, a row's change number too). */
    private static final Pattern NUMBER_CALL = Pattern.compile("(?i)(?:count|sum|avg|length|instr|abs|mod|round|trunc|ceil|floor|sign|power|dictionary\\.(?:(?:curr|next)val|row_scn))\\s*\\(.*",
            Pattern.DOTALL);

    private static final Pattern NUMBER = Pattern.compile("[+-]?\\d+(?:\\.\\d*)?");

    private static final Pattern COLUMN = Pattern.compile("(?iU)(?:([\\w$#]+)\\.)?([\\w$#]+|\"[^\"]+\")");

    /** INSERT INTO table [(columns)] VALUES (a row). */
    private static final Pattern INSERT = Pattern.compile("(?isU)\\s*insert\\s+into\\s+((?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)(?:\\s*\\.\\s*(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+))?)"
            + "(?:\\s*\\(([^()]*)\\)\\s*|\\s+)values\\s*(\\(.*\\))\\s*");

    /** UPDATE table SET ... */
    private static final Pattern UPDATE = Pattern.compile("(?isU)\\s*update\\s+((?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)(?:\\s*\\.\\s*(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+))?)\\s+set\\s+");

    private static final Pattern QUOTED_NUMBER = Pattern.compile("'\\s*[+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?\\s*'");

    /** A quoted number after a comparison's operator or IN's parenthesis, or before an operator. */
    private static final Pattern COMPARED = Pattern.compile("[<>=(,]\\s*" + QUOTED_NUMBER.pattern() + "|" + QUOTED_NUMBER.pattern() + "\\s*[<>=!]");

    private OracleEmulatorConcat() {
    }

    static String translate(Connection conn, String sql) throws SQLException {
        sql = values(conn, sql);
        if (sql.indexOf("||") < 0 || OracleEmulatorDictionary.definition(sql)) {
            return sql;
        }
        Map<String, String> tables = new HashMap<String, String>();
        Matcher m = TABLE.matcher(sql);
        while (m.find()) {
            String name = m.group(1).replaceAll("\\s", "");
            tables.put((m.group(2) == null ? name.substring(name.lastIndexOf('.') + 1) : m.group(2)).toUpperCase(Locale.ROOT), name);
        }
        return chains(conn, sql, tables);
    }

    /** The INSERT ... VALUES with each quoted number that a numeric column takes written as the number, and so each compared with one. */
    static String values(Connection conn, String sql) throws SQLException {
        if (sql.indexOf('\'') >= 0 && COMPARED.matcher(sql).find()) {
            Map<String, String> tables = tables(sql);
            sql = comparisons(conn, sql, tables);
        }
        Matcher m = sql.indexOf('\'') < 0 ? null : INSERT.matcher(sql);
        Matcher u = m == null ? null : UPDATE.matcher(sql);
        if (u != null && u.lookingAt()) {
            return assignments(conn, sql, u.end(), Map.of("", u.group(1).replaceAll("\\s", "")));
        }
        if (m == null || !m.matches() || next(sql, m.start(3)) != m.end(3)) { // one row, its values in one parenthesis
            return sql;
        }
        Map<String, String> tables = Map.of("", m.group(1).replaceAll("\\s", ""));
        List<String> columns = new ArrayList<String>(m.group(2) == null ? List.of() : List.of(m.group(2).split(",")));
        if (m.group(2) == null) { // the table's columns in their order
            String[] name = tables.get("").split("\\.");
            String schema = name.length > 1 ? OracleEmulatorDictionary.identifier(name[0]) : conn.getSchema();
            try (ResultSet rs = conn.getMetaData().getColumns(null, schema, OracleEmulatorDictionary.identifier(name[name.length - 1]), null)) {
                while (rs.next()) {
                    if (OracleEmulatorDictionary.named(rs, schema, OracleEmulatorDictionary.identifier(name[name.length - 1]), null)) {
                        columns.add(rs.getString("COLUMN_NAME"));
                    }
                }
            }
        }
        StringBuilder row = new StringBuilder();
        int column = 0, from = m.start(3) + 1;
        for (int i = from; i < m.end(3); i = next(sql, i)) {
            char c = sql.charAt(i);
            if (c == ',' || i == m.end(3) - 1) { // a value's end
                String value = sql.substring(from, i);
                boolean number = column < columns.size() && QUOTED_NUMBER.matcher(value.trim()).matches()
                        && number(conn, columns.get(column).trim(), tables);
                row.append(number ? value.trim().replaceAll("[' ]", "") : value).append(c);
                from = i + 1;
                column++;
            }
        }
        return sql.substring(0, m.start(3) + 1) + row + sql.substring(m.end(3));
    }

    /** The text with each quoted number that a numeric column is compared with (id = '1', '1' < t.id, id in ('1', '2')) as the number, and so inside its parentheses. */
    private static String comparisons(Connection conn, String sql, Map<String, String> tables) throws SQLException {
        List<String> tokens = new ArrayList<String>();
        for (int i = 0, end; i < sql.length(); i = end) {
            tokens.add(sql.substring(i, end = next(sql, i)));
        }
        for (int k = 0; k < tokens.size(); k++) {
            String token = tokens.get(k);
            int before = other(tokens, k, -1);
            if (token.startsWith("(") && token.endsWith(")") && before >= 0 && tokens.get(before).equalsIgnoreCase("in")
                    && !token.matches("(?is)\\(\\s*select\\b.*")) { // a list of values
                int column = other(tokens, before, -1);
                column = column >= 0 && tokens.get(column).equalsIgnoreCase("not") ? other(tokens, column, -1) : column;
                if (column >= 0 && number(conn, tokens.get(column), tables)) {
                    StringBuilder list = new StringBuilder("(");
                    for (int i = 1, end; i < token.length(); i = end) {
                        String value = token.substring(i, end = next(token, i));
                        list.append(QUOTED_NUMBER.matcher(value).matches() ? value.replaceAll("[' ]", "") : value);
                    }
                    tokens.set(k, list.toString());
                }
            } else if (token.startsWith("(") && token.endsWith(")")) {
                tokens.set(k, "(" + comparisons(conn, token.substring(1, token.length() - 1), tables) + ")");
            } else if (token.length() > 4 && token.regionMatches(true, 0, "case", 0, 4)
                    && !Character.isLetterOrDigit(token.charAt(4)) && "_$#.\"".indexOf(token.charAt(4)) < 0) {
                tokens.set(k, token.substring(0, 4) + comparisons(conn, token.substring(4, token.length() - 3), tables) + token.substring(token.length() - 3));
            } else if (QUOTED_NUMBER.matcher(token).matches()) {
                for (int step = -1; step <= 1; step += 2) { // the column before its operator, or after it
                    int column = other(tokens, k, step);
                    boolean operator = false;
                    while (column >= 0 && tokens.get(column).matches("[<>=!]")) {
                        operator = true;
                        column = other(tokens, column, step);
                    }
                    if (operator && column >= 0 && number(conn, tokens.get(column), tables)) {
                        tokens.set(k, token.replaceAll("[' ]", ""));
                    }
                }
            }
        }
        return String.join("", tokens);
    }

    /** The place of the token next to the token k (step -1 before it, 1 after it), blanks and comments passed over, or -1. */
    private static int other(List<String> tokens, int k, int step) {
        for (k += step; k >= 0 && k < tokens.size(); k += step) {
            String token = tokens.get(k);
            if (!token.isBlank() && !token.startsWith("--") && !token.startsWith("/*")) {
                return k;
            }
        }
        return -1;
    }

    /** The UPDATE's SET column = value, ... (to its WHERE) with each quoted number that a numeric column is set to as the number. */
    private static String assignments(Connection conn, String sql, int from, Map<String, String> tables) throws SQLException {
        StringBuilder out = new StringBuilder(sql.substring(0, from));
        String column = null, previous = ",";
        int i = from;
        for (int end; i < sql.length() && !sql.substring(i, end = next(sql, i)).equalsIgnoreCase("where"); i = end) {
            String token = sql.substring(i, end);
            if (!token.isBlank()) {
                if (previous.equals(",")) {
                    column = token;
                } else if (previous.equals("=") && QUOTED_NUMBER.matcher(token).matches()
                        && sql.substring(end).matches("(?is)\\s*(?:,.*|where\\b.*|)") && number(conn, column, tables)) {
                    token = token.replaceAll("[' ]", "");
                }
                previous = token;
            }
            out.append(token);
        }
        return out.append(sql.substring(i)).toString();
    }

    /** The text with each chain at its level written in JavaDB's form, and so each level within it. */
    private static String chains(Connection conn, String sql, Map<String, String> tables) throws SQLException {
        List<int[]> tokens = new ArrayList<int[]>(); // each token's start and end, blanks and comments left out
        for (int i = 0; i < sql.length();) {
            int end = next(sql, i);
            if (!Character.isWhitespace(sql.charAt(i)) && !sql.startsWith("--", i) && !sql.startsWith("/*", i)) {
                tokens.add(new int[] { i, end });
            }
            i = end;
        }
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (int k = 0; k < tokens.size(); k++) {
            if (k + 1 >= tokens.size() || !"||".equals(text(sql, tokens.get(k + 1)))) {
                continue;
            }
            // a chain: operand (|| operand)...
            int first = start(sql, tokens, k);
            StringBuilder chain = new StringBuilder();
            int last = k;
            for (int start = first;;) {
                chain.append(operand(conn, sql.substring(tokens.get(start)[0], tokens.get(last)[1]), tables));
                if (last + 2 >= tokens.size() || !"||".equals(text(sql, tokens.get(last + 1)))) {
                    break;
                }
                start = last + 2;
                last = end(sql, tokens, start);
                chain.append(" || ");
            }
            out.append(inner(conn, sql.substring(from, tokens.get(first)[0]), tables)).append(chain);
            from = tokens.get(last)[1];
            k = last;
        }
        return out.append(inner(conn, sql.substring(from), tables)).toString();
    }

    /** The text with the chains inside each of its parentheses and CASE expressions written. */
    private static String inner(Connection conn, String sql, Map<String, String> tables) throws SQLException {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < sql.length();) {
            int end = next(sql, i);
            String token = sql.substring(i, end);
            if (token.startsWith("(") && token.endsWith(")")) {
                out.append('(').append(chains(conn, token.substring(1, token.length() - 1), tables)).append(')');
            } else if (token.length() > 4 && token.regionMatches(true, 0, "case", 0, 4)
                    && !Character.isLetterOrDigit(token.charAt(4)) && "_$#.\"".indexOf(token.charAt(4)) < 0) {
                out.append(token, 0, 4).append(chains(conn, token.substring(4, token.length() - 3), tables)).append(token.substring(token.length() - 3));
            } else {
                out.append(token);
            }
            i = end;
        }
        return out.toString();
    }

    /** An operand as text: a number's as its text, null as empty; a literal or a bind as written. */
    private static String operand(Connection conn, String operand, Map<String, String> tables) throws SQLException {
        if (operand.startsWith("'") || operand.startsWith("?") || operand.startsWith(":")) {
            return operand;
        } else if (operand.equalsIgnoreCase("null")) {
            return "''";
        }
        String text = inner(conn, operand, tables);
        // the empty text a VARCHAR, so that a CHAR's null is not blanks of its length
        if (text.regionMatches(true, 0, "dictionary.nextval", 0, 18)) { // never null, and read in COALESCE it would be taken twice
            return "TO_CHAR(" + text + ")";
        }
        return number(conn, operand, tables) || term(operand) ? "COALESCE(TO_CHAR(" + text + "), '')" : "COALESCE(" + text + ", CAST('' AS VARCHAR(1)))";
    }

    /**
     * Whether the operand multiplies or divides (a * or / outside its parentheses and literals), or is a parenthesis whose
     * inside also adds or subtracts ('x' || (id - 1)): a number.
     */
    private static boolean term(String operand) {
        boolean parenthesis = operand.startsWith("(") && next(operand, 0) == operand.length();
        String text = parenthesis ? operand.substring(1, operand.length() - 1).trim() : operand;
        for (int i = 0; i < text.length(); i = next(text, i)) {
            char c = text.charAt(i);
            if ((c == '*' || c == '/' || parenthesis && i > 0 && (c == '+' || c == '-')) && next(text, i) == i + 1) {
                return true;
            }
        }
        return parenthesis && text.startsWith("(") && term(text);
    }

    private static boolean number(Connection conn, String operand, Map<String, String> tables) throws SQLException {
        if (NUMBER.matcher(operand).matches() || NUMBER_CALL.matcher(operand).matches()) {
            return true;
        }
        switch (type(conn, operand, tables)) {
        case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.DECIMAL: case Types.NUMERIC:
        case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
            return true;
        default:
            return false;
        }
    }

    /** Whether the operand is a column that the catalog holds as a date or time stamp in a table or view that the statement names. */
    static boolean date(Connection conn, String sql, String operand) throws SQLException {
        int type = type(conn, sql, operand);
        return type == Types.DATE || type == Types.TIMESTAMP;
    }

    /** The type (java.sql.Types) of the column that the operand names in a table or view that the statement names (an UPDATE's too), or NULL. */
    static int type(Connection conn, String sql, String operand) throws SQLException {
        return type(conn, operand, tables(sql));
    }

    /** The statement's tables and views (an UPDATE's by the empty name) by their aliases or names, upper case: each name as written. */
    static Map<String, String> tables(String sql) {
        Map<String, String> tables = new HashMap<String, String>();
        Matcher m = TABLE.matcher(sql);
        while (m.find()) {
            String name = m.group(1).replaceAll("\\s", "");
            tables.put((m.group(2) == null ? name.substring(name.lastIndexOf('.') + 1) : m.group(2)).toUpperCase(Locale.ROOT), name);
        }
        Matcher u = UPDATE.matcher(sql);
        if (u.lookingAt()) {
            tables.put("", u.group(1).replaceAll("\\s", ""));
        }
        return tables;
    }

    /** The type (java.sql.Types) of the column that the operand names in one of the tables, or NULL. */
    static int type(Connection conn, String operand, Map<String, String> tables) throws SQLException {
        Matcher m = COLUMN.matcher(operand);
        if (!m.matches()) {
            return Types.NULL;
        }
        for (Map.Entry<String, String> table : tables.entrySet()) {
            if (m.group(1) == null || m.group(1).equalsIgnoreCase(table.getKey())) {
                String[] name = table.getValue().split("\\.");
                String schema = name.length > 1 ? OracleEmulatorDictionary.identifier(name[0]) : conn.getSchema();
                try (ResultSet rs = conn.getMetaData().getColumns(null, schema, OracleEmulatorDictionary.identifier(name[name.length - 1]),
                        OracleEmulatorDictionary.identifier(m.group(2)))) {
                    while (rs.next()) {
                        if (OracleEmulatorDictionary.named(rs, schema, OracleEmulatorDictionary.identifier(name[name.length - 1]), OracleEmulatorDictionary.identifier(m.group(2)))) {
                            return rs.getInt("DATA_TYPE");
                        }
                    }
                }
            }
        }
        return Types.NULL;
    }

    private static String text(String sql, int[] token) {
        return sql.substring(token[0], token[1]);
    }

    /** The first token of the operand that ends at the token k: a call's name, an aggregate's too before its WITHIN GROUP or OVER. */
    private static int start(String sql, List<int[]> tokens, int k) {
        if (k >= 3 && text(sql, tokens.get(k)).startsWith("(") && text(sql, tokens.get(k - 1)).equalsIgnoreCase("group")
                && text(sql, tokens.get(k - 2)).equalsIgnoreCase("within")) {
            k -= 3;
        } else if (k >= 2 && text(sql, tokens.get(k)).startsWith("(") && text(sql, tokens.get(k - 1)).equalsIgnoreCase("over")) {
            k -= 2;
        }
        k = k > 0 && call(sql, tokens.get(k - 1), tokens.get(k)) ? k - 1 : k;
        return k >= 2 && text(sql, tokens.get(k - 1)).matches("[*/]") ? start(sql, tokens, k - 2) : k; // a factor of a term
    }

    /** The last token of the operand that starts at the token k: a call's parentheses, an aggregate's WITHIN GROUP or OVER. */
    private static int end(String sql, List<int[]> tokens, int k) {
        k = k + 1 < tokens.size() && call(sql, tokens.get(k), tokens.get(k + 1)) ? k + 1 : k;
        if (k + 3 < tokens.size() && text(sql, tokens.get(k + 1)).equalsIgnoreCase("within")
                && text(sql, tokens.get(k + 2)).equalsIgnoreCase("group") && text(sql, tokens.get(k + 3)).startsWith("(")) {
            k += 3;
        } else if (k + 2 < tokens.size() && text(sql, tokens.get(k + 1)).equalsIgnoreCase("over") && text(sql, tokens.get(k + 2)).startsWith("(")) {
            k += 2;
        }
        return k + 2 < tokens.size() && text(sql, tokens.get(k + 1)).matches("[*/]") ? end(sql, tokens, k + 2) : k; // a term's next factor
    }

    /** Whether a name stands right before parentheses: a call of a function. */
    private static boolean call(String sql, int[] name, int[] parentheses) {
        return sql.charAt(parentheses[0]) == '(' && (Character.isLetter(sql.charAt(name[0])) || sql.charAt(name[0]) == '"')
                && !text(sql, name).matches("(?i)case|in|and|or|not|then|else|when|select|where|on|by|exists|as|from|values|over|group");
    }

    /** Where the token at i ends: blanks, a comment, a literal, a quoted name, parentheses, a CASE ... END, a name, ||, one character. */
    static int next(String sql, int i) {
        int n = sql.length();
        char c = sql.charAt(i);
        if (Character.isWhitespace(c)) {
            while (i < n && Character.isWhitespace(sql.charAt(i))) {
                i++;
            }
            return i;
        } else if (sql.startsWith("--", i) || sql.startsWith("/*", i)) {
            int close = sql.indexOf(c == '-' ? "\n" : "*/", i + 2);
            return close < 0 ? n : close + (c == '-' ? 1 : 2);
        } else if (c == '\'') {
            int end = i + 1;
            while (end < n && (sql.charAt(end) != '\'' || end + 1 < n && sql.charAt(end + 1) == '\'')) {
                end += sql.charAt(end) == '\'' ? 2 : 1;
            }
            return Math.min(end + 1, n);
        } else if (c == '(') {
            return Math.min(OracleEmulatorListagg.close(sql, i) + 1, n);
        } else if (sql.startsWith("||", i)) {
            return i + 2;
        } else if (c == '"' || Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '$' || c == '#') {
            int end = i + (c == ':' ? 1 : 0);
            while (end < n) {
                char d = sql.charAt(end);
                if (d == '"') { // a quoted name
                    int close = sql.indexOf('"', end + 1);
                    end = close < 0 ? n : close + 1;
                } else if (Character.isLetterOrDigit(d) || d == '_' || d == '$' || d == '#' || d == '.') {
                    end++;
                } else {
                    break;
                }
            }
            if (end - i == 4 && sql.regionMatches(true, i, "case", 0, 4)) { // to its END
                for (int depth = 1, j = end; j < n;) {
                    int after = next(sql, j);
                    String word = sql.substring(j, after);
                    depth += word.equalsIgnoreCase("case") ? 1 : word.equalsIgnoreCase("end") ? -1 : 0;
                    if (depth == 0) {
                        return after;
                    }
                    j = after;
                }
                return n;
            }
            return end;
        }
        return i + 1;
    }
}
