/*
 * Lists each feature of a model once as an (Integer, String) tuple of feature id and name, ordered
 * by feature id. The constructor picks the strategy by database version. Older databases get
 * distinct FEATURE_ID and MAPPED_FEATURE_ID pairs from get_model_details_svd with a NULL second
 * argument, while 12.2 and later read distinct FEATURE_ID and FEATURE_NAME from the DM$VE view
 * filtered by partition. getSQLCommand and setParameters both delegate to the chosen strategy.
 */
package oracle.dmt.dataminer.core.dal.sql.queries.fe.common;

import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.ISqlQuery;
import oracle.dmt.dataminer.core.dal.sql.builder.Conditional;
import oracle.dmt.dataminer.core.dal.sql.builder.Distinct;
import oracle.dmt.dataminer.core.dal.sql.builder.SqlBuilder;
import oracle.dmt.dataminer.core.dal.sql.mapping.common.tuple.SqlTuple2Mapper;
import oracle.dmt.dataminer.core.dal.sql.queries.SqlBaseModelQuery;
import oracle.dmt.dataminer.core.dal.sql.utils.SqlUtils;
import oracle.dmt.dataminer.core.model.common.build.ModelDescriptor;
import oracle.dmt.dataminer.core.model.common.queries.Tuple2;
import oracle.dmt.dataminer.core.utils.db.DbVersionHelper;
import oracle.javatools.util.Version;
import oracle.jdbc.OraclePreparedStatement;

public class GetFeaturesQuery extends SqlBaseModelQuery<Tuple2<Integer, String>, OraclePreparedStatement> {
    private ISqlQuery<OraclePreparedStatement> query;
  
  public GetFeaturesQuery(Version version, ModelDescriptor modelDescriptor) {
    super(version, new SqlTuple2Mapper<Integer, String>(Integer.class, String.class), modelDescriptor);
    
    query = DbVersionHelper.isDB122Up(dbVersion) ? new Db122Query() : new OriginalQuery();
  }
  
  @Override
  protected String getSQLCommand() {
    return query.getSQLCommand();
  }

  @Override
  protected void setParameters(OraclePreparedStatement statement) throws SQLException {
    query.setParameters(statement);
  }
  
  private class OriginalQuery implements ISqlQuery<OraclePreparedStatement> {
    /**
     * DISTINCT collapses repeated id pairs so that each feature yields a single tuple.
     */
    private static final String BASIC_QUERY = "SELECT DISTINCT FEATURE_ID, MAPPED_FEATURE_ID \n" +
                                              "FROM TABLE(dbms_data_mining.get_model_details_svd(:model, NULL)) \n" +
                                              "ORDER BY FEATURE_ID";

    public String getSQLCommand() {
      return BASIC_QUERY;
    }

    public void setParameters(OraclePreparedStatement statement) throws SQLException {
      // :model is the only bind, filled with the model's qualified name.
      statement.setStringAtName("model", getQualifiedName());
    }
  }
  
  private class Db122Query implements ISqlQuery<OraclePreparedStatement> {

    public String getSQLCommand() {
      // DISTINCT covers both columns and the result is ordered by FEATURE_ID, as in the older
      // query, so both versions return rows in the same shape and order.
      return new SqlBuilder().select(Distinct.columns("FEATURE_ID", "FEATURE_NAME"))
          .from(getViewName("DM$VE"))
          .where(Conditional.equals("PARTITION_NAME", getPartitionId()))
          .orderBy("FEATURE_ID").toString();
    }

    public void setParameters(OraclePreparedStatement statement) throws SQLException {
      // The partition is bound under the column name used in the WHERE condition.
      SqlUtils.setStringAtName(statement, "PARTITION_NAME", getPartitionId());
    }
    
  }
}
