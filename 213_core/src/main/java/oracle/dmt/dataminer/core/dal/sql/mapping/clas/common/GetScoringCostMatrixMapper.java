package oracle.dmt.dataminer.core.dal.sql.mapping.clas.common;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.SqlMapper;
import oracle.dmt.dataminer.core.model.clas.common.CostMatrixInfo;

/**
 * A cost matrix row, by position: actual, predicted, cost (both query forms keep that order).
 */
public class GetScoringCostMatrixMapper implements SqlMapper<CostMatrixInfo> {
    @Override
    public CostMatrixInfo map(ResultSet rs) throws SQLException {
        return new CostMatrixInfo(rs.getString(1), rs.getString(2), rs.getDouble(3));
    }
}
