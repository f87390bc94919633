/*
 * Stand-in for the maker's JDBC driver type OracleBlob (not served by any registry): a
 * java.sql.Blob of the driver (oracle.sql.BLOB is one).
 */
package oracle.jdbc;

import java.sql.Blob;

public interface OracleBlob extends Blob {
}
