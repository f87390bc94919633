/*
 * Maps one attribute row to a MiningAttributeInfo. The base columns are read on every version; the
 * transformation columns are read only when the version given at construction is 12.2 or later.
 * PARTITION_KEY is set only when the result has that column; otherwise it is left unset.
 */
package oracle.dmt.dataminer.core.dal.sql.mapping.common.build;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.SqlMapper;
import oracle.dmt.dataminer.core.dal.sql.queries.common.build.GetMiningModelAttributesQuery;
import oracle.dmt.dataminer.core.model.common.build.MiningAttributeInfo;
import oracle.dmt.dataminer.core.utils.db.DbVersionHelper;
import oracle.javatools.util.Version;

/**
 * A row of the mining model attributes query; on 12.2 and later also the transformation columns
 * and, for a partitioned model, PARTITION_KEY.
 */
public class GetMiningModelAttributesMapper implements SqlMapper<MiningAttributeInfo> {
    private final boolean db122Up;

    public GetMiningModelAttributesMapper(Version dbVersion) {
        db122Up = DbVersionHelper.isDB122Up(dbVersion);
    }

    @Override
    public MiningAttributeInfo map(ResultSet rs) throws SQLException {
        // TARGET is true only for the exact text YES; NULL or any other value gives false.
        MiningAttributeInfo info = new MiningAttributeInfo(rs.getString("ATTRIBUTE_NAME"), rs.getString("ATTRIBUTE_TYPE"),
                                                           rs.getString("DATA_TYPE"), getInteger(rs, "DATA_LENGTH"),
                                                           getInteger(rs, "DATA_PRECISION"), getInteger(rs, "DATA_SCALE"),
                                                           rs.getString("USAGE_TYPE"), "YES".equals(rs.getString("TARGET")));
        if (db122Up) {
            info.setTransformation(rs.getString("ATTRIBUTE_SUBNAME"), rs.getString("EXPRESSION"),
                                   rs.getString("REVERSE_EXPRESSION"));
            // Scans the labels, ignoring case, instead of reading the column by name, which would
            // throw when the column is absent.
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                if (GetMiningModelAttributesQuery.PARTITION_KEY.equalsIgnoreCase(rs.getMetaData().getColumnLabel(i))) {
                    info.setPartitionKey("YES".equals(rs.getString(i)));
                }
            }
        }
        return info;
    }

    private static Integer getInteger(ResultSet rs, String column) throws SQLException {
        // getInt returns 0 for NULL, so wasNull tells a real 0 from a missing length, precision or
        // scale.
        int value = rs.getInt(column);
        return rs.wasNull() ? null : value;
    }
}
