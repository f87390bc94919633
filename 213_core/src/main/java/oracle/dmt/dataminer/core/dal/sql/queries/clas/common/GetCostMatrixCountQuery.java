/*
 * Counts the cost matrix entries of a model. The count is taken from the DM$VC view for the
 * model's partition on 12.2 and later, and from DBMS_DATA_MINING.GET_MODEL_COST_MATRIX on older
 * databases. The variant is chosen once in the constructor. Both getSQLCommand and setParameters
 * are passed to it, so the SQL and its bind names always match. The single value is mapped to an
 * Integer.
 */
package oracle.dmt.dataminer.core.dal.sql.queries.clas.common;

import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.ISqlQuery;
import oracle.dmt.dataminer.core.dal.sql.builder.Conditional;
import oracle.dmt.dataminer.core.dal.sql.builder.SqlBuilder;
import oracle.dmt.dataminer.core.dal.sql.mapping.common.SqlIntegerMapper;
import oracle.dmt.dataminer.core.dal.sql.queries.SqlBaseModelQuery;
import oracle.dmt.dataminer.core.dal.sql.utils.SqlUtils;
import oracle.dmt.dataminer.core.model.common.build.ModelDescriptor;
import oracle.dmt.dataminer.core.utils.db.DbVersionHelper;
import oracle.javatools.util.Version;
import oracle.jdbc.OraclePreparedStatement;

public class GetCostMatrixCountQuery extends SqlBaseModelQuery<Integer, OraclePreparedStatement> {
    private ISqlQuery<OraclePreparedStatement> query;

    public GetCostMatrixCountQuery(Version DBVersion, ModelDescriptor modelDescriptor) {
        super(DBVersion, new SqlIntegerMapper(), modelDescriptor);

        // The choice is fixed for this object's lifetime.
        this.query = DbVersionHelper.isDB122Up(DBVersion) ? new Db122Query() : new OriginalQuery();
    }

    @Override
    protected String getSQLCommand() {
        return query.getSQLCommand();
    }

    @Override
    protected void setParameters(OraclePreparedStatement statement) throws SQLException {
        query.setParameters(statement);
    }

    private class Db122Query implements ISqlQuery<OraclePreparedStatement> {
        @Override
        public String getSQLCommand() {
            // Counts every DM$VC row for this partition. A result of 0 means the view has no rows
            // for it.
            return new SqlBuilder()
                    .select("COUNT(*)")
                    .from(getViewName("DM$VC"))
                    .where(Conditional.equals("PARTITION_NAME", getPartitionId()))
                    .toString();
        }

        @Override
        public void setParameters(OraclePreparedStatement statement) throws SQLException {
            SqlUtils.setStringAtName(statement, "PARTITION_NAME", getPartitionId());
        }
    }

    private class OriginalQuery implements ISqlQuery<OraclePreparedStatement> {
        @Override
        public String getSQLCommand() {
            // COUNT(COST) skips rows whose COST is null, unlike the COUNT(*) of the 12.2 variant.
            return "select COUNT(COST) from TABLE(DBMS_DATA_MINING.GET_MODEL_COST_MATRIX(:model))";
        }

        @Override
        public void setParameters(OraclePreparedStatement statement) throws SQLException {
            // The qualified model name is bound as a value rather than joined into the SQL text.
            statement.setStringAtName("model", getQualifiedName());
        }
    }
}
