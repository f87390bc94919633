/*
 * Loads a model's scoring cost matrix as (actual, predicted, cost) triples, which are mapped into
 * a CostMatrixInfo. From 12.2 on it reads the model's DM$VC view filtered by partition. Older
 * databases use the table function DBMS_DATA_MINING.GET_MODEL_COST_MATRIX with the model name
 * bound as :model. The constructor selects the variant, and the outer methods pass both SQL
 * generation and parameter binding to it, so the two always match.
 */
package oracle.dmt.dataminer.core.dal.sql.queries.clas.common;

import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.ISqlQuery;
import oracle.dmt.dataminer.core.dal.sql.builder.Conditional;
import oracle.dmt.dataminer.core.dal.sql.builder.SqlBuilder;
import oracle.dmt.dataminer.core.dal.sql.mapping.clas.common.GetScoringCostMatrixMapper;
import oracle.dmt.dataminer.core.dal.sql.queries.SqlBaseModelQuery;
import oracle.dmt.dataminer.core.dal.sql.utils.SqlUtils;
import oracle.dmt.dataminer.core.model.clas.common.CostMatrixInfo;
import oracle.dmt.dataminer.core.model.common.build.ModelDescriptor;
import oracle.dmt.dataminer.core.utils.db.DbVersionHelper;
import oracle.javatools.util.Version;
import oracle.jdbc.OraclePreparedStatement;

public class GetScoringCostMatrixQuery extends SqlBaseModelQuery<CostMatrixInfo, OraclePreparedStatement> {
    private ISqlQuery<OraclePreparedStatement> query;

    public GetScoringCostMatrixQuery(Version DBVersion, ModelDescriptor modelDescriptor) {
        super(DBVersion, new GetScoringCostMatrixMapper(), modelDescriptor);

        // Version check uses the dbVersion field set by the super constructor rather than the
        // constructor argument.
        query = DbVersionHelper.isDB122Up(dbVersion) ? new Db122Query() : new OriginalQuery();
    }

    @Override
    public String getSQLCommand() {
        return query.getSQLCommand();
    }

    @Override
    public void setParameters(OraclePreparedStatement statement) throws SQLException {
        query.setParameters(statement);
    }

    private class Db122Query implements ISqlQuery<OraclePreparedStatement> {
        @Override
        public String getSQLCommand() {
            // Column order is actual, predicted, cost, the same order as the older variant, though
            // the column names differ.
            return new SqlBuilder()
                    .select("ACTUAL_TARGET_VALUE", "PREDICTED_TARGET_VALUE", "COST")
                    .from(getViewName("DM$VC"))
                    .where(Conditional.equals("PARTITION_NAME", getPartitionId()))
                    .toString();
        }

        @Override
        public void setParameters(OraclePreparedStatement statement) throws SQLException {
            // Binds the partition filter added in getSQLCommand; the name must match the one
            // Conditional.equals puts in the WHERE clause.
            SqlUtils.setStringAtName(statement, "PARTITION_NAME", getPartitionId());
        }
    }

    private class OriginalQuery implements ISqlQuery<OraclePreparedStatement> {
        @Override
        public String getSQLCommand() {
            // The table function is placed in the FROM clause, so :model is the only bind variable
            // here.
            return new SqlBuilder()
                    .select("ACTUAL", "PREDICTED", "COST")
                    .from("TABLE(DBMS_DATA_MINING.GET_MODEL_COST_MATRIX(:model))")
                    .toString();
        }

        @Override
        public void setParameters(OraclePreparedStatement statement) throws SQLException {
            // The qualified name lets the function find the model regardless of the session's
            // current schema.
            statement.setStringAtName("model", getQualifiedName());
        }
    }
}
