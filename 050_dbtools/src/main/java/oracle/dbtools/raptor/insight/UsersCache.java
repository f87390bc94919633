package oracle.dbtools.raptor.insight;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * The users (schemas) of each connection's database, read once for code completion.
 */
public final class UsersCache {
    private static final Map<String, Set<String>> s_users = new ConcurrentHashMap<String, Set<String>>();

    private UsersCache() {
    }

    /** Reads the users of the connection's database, unless they were read already. */
    public static void fillIn(String connName) {
        if (connName == null || s_users.containsKey(connName)) {
            return;
        }
        Set<String> users = new TreeSet<String>();
        try (ResultSet rs = Connections.getInstance().getConnection(connName).getMetaData().getSchemas()) {
            while (rs.next()) {
                users.add(rs.getString("TABLE_SCHEM"));
            }
            s_users.put(connName, users);
        } catch (DBException | SQLException e) {
            // read again next time
        }
    }

    /** The users of the connection's database (read now if need be). */
    public static Set<String> getUsers(String connName) {
        fillIn(connName);
        Set<String> users = connName == null ? null : s_users.get(connName);
        return users == null ? new TreeSet<String>() : users;
    }
}
