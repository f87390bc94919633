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
 * The synonyms of each connection's database, read once for code completion.
 */
public final class SynonymsCache {
    private static final Map<String, Set<String>> s_synonyms = new ConcurrentHashMap<String, Set<String>>();

    private SynonymsCache() {
    }

    /** Reads the synonyms of the connection's database, unless they were read already. */
    public static void fillIn(String connName) {
        if (connName == null || s_synonyms.containsKey(connName)) {
            return;
        }
        Set<String> names = new TreeSet<String>();
        try (ResultSet rs = Connections.getInstance().getConnection(connName).getMetaData()
                .getTables(null, null, "%", new String[] { "SYNONYM" })) { //$NON-NLS-1$ //$NON-NLS-2$
            while (rs.next()) {
                names.add(rs.getString("TABLE_NAME")); //$NON-NLS-1$
            }
            s_synonyms.put(connName, names);
        } catch (DBException | SQLException e) {
            // read again next time
        }
    }

    /** The synonyms read for the connection (none until fillIn has read them). */
    public static Set<String> getSynonyms(String connName) {
        Set<String> names = connName == null ? null : s_synonyms.get(connName);
        return names == null ? new TreeSet<String>() : names;
    }
}
