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
}
