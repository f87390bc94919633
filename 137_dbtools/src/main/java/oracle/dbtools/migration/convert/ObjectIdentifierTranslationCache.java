package oracle.dbtools.migration.convert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.workbench.core.MigrationAddin;

/**
 * The names a converted model gave its captured objects (the repository's view MGV_DERIVED_DETAILS,
 * the query TranslationContext asks one name at a time), read once: a captured item, by its
 * schema, main object type and name, and its own type and name (upper case), gives the converted
 * item's names.
 */
public class ObjectIdentifierTranslationCache {
    private static final String QUERY = "SELECT capschemaname, capmainobjtype, capmainobjname, capobjtype, capobjname, " //$NON-NLS-1$
            + "conschemaname, conmainobjname, conmainobjtype, conobjname, conobjtype FROM mgv_derived_details WHERE conconnid = ?"; //$NON-NLS-1$

    private final DBObjectId m_connectionId;
    private final Map<String, ObjectNameEntity> m_entities = new HashMap<String, ObjectNameEntity>();

    public ObjectIdentifierTranslationCache(DBObjectId connectionId) {
        m_connectionId = connectionId;
    }

    public void initCache() throws PersistenceException {
        m_entities.clear();
        try (PreparedStatement ps = MigrationAddin.getPersistenceManager().getConn().prepareStatement(QUERY)) {
            ps.setLong(1, m_connectionId.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    m_entities.put(key(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)),
                            new ObjectNameEntity(rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs.getString(10), true));
                }
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    /** The converted item's names, or null when the model has none for the captured item. */
    public ObjectNameEntity getTransformedObjectIdentifier(String schemaName, String mainObjectType, String mainObjectName,
            String objectType, String objectName) {
        return m_entities.get(key(schemaName, mainObjectType, mainObjectName, objectType, objectName));
    }

    private static String key(String... parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) {
            b.append(p == null ? "" : p.toUpperCase()).append('\u0000'); //$NON-NLS-1$
        }
        return b.toString();
    }
}
