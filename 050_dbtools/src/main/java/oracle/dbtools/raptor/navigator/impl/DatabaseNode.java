package oracle.dbtools.raptor.navigator.impl;

import oracle.ide.model.Element;

/**
 * A navigator node of one database object (an object node, a PL/SQL unit's source node): it
 * names the object's type.
 */
public interface DatabaseNode extends DatabaseElement {
    String getObjectType();

    String getObjectName();

    /** A property of the object ({@code ConnectionName}, {@code SCHEMA}, {@code TYPE}, {@code NAME}), or null. */
    Object getProperty(String key);

    /** Ties the node to the object a provider gave (nothing to keep where the node reads its properties). */
    default void init(oracle.javatools.db.DBObject object, oracle.javatools.db.DBObjectProvider provider) {
    }

    default String getSchemaName() {
        return (String) getProperty("SCHEMA");
    }

    /** The connection the object is in. */
    default String getStoreName() {
        return (String) getProperty("ConnectionName");
    }

    default Object getProviderIdentifier() {
        return getStoreName();
    }

    default String getProviderType() {
        return null;
    }

    default oracle.javatools.db.DBObject getDBObject() {
        return null;
    }

    default oracle.javatools.db.DBObjectProvider getProvider() {
        return null;
    }

    /** The object the node stands for, by the node's properties. */
    default oracle.dbtools.raptor.navigator.db.model.DBObjectInstance getNodeInstance() {
        java.util.Map<String, Object> p = new java.util.HashMap<String, Object>();
        for (String key : new String[] { "ConnectionName", "SCHEMA", "TYPE", "NAME" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            p.put(key, getProperty(key));
        }
        return new oracle.dbtools.raptor.navigator.db.model.DBObjectInstance(p);
    }
}
