/*
 * A result set with no rows: next always returns false and close does nothing. NoSQLStatement
 * returns it after running DDL.
 */
package oracle.dbtools.raptor.onsd.jdbc;

import java.sql.SQLException;

import oracle.dbtools.raptor.onsd.jdbc.abstractdef.AbstractResultSet;

public class NoSQLResultSetEmpty extends AbstractResultSet {

    @Override
    public boolean next() throws SQLException {
        return false;
    }

    @Override
    public void close() throws SQLException {
    }

}
