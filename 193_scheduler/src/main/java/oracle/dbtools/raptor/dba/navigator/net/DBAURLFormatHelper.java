package oracle.dbtools.raptor.dba.navigator.net;

import java.net.URL;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

/**
 * The URLs of the DBA navigator's nodes ({@code sqldev.dbanav:/CONN/CATALOG/SCHEMA/TYPE/NAME}): the
 * same form as the database navigator's, under the DBA navigator's protocol.
 */
public final class DBAURLFormatHelper {
    private DBAURLFormatHelper() {
    }

    /** The URL of a type folder of a schema in a connection. */
    public static URL getURL(String protocol, String connectionName, String catalog, String schema, String type) {
        return DBURLFormatHelper.getURL(protocol, connectionName, catalog, schema, type);
    }

    /** The URL of the object named {@code name} in the type folder {@code folder}. */
    public static URL getURL(URL folder, String name) {
        return DBURLFormatHelper.getURL(folder, name);
    }
}
