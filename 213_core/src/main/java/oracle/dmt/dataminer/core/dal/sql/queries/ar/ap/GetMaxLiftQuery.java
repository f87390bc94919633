/*
 * Reads the largest rule lift of an association model as a single Double through SqlDoubleMapper.
 * The constructor chooses the SQL form by database version, and getSQLCommand and setParameters
 * delegate to that inner generator.
 */
package oracle.dmt.dataminer.core.dal.sql.queries.ar.ap;

import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.ISqlQuery;
import oracle.dmt.dataminer.core.dal.sql.builder.Conditional;
import oracle.dmt.dataminer.core.dal.sql.builder.SqlBuilder;
import oracle.dmt.dataminer.core.dal.sql.mapping.common.SqlDoubleMapper;
import oracle.dmt.dataminer.core.dal.sql.queries.SqlBaseModelQuery;
import oracle.dmt.dataminer.core.dal.sql.utils.SqlUtils;
import oracle.dmt.dataminer.core.model.common.build.ModelDescriptor;
import oracle.dmt.dataminer.core.utils.db.DbVersionHelper;
import oracle.javatools.util.Version;
import oracle.jdbc.OraclePreparedStatement;

public class GetMaxLiftQuery
      extends SqlBaseModelQuery<Double, OraclePreparedStatement> {

   private ISqlQuery<OraclePreparedStatement> queryGenerator;

   public GetMaxLiftQuery(Version oracleVersion, ModelDescriptor descriptor) {
      super(oracleVersion, new SqlDoubleMapper(), descriptor);
      this.queryGenerator = DbVersionHelper.isDB122Up(oracleVersion)
            ? new DB122Query()
            : new DBOriginalQuery();
   }

   @Override
   public String getSQLCommand() {
      return this.queryGenerator.getSQLCommand();
   }

   @Override
   public void setParameters(OraclePreparedStatement statement)
         throws SQLException {
      this.queryGenerator.setParameters(statement);
   }


   /**
    * From 12.2 on, the maximum is computed with MAX over the model's rule view, restricted to the
    * model's partition id, which setParameters binds as PARTITION_NAME.
    */
   private class DB122Query
         implements ISqlQuery<OraclePreparedStatement> {

      public String getSQLCommand() {
         SqlBuilder innerBuilder = new SqlBuilder().select(" MAX(RULE_LIFT)")
                                                   .from(getViewName("DM$VR"))
                                                   .where(Conditional.equals("PARTITION_NAME",
                                                                             getPartitionId()));
         return innerBuilder.toString();
      }

      public void setParameters(OraclePreparedStatement statement)
            throws SQLException {
         SqlUtils.setStringAtName(statement, "PARTITION_NAME",
                                  getPartitionId());
      }
   }

   /**
    * Before 12.2, the rules table function is asked for a single rule (second argument 1) ordered
    * by RULE_LIFT DESC, so the one row returned carries the maximum lift.
    */
   private class DBOriginalQuery
         implements ISqlQuery<OraclePreparedStatement> {

      public String getSQLCommand() {
         return "SELECT t.rule_lift as MAX_LIFT_VALUE \n"
               + "FROM TABLE( \n"
               + "  dbms_data_mining.get_association_rules"
               + "(:model, 1, NULL, NULL, NULL, NULL, NULL,"
               + "   ORA_MINING_VARCHAR2_NT('RULE_LIFT DESC'), NULL, NULL, NULL)) t";
      }

      public void setParameters(OraclePreparedStatement statement)
            throws SQLException {
         // The lower-case :model marker in the SQL is bound by name with the model's qualified
         // name.
         statement.setStringAtName("model",
                                   getQualifiedName());
      }
   }
}
