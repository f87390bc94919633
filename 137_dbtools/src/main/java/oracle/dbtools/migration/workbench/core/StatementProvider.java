package oracle.dbtools.migration.workbench.core;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.dbtools.metadata.persistence.MdColumn;

/**
 * How the data move reads a source table: the statement it queries with, each column's
 * expression in the select list, and each column's value from the result. A platform's plug-in
 * overrides what its database needs done otherwise.
 */
public class StatementProvider {

    public Statement getStatementForDataMove(Connection connection) throws SQLException {
        return connection.createStatement();
    }

    /** The select list expression of the column, given its quoted name: the name itself. */
    public String getColumnSelectPattern(String quotedColumnName, MdColumn column) {
        return quotedColumnName;
    }

    public Object getColumnValue(ResultSet rs, String columnName) throws SQLException {
        return rs.getObject(columnName);
    }
}
