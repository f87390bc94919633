package oracle.dmt.dataminer.core.dal.sql.mapping.fe.common;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.SqlMapper;
import oracle.dmt.dataminer.core.model.fe.svd.SVDCoefficient;

/**
 * A singular value row, by position: feature id, mapped feature id or feature name, value.
 */
public class GetSingularValuesMapper implements SqlMapper<SVDCoefficient> {
    @Override
    public SVDCoefficient map(ResultSet rs) throws SQLException {
        return new SVDCoefficient(rs.getInt(1), rs.getString(2), null, rs.getDouble(3));
    }
}
