package oracle.dbtools.extension.project.commands.export;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;

/**
 * Whether the export's filters admit a row whose one attribute has one of the given values: the
 * filters that name the attribute are evaluated by the database over such a row; with none of
 * them the row is admitted.
 */
class UnarySqlPredicate {
    private final Connection conn;
    private final String attribute;
    private final String[] values;

    UnarySqlPredicate(Connection conn, String attribute, String[] values) {
        this.conn = conn;
        this.attribute = attribute;
        this.values = values;
    }

    /** @param filters the filter conditions (keys) and where each comes from */
    boolean eval(Map<String, String> filters) throws SQLException {
        StringBuilder where = new StringBuilder();
        for (String filter : filters.keySet()) {
            for (LexerToken t : LexerToken.parse(filter)) {
                if (t.type == Token.IDENTIFIER && t.content.equalsIgnoreCase(attribute)) {
                    where.append(where.length() == 0 ? "\nwhere " : "\n  and ").append("(").append(filter).append(")");
                    break;
                }
            }
        }
        if (where.length() == 0) {
            return true;
        }
        String query = "select 1 from (select cast(? as varchar(128)) " + attribute + " from dual) t" + where;
        try (PreparedStatement stmt = conn.prepareStatement(query)) {
            for (String value : values) {
                stmt.setString(1, value);
                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
