package oracle.dbtools.db;

import java.sql.Connection;
import java.util.Properties;

/**
 * What a connection store answers about its connections by name, for a {@link ConnectionResolver}
 * built on it.
 */
public interface ConnectionResolverImplementation {

    Connection getConnectionImpl(String name, boolean force) throws Exception;

    String getConnectionNameImpl(Connection conn);

    String[] getConnNamesImpl();

    Properties getConnectionInfoImpl(String name);

    boolean isOracleImpl(Connection conn);

    boolean isTimesTenImpl(Connection conn);

    String getConnectionTypeImpl(Connection conn);

    String getQualifiedName(String name);

    Connection getUniqueConnectionImpl(String name) throws Exception;

    /** The text without the quote character around it (where it stands at both ends). */
    default String strip(String text, char quote) {
        return text != null && text.length() > 1 && text.charAt(0) == quote && text.charAt(text.length() - 1) == quote
                ? text.substring(1, text.length() - 1) : text;
    }
}
