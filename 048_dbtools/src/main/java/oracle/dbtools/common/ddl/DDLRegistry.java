package oracle.dbtools.common.ddl;

import java.util.HashMap;
import java.util.Map;

/** The DDL handlers of other databases' object types, by database and object type. */
public final class DDLRegistry {
    private static final Map<String, Class<? extends IObjectDDL>> s_handlers = new HashMap<String, Class<? extends IObjectDDL>>();

    private DDLRegistry() {
    }

    public static synchronized void registerHandler(String database, String objectType, Class<? extends IObjectDDL> handler) {
        s_handlers.put(database + "/" + objectType, handler); //$NON-NLS-1$
    }

    /** A new handler of the object type of the database, or null when none is registered. */
    public static synchronized IObjectDDL getHandler(String database, String objectType) {
        Class<? extends IObjectDDL> handler = s_handlers.get(database + "/" + objectType); //$NON-NLS-1$
        if (handler == null) {
            return null;
        }
        try {
            return handler.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
