/*
 * Stand-in for the maker's JDBC driver type OracleBfile (not served by any registry): a read-only
 * pointer to a file on the database server, opened and read as a stream.
 */
package oracle.jdbc;

import java.io.InputStream;
import java.sql.SQLException;

public interface OracleBfile {

    String getDirAlias() throws SQLException;

    String getName() throws SQLException;

    void open(LargeObjectAccessMode mode) throws SQLException;

    void close() throws SQLException;

    boolean fileExists() throws SQLException;

    long length() throws SQLException;

    InputStream getBinaryStream() throws SQLException;
}
