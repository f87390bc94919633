/*
 * Computes how many V-matrix coefficient rows belong to a set of feature targets and the largest
 * of their values, mapped into one (Integer, Double) tuple from the COUNT(*) and MAX(VALUE)
 * columns. The constructor chooses one of two inner query strategies once, by database version.
 * For 12.2 and later it reads the model's DM$VV view filtered by partition and FEATURE_NAME; for
 * older databases it calls dbms_data_mining.get_model_details_svd filtered by MATRIX_TYPE and
 * MAPPED_FEATURE_ID. getSQLCommand and setParameters both delegate to the chosen strategy, and
 * both strategies read the shared targets list and its element type.
 */
package oracle.dmt.dataminer.core.dal.sql.queries.fe.common;

import java.sql.SQLException;
import java.util.List;

import oracle.dmt.dataminer.core.dal.sql.ISqlQuery;
import oracle.dmt.dataminer.core.dal.sql.builder.Conditional;
import oracle.dmt.dataminer.core.dal.sql.builder.SqlBuilder;
import oracle.dmt.dataminer.core.dal.sql.mapping.common.tuple.SqlTuple2Mapper;
import oracle.dmt.dataminer.core.dal.sql.queries.SqlBaseModelQuery;
import oracle.dmt.dataminer.core.dal.sql.utils.SqlUtils;
import oracle.dmt.dataminer.core.model.common.build.ModelDescriptor;
import oracle.dmt.dataminer.core.model.common.queries.Tuple2;
import oracle.dmt.dataminer.core.utils.db.DbVersionHelper;
import oracle.javatools.util.Version;
import oracle.jdbc.OraclePreparedStatement;

public class GetCoefficientStatisticsQuery extends SqlBaseModelQuery<Tuple2<Integer, Double>, OraclePreparedStatement> {
  private static final String MATRIX_V = "V";
  /**
   * Only the first target's type is checked; every target is then bound either as a string list or
   * as a BigDecimal list to match it.
   */
  private boolean isStringTarget;
  private List<?> targets;
  private ISqlQuery<OraclePreparedStatement> query;
  
  public GetCoefficientStatisticsQuery(Version dbVersion, ModelDescriptor modelDescriptor, List<?> targets) {
    super(dbVersion, new SqlTuple2Mapper<Integer, Double>(Integer.class, Double.class), modelDescriptor);
    // The assert runs only when assertions are enabled; otherwise an empty list fails at
    // targets.get(0) with IndexOutOfBoundsException, and a null list fails there with
    // NullPointerException.
    assert targets != null && !targets.isEmpty() : "Send at leat one target";
    this.targets = targets;
    // dbVersion is the field set by the super constructor, so the strategy is fixed for the life
    // of this query.
    this.query = DbVersionHelper.isDB122Up(this.dbVersion) ? new Db122Query() : new OriginalQuery();
    this.isStringTarget = targets.get(0) instanceof String;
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

    @Override
    public String getSQLCommand() {
      SqlBuilder builder = new SqlBuilder();

      // setParameters binds values under the column names MATRIX_TYPE and MAPPED_FEATURE_ID, so a
      // column renamed here must be renamed there too.
      builder.select("COUNT(*)", "MAX(VALUE)").from("TABLE(dbms_data_mining.get_model_details_svd(:model))").where(
        Conditional.equals("MATRIX_TYPE", MATRIX_V),
        Conditional.in("MAPPED_FEATURE_ID", targets)
      );
      return builder.toString();
    }

    @Override
    public void setParameters(OraclePreparedStatement statement) throws SQLException {
      // :model is a literal bind in the FROM clause, filled with the model's qualified name.
      SqlUtils.setStringAtName(statement, "model", getQualifiedName());
      SqlUtils.setStringAtName(statement, "MATRIX_TYPE", MATRIX_V);
      if (isStringTarget) {
        SqlUtils.setStringParameterList(statement, "MAPPED_FEATURE_ID", targets);
      } else {
      SqlUtils.setBigDecimalParameterList(statement, "MAPPED_FEATURE_ID", targets);
      }
    }
  }
  
  private class Db122Query implements ISqlQuery<OraclePreparedStatement> {

    @Override
    public String getSQLCommand() {
      SqlBuilder builder = new SqlBuilder();

      // In this view the partition filter takes the place of the MATRIX_TYPE filter used by the
      // older query; the bind names again follow the column names.
      builder.select("COUNT(*)", "MAX(VALUE)").from(getViewName("DM$VV")).where(
          Conditional.equals("PARTITION_NAME", getPartitionId()),
          Conditional.in("FEATURE_NAME", targets)
        );
      return builder.toString();
    }

    @Override
    public void setParameters(OraclePreparedStatement statement) throws SQLException {
      SqlUtils.setStringAtName(statement, "PARTITION_NAME", getPartitionId());
      if (isStringTarget) {
        SqlUtils.setStringParameterList(statement, "FEATURE_NAME", targets);
      } else {
      SqlUtils.setBigDecimalParameterList(statement, "FEATURE_NAME", targets);
      }
    }
    
  }

}
