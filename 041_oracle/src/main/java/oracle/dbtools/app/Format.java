package oracle.dbtools.app;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SqlEarley;

/**
 * The SQL formatter in its plainest form: it sets the case of keywords (the words the SQL
 * grammar has as terminals) and of identifiers by the options {@code kwCase} and {@code idCase}
 * ({@link Case} or its name: UPPER, LOWER; anything else keeps the case) and keeps the layout,
 * quoted names, strings and comments as written.
 */
public class Format {
    public enum Case {
        lower, UPPER
    }

    /** The formatter's options by name (as {@link Persist2XML#read} gives them). */
    public final Map<String, Object> options = new HashMap<String, Object>();

    public Format() {
        options.put("kwCase", Case.UPPER);
        options.put("idCase", Case.lower);
    }

    public void setOptions(Map<String, Object> options) {
        this.options.putAll(options);
    }

    public String format(String input) {
        return input == null ? null : adjustCase(input);
    }

    private String adjustCase(String input) {
        StringBuilder out = new StringBuilder();
        SqlEarley sql = SqlEarley.getInstance();
        int last = 0;
        for (LexerToken t : LexerToken.parse(input, true)) {
            out.append(input, last, t.begin);
            String text = input.substring(t.begin, t.end);
            if (t.type == Token.IDENTIFIER) {
                boolean keyword = sql.getSymbol("'" + text.toUpperCase() + "'") >= 0;
                text = withCase(text, options.get(keyword ? "kwCase" : "idCase"));
            }
            out.append(text);
            last = t.end;
        }
        out.append(input.substring(last));
        return out.toString();
    }

    private static String withCase(String word, Object option) {
        String name = option == null ? "" : option.toString();
        if ("UPPER".equalsIgnoreCase(name)) {
            return word.toUpperCase();
        }
        if ("lower".equalsIgnoreCase(name)) {
            return word.toLowerCase();
        }
        return word;
    }
}
