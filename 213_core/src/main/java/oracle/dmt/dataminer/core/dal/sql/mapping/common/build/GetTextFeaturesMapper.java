/*
 * Maps one text feature row into a TextFeature by column name. FREQUENCY is read with getLong, so
 * a NULL frequency becomes 0.
 */
package oracle.dmt.dataminer.core.dal.sql.mapping.common.build;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.SqlMapper;
import oracle.dmt.dataminer.core.model.common.build.TextFeature;

/**
 * A row of the text features query: ATTRIBUTE_NAME, FEATURE_NAME, FREQUENCY, TYPE.
 */
public class GetTextFeaturesMapper implements SqlMapper<TextFeature> {
    @Override
    public TextFeature map(ResultSet rs) throws SQLException {
        return new TextFeature(rs.getString("ATTRIBUTE_NAME"), rs.getString("FEATURE_NAME"), rs.getLong("FREQUENCY"),
                               rs.getString("TYPE"));
    }
}
