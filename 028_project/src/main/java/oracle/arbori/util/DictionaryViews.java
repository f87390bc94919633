package oracle.arbori.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapts the dictionary view names of a query to a connection: where the connection may read the
 * DBA_ views, the ALL_ views a query names are read from their DBA_ counterparts (they see every
 * schema; a name inside a quoted literal is kept); otherwise the query stays as it is.
 */
public class DictionaryViews {
    private static final Pattern ALL_VIEW = Pattern.compile("(?i)(?<![\\w$#'])(sys\\.)?all_(\\w+)");
    private final boolean dba;

    public DictionaryViews(Connection conn) {
        boolean canRead = false;
        if (conn != null) {
            try (Statement stmt = conn.createStatement()) {
                stmt.executeQuery("select 1 from sys.dba_objects where 1 = 0").close();
                canRead = true;
            } catch (SQLException e) {
                canRead = false;
            }
        }
        dba = canRead;
    }

    public String translate(String query) {
        if (!dba || query == null) {
            return query;
        }
        Matcher m = ALL_VIEW.matcher(query);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String prefix = m.group(1) == null ? "" : m.group(1);
            String all = m.group().substring(prefix.length(), prefix.length() + 4);
            String dbaName = Character.isUpperCase(all.charAt(0)) ? "DBA_" : "dba_";
            m.appendReplacement(sb, Matcher.quoteReplacement(prefix + dbaName + m.group(2)));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
