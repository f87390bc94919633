package oracle.dmt.dataminer.core.dal.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the current row of a result set into one result object.
 */
public interface SqlMapper<T> {
    T map(ResultSet rs) throws SQLException;
}
