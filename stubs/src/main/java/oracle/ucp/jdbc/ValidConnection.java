/*
 * Stand-in for the maker's connection pool library (not served by any registry): a pooled connection that can be marked as no longer fit for use.
 */
package oracle.ucp.jdbc;

import java.sql.SQLException;

public interface ValidConnection {

    boolean isValid() throws SQLException;

    /** Marks the connection so that the pool closes it instead of lending it again. */
    void setInvalid() throws SQLException;
}
