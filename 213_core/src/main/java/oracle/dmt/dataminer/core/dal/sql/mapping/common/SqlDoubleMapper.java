package oracle.dmt.dataminer.core.dal.sql.mapping.common;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.SqlMapper;

/**
 * The first column of a row as a Double (null for NULL).
 */
public class SqlDoubleMapper implements SqlMapper<Double> {
    @Override
    public Double map(ResultSet rs) throws SQLException {
        double value = rs.getDouble(1);
        return rs.wasNull() ? null : value;
    }
}
