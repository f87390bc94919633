/*
 * Maps a coefficient row into an SVDCoefficient. Only the combined attribute column named by
 * GetCoefficientsQuery and VALUE are read; the first two constructor arguments are passed as null.
 */
package oracle.dmt.dataminer.core.dal.sql.mapping.fe.common;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.SqlMapper;
import oracle.dmt.dataminer.core.dal.sql.queries.fe.common.GetCoefficientsQuery;
import oracle.dmt.dataminer.core.model.fe.svd.SVDCoefficient;

/**
 * A coefficient row: the attribute (name.subname) and its value.
 */
public class GetCoefficientsMapper implements SqlMapper<SVDCoefficient> {
    @Override
    public SVDCoefficient map(ResultSet rs) throws SQLException {
        return new SVDCoefficient(null, null, rs.getString(GetCoefficientsQuery.ATTRIBUTE_NAME_SUBNAME), rs.getDouble("VALUE"));
    }
}
