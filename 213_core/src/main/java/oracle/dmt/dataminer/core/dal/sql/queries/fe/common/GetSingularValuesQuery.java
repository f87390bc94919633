/*
 * Reads a model's singular values as SVDCoefficient rows of feature id, feature name or mapped id,
 * and value. The strategy is chosen by database version when the query is built. Older databases
 * read rows of MATRIX_TYPE 'S' from get_model_details_svd, while 12.2 and later read the DM$VE
 * view filtered by partition. Neither query orders its rows, so row order is whatever the database
 * returns. getSQLCommand and setParameters both delegate to the chosen strategy.
 */
package oracle.dmt.dataminer.core.dal.sql.queries.fe.common;

import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.ISqlQuery;
import oracle.dmt.dataminer.core.dal.sql.builder.Conditional;
import oracle.dmt.dataminer.core.dal.sql.builder.SqlBuilder;
import oracle.dmt.dataminer.core.dal.sql.mapping.fe.common.GetSingularValuesMapper;
import oracle.dmt.dataminer.core.dal.sql.queries.SqlBaseModelQuery;
import oracle.dmt.dataminer.core.dal.sql.utils.SqlUtils;
import oracle.dmt.dataminer.core.model.common.build.ModelDescriptor;
import oracle.dmt.dataminer.core.model.fe.svd.SVDCoefficient;
import oracle.dmt.dataminer.core.utils.db.DbVersionHelper;
import oracle.javatools.util.Version;
import oracle.jdbc.OraclePreparedStatement;

public class GetSingularValuesQuery extends SqlBaseModelQuery<SVDCoefficient, OraclePreparedStatement> {
  private ISqlQuery<OraclePreparedStatement> query;

  public GetSingularValuesQuery(Version dbVersion, ModelDescriptor modelDescriptor) {
    super(dbVersion, new GetSingularValuesMapper(), modelDescriptor);
    
    this.query = DbVersionHelper.isDB122Up(dbVersion) ? new Db122Query() : new OriginalQuery();
  }
  
  @Override
  protected String getSQLCommand() {
    return this.query.getSQLCommand();
  }

  @Override
  protected void setParameters(OraclePreparedStatement statement) throws SQLException {
    this.query.setParameters(statement);
  }
  
  private class OriginalQuery implements ISqlQuery<OraclePreparedStatement> {
    /**
     * The matrix type is an inline literal, so :model is the only bind this query needs.
     */
    private static final String BASE_QUERY = "SELECT FEATURE_ID, MAPPED_FEATURE_ID, VALUE\n" +
                                             " FROM TABLE(dbms_data_mining.get_model_details_svd(:model)) \n" +
                                             " WHERE MATRIX_TYPE = 'S'";
    public String getSQLCommand() {
      return BASE_QUERY;
    }

    public void setParameters(OraclePreparedStatement statement) throws SQLException {
      statement.setStringAtName("model", getQualifiedName());
    }
  }
  
  private class Db122Query implements ISqlQuery<OraclePreparedStatement> {
    
    public String getSQLCommand() {
      // No matrix filter is needed here; the partition condition is bound in setParameters under
      // the same column name.
      return new SqlBuilder().select("FEATURE_ID", "FEATURE_NAME", "VALUE")
          .from(getViewName("DM$VE"))
          .where(Conditional.equals("PARTITION_NAME", getPartitionId())).toString();
    }

    public void setParameters(OraclePreparedStatement statement) throws SQLException {
      SqlUtils.setStringAtName(statement, "PARTITION_NAME", getPartitionId());
    }
    
  }
}
