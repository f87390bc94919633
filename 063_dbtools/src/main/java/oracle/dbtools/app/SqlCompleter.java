package oracle.dbtools.app;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;

/**
 * Completes the name being typed in SQL text: the tables, views and synonyms of the connection
 * (of the schema written before a dot, "hr.emp", else of every schema the user sees) whose names
 * start with the typed part.
 */
public class SqlCompleter {

    /** At most this many names are offered. */
    public static int maxObjects = 100;
    public static int maxUsers = 100;

    private final Connection conn;

    public SqlCompleter(Connection conn) {
        this.conn = conn;
    }

    /** The connection the names are read from (null: no names). */
    public Connection getConnection() throws SQLException {
        return conn;
    }

    /**
     * @param pos the cursor's offset in the input: the name ending there is completed
     */
    public CompletionList complete(String input, int pos) {
        CompletionList list = new CompletionList();
        list.pos = pos;
        List<LexerToken> tokens = Lexer.parse(input.substring(0, Math.min(pos, input.length())), true, '-');
        int last = tokens.size() - 1;
        String prefix = "";
        if (last >= 0 && tokens.get(last).type == Token.IDENTIFIER) {
            list.prefix = tokens.get(last);
            prefix = list.prefix.content;
            last--;
        }
        String schema = null;
        if (last >= 1 && ".".equals(tokens.get(last).content) && tokens.get(last - 1).type == Token.IDENTIFIER) {
            schema = tokens.get(last - 1).content.toUpperCase(Locale.ROOT);
        }
        try {
            Connection connection = getConnection();
            if (connection == null) {
                return list;
            }
            DatabaseMetaData meta = connection.getMetaData();
            String pattern = prefix.toUpperCase(Locale.ROOT).replace("_", meta.getSearchStringEscape() + "_") + "%";
            try (ResultSet rs = meta.getTables(null, schema, pattern, new String[] { "TABLE", "VIEW", "SYNONYM" })) {
                while (rs.next() && list.size() < maxObjects) {
                    String type = rs.getString("TABLE_TYPE");
                    list.add(new CompletionItem(rs.getString("TABLE_NAME"), "VIEW".equals(type) ? CompletionItem.Type.VIEW
                            : "SYNONYM".equals(type) ? CompletionItem.Type.SYNONYM : CompletionItem.Type.TABLE));
                }
            }
        } catch (SQLException e) {
            // no names from a connection that cannot be read
        }
        return list;
    }
}
