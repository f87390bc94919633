package oracle.dmt.dataminer.core.dal.sql.mapping.common;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.SqlMapper;

/**
 * The first column of a row as a String.
 */
public class SqlStringMapper implements SqlMapper<String> {
    @Override
    public String map(ResultSet rs) throws SQLException {
        return rs.getString(1);
    }
}
