package oracle.dbtools.raptor.timesten;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.DBObject;

/**
 * Reads the cache group of a cache group object, or the one a table belongs to, from the
 * database's dictionary (sys.cache_group, as the describe command reads it): its root table, its
 * autorefresh mode, interval (with its unit) and state. The keys ending in "v" hold values the
 * dialogs test by prefix ("Incremental"/"Full", "On"/"Off"/"Paused"). A table in no cache group
 * gives an empty table.
 */
public class CacheInfo {
    private static final String CG_SQL = "select rtrim(cgowner), rtrim(cgname), sys4, refresh_mode, refresh_state, refresh_interval from sys.cache_group";

    public static Hashtable<String, String> getCacheInfo(DBObject dbo) throws SQLException {
        Hashtable<String, String> info = new Hashtable<String, String>();
        String owner = dbo.getSchemaName();
        String name = dbo.getObjectName();
        boolean isTable = "TABLE".equalsIgnoreCase(dbo.getObjectType());
        Connection conn = dbo.getConnection();
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(CG_SQL)) {
            while (rs.next()) {
                String[] tables = String.valueOf(rs.getString(3)).split("#");
                boolean match = isTable ? contains(tables, owner, name)
                        : owner.equals(rs.getString(1)) && name.equals(rs.getString(2));
                if (!match) {
                    continue;
                }
                info.put("CACHE GROUP OWNER", rs.getString(1));
                info.put("CACHE GROUP NAME", rs.getString(2));
                String[] root = tables[0].split(",")[0].trim().split("\\.");
                if (root.length == 2) {
                    info.put("ROOT SCHEMA NAME", unquote(root[0]));
                    info.put("ROOT TABLE NAME", unquote(root[1]));
                }
                String mode = rs.getString(4);
                if ("I".equalsIgnoreCase(mode)) {
                    info.put("AUTOREFRESH MODEv", "Incremental");
                } else if ("F".equalsIgnoreCase(mode)) {
                    info.put("AUTOREFRESH MODEv", "Full");
                }
                String state = rs.getString(5);
                if ("Y".equalsIgnoreCase(state)) {
                    info.put("AUTOREFRESH STATEv", "On");
                } else if ("N".equalsIgnoreCase(state)) {
                    info.put("AUTOREFRESH STATEv", "Off");
                } else if ("P".equalsIgnoreCase(state)) {
                    info.put("AUTOREFRESH STATEv", "Paused");
                }
                // The interval is kept in milliseconds: shown in the largest unit it divides into.
                long ms = rs.getLong(6);
                if (ms != 0 && ms % 60000 == 0) {
                    info.put("AUTOREFRESH INTERVAL", String.valueOf(ms / 60000));
                    info.put("AUTOREFRESH UNIT", Messages.getString("TimesTen.common.minutes"));
                } else if (ms != 0 && ms % 1000 == 0) {
                    info.put("AUTOREFRESH INTERVAL", String.valueOf(ms / 1000));
                    info.put("AUTOREFRESH UNIT", Messages.getString("TimesTen.common.seconds"));
                } else {
                    info.put("AUTOREFRESH INTERVAL", String.valueOf(ms));
                    info.put("AUTOREFRESH UNIT", Messages.getString("TimesTen.common.milliseconds"));
                }
                break;
            }
        }
        return info;
    }

    /** Whether the table belongs to an autorefreshed cache group. */
    public static boolean tableIsPartOfARCG(DBObject dbo) {
        return read(dbo).get("AUTOREFRESH MODEv") != null;
    }

    /** Whether the table belongs to a cache group whose root table it is not. */
    public static boolean tableIsNonRootCG(DBObject dbo) {
        Hashtable<String, String> info = read(dbo);
        String root = info.get("ROOT TABLE NAME");
        return root != null && !(root.equals(dbo.getObjectName()) && dbo.getSchemaName().equals(info.get("ROOT SCHEMA NAME")));
    }

    /** The cache group's entries; none (logged) when the dictionary cannot be read. */
    private static Hashtable<String, String> read(DBObject dbo) {
        try {
            return getCacheInfo(dbo);
        } catch (SQLException e) {
            Logger.getLogger(CacheInfo.class.getName()).log(Level.WARNING, e.getMessage(), e);
            return new Hashtable<String, String>();
        }
    }

    private static boolean contains(String[] tables, String owner, String name) {
        for (String t : tables) {
            String[] on = t.split(",")[0].trim().split("\\.");
            if (on.length == 2 && unquote(on[0]).equals(owner) && unquote(on[1]).equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static String unquote(String s) {
        s = s.trim();
        return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }
}
