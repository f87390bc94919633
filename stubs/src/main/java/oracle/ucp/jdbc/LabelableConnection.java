/*
 * Stand-in for the maker's connection pool library (not served by any registry): a pooled connection carrying labels (names and values) that say how it is set up.
 */
package oracle.ucp.jdbc;

import java.sql.SQLException;
import java.util.Properties;

public interface LabelableConnection {

    void applyConnectionLabel(String name, String value) throws SQLException;

    void removeConnectionLabel(String name) throws SQLException;

    Properties getConnectionLabels() throws SQLException;
}
