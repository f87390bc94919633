package oracle.dbtools.raptor.navigator.plsql;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.utils.MetaResource;

/** The query files that show PL/SQL compile results, by the connection's database type. */
public final class PlSqlSupport {
    private static final Map<String, MetaResource> s_queryFiles = new HashMap<String, MetaResource>();

    private PlSqlSupport() {
    }

    public static synchronized void registerQueryFile(String dbType, MetaResource queryFile) {
        s_queryFiles.put(dbType, queryFile);
    }
}
