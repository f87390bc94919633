package oracle.arbori.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapts the dictionary view names of a query to a connection: where the connection may read the
 * DBA_ views, the ALL_ views a query names are read from their DBA_ counterparts (they see every
 * schema; a name inside a quoted literal is kept); otherwise the query stays as it is.
 */
public class DictionaryViews {
    private static final Pattern ALL_VIEW = Pattern.compile(
            "(?is)'(?:[^']|'')*'|\"[^\"]*\"|/\\*.*?\\*/|--[^\\n]*|(?<![\\w$#'.])(sys\\.)?all_(\\w+)");
    private final boolean dba;
    private final Set<String> views;

    public DictionaryViews(Connection conn) {
        boolean canRead = false;
        Set<String> names = new HashSet<>();
        if (conn != null) {
            try (Statement stmt = conn.createStatement()) {
                stmt.executeQuery("select 1 from sys.dba_objects where 1 = 0").close();
                canRead = true;
                try (ResultSet rs = stmt.executeQuery(
                        "select view_name from sys.dba_views where owner = 'SYS' and view_name like 'DBA\\_%' escape '\\'")) {
                    while (rs.next()) {
                        names.add(rs.getString(1));
                    }
                }
            } catch (SQLException e) {
                canRead = false;
            }
        }
        dba = canRead;
        views = names;
    }

    public String translate(String query) {
        if (!dba || query == null) {
            return query;
        }
        Matcher m = ALL_VIEW.matcher(query);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            if (m.group(2) == null || !views.contains("DBA_" + m.group(2).toUpperCase(Locale.ROOT))) {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
                continue;
            }
            String prefix = m.group(1) == null ? "" : m.group(1);
            String all = m.group().substring(prefix.length(), prefix.length() + 4);
            String dbaName = Character.isUpperCase(all.charAt(0)) ? "DBA_" : "dba_";
            m.appendReplacement(sb, Matcher.quoteReplacement(prefix + dbaName + m.group(2)));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
