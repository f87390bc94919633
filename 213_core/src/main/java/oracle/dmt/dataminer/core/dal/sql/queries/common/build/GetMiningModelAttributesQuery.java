/*
 * Produces the query for a model's mining attributes, whose rows a version-aware mapper turns into
 * MiningAttributeInfo. At construction it picks between a plain ALL_MINING_MODEL_ATTRIBUTES query
 * and a 12.2-and-later query that also joins each attribute's transformation expressions. The
 * outer getSQLCommand and setParameters forward to the chosen generator, which reads schema, model
 * and partition state from the outer model query. In the newer form both the SQL text and the
 * binds depend on isPartitioned(), so both must see the same answer.
 */
package oracle.dmt.dataminer.core.dal.sql.queries.common.build;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dmt.dataminer.core.dal.sql.ISqlQuery;
import oracle.dmt.dataminer.core.dal.sql.mapping.common.build.GetMiningModelAttributesMapper;
import oracle.dmt.dataminer.core.dal.sql.queries.SqlBaseModelQuery;
import oracle.dmt.dataminer.core.dal.sql.utils.SqlUtils;
import oracle.dmt.dataminer.core.model.common.build.MiningAttributeInfo;
import oracle.dmt.dataminer.core.model.common.build.ModelDescriptor;
import oracle.dmt.dataminer.core.utils.StringUtils;
import oracle.dmt.dataminer.core.utils.db.DbVersionHelper;
import oracle.javatools.util.Version;
import oracle.jdbc.OraclePreparedStatement;

/**
 * SQL Query for mining attributes
 */
public class GetMiningModelAttributesQuery
    extends SqlBaseModelQuery<MiningAttributeInfo, OraclePreparedStatement> {
       
      /**
       * Name of the column alias produced by the partition subquery of the newer query, holding
       * YES or NO per attribute.
       */
      public static final String PARTITION_KEY = "PARTITION_KEY";
      
      private ISqlQuery<OraclePreparedStatement> queryGenerator;
      
      public GetMiningModelAttributesQuery(Version dbVersion,
                  ModelDescriptor model) {
        super(dbVersion,
              new GetMiningModelAttributesMapper(dbVersion), model);
          queryGenerator = DbVersionHelper.isDB122Up(dbVersion) ? 
                new Db122Query() : new DBOriginalQuery();
    }
    
    @Override
    protected String getSQLCommand() {
      return queryGenerator.getSQLCommand();
    }

    @Override
    protected void setParameters(OraclePreparedStatement preparedStatement) throws SQLException {
      queryGenerator.setParameters(preparedStatement);
    }
    
    private class DBOriginalQuery implements ISqlQuery<OraclePreparedStatement> {

        /**
         * The binds :owner and :model are filled with the schema and the bare model name.
         */
        private static final String QUERY = "SELECT \n" + 
            "ATTRIBUTE_NAME, ATTRIBUTE_TYPE, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, USAGE_TYPE, TARGET FROM ALL_MINING_MODEL_ATTRIBUTES WHERE OWNER = :owner and MODEL_NAME = :model";

        public DBOriginalQuery() {
        }

        @Override
        public String getSQLCommand() {
            return QUERY;
        }

        @Override
        public void setParameters(OraclePreparedStatement preparedStatement) throws SQLException {
            preparedStatement.setStringAtName("owner", getSchema());
            preparedStatement.setStringAtName("model", getModelName());
        }
    }
    
    private class Db122Query implements ISqlQuery<OraclePreparedStatement> {

        /**
         * T1 holds the attribute rows. T2 reads the transformations and, for each
         * nvl(ATTRIBUTE_NAME, ATTRIBUTE_SUBNAME), keeps only row number 1, the one whose subname
         * sorts first with nulls first, so each attribute joins at most one transformation row.
         * The (+) outer join keeps attributes with no transformation, whose expression columns
         * come back null.
         */
        private static final String QUERY = 
            "WITH \n" + 
            "  T1 AS (\n" + 
            "    SELECT * FROM ALL_MINING_MODEL_ATTRIBUTES WHERE OWNER = :owner AND MODEL_NAME = :model_name) ,\n" + 
            "  T2 AS (\n" + 
            "    SELECT ATTRIBUTE_NAME, ATTRIBUTE_SUBNAME, ATTR_NON_NULL, EXPRESSION, REVERSE_EXPRESSION \n" + 
            "    FROM (\n" + 
            "      SELECT ATTRIBUTE_NAME, ATTRIBUTE_SUBNAME,\n" + 
            "             nvl(ATTRIBUTE_NAME, ATTRIBUTE_SUBNAME) ATTR_NON_NULL,\n" + 
            "             EXPRESSION, REVERSE_EXPRESSION, ROW_NUMBER() \n" + 
            "             OVER ( PARTITION BY nvl(ATTRIBUTE_NAME, ATTRIBUTE_SUBNAME) ORDER BY attribute_subname NULLS FIRST ) rn \n" + 
            "      FROM TABLE(DBMS_DATA_MINING.GET_MODEL_TRANSFORMATIONS(:model {$PARTITION_QUOTED})) \n" + 
            "    ) WHERE rn = 1 \n" + 
            "  )\n" + 
            "\n" +
            "SELECT T1.*, T2.ATTRIBUTE_SUBNAME, T2.EXPRESSION, T2.REVERSE_EXPRESSION \n" + 
            "{$PARTITION_QUERY}" + 
            "FROM  T1, T2 \n" + 
            "WHERE T1.ATTRIBUTE_NAME = ATTR_NON_NULL(+)\n";

        /**
         * Counts partition rows of this model whose column is the attribute and whose partition
         * name equals :partition. decode maps a count of exactly 1 to YES and any other count,
         * such as 0, to NO.
         */
        private static final String SUB_QUERY_PARTITION = 
            "       , decode ((select COUNT(*) from ALL_MINING_MODEL_PARTITIONS p \n" + 
            "                WHERE p.OWNER = T1.OWNER \n" + 
            "                AND p.MODEL_NAME = T1.MODEL_NAME \n" + 
            "                AND p.COLUMN_NAME = T1.ATTRIBUTE_NAME \n" + 
            "                AND p.PARTITION_NAME = :partition), 1,'YES','NO') AS PARTITION_KEY ";

        public Db122Query() {
        }

        @Override
        public String getSQLCommand() {
          // When unpartitioned, both placeholders become empty, so the table function gets only
          // :model and no PARTITION_KEY column is selected. When partitioned, it gets ",
          // :partition_quoted" as a second argument.
          String partitionQuoted = isPartitioned()? ", :partition_quoted" : "";
          String partitionQuery = isPartitioned()? SUB_QUERY_PARTITION : "";
          Map<String,String> params = new HashMap<>();
          params.put("PARTITION_QUOTED", partitionQuoted);
          params.put("PARTITION_QUERY", partitionQuery);
          return StringUtils.getReplacedString(QUERY, params);
        }

        @Override
        public void setParameters(OraclePreparedStatement preparedStatement) throws SQLException {
            preparedStatement.setStringAtName("owner", getSchema());
            preparedStatement.setStringAtName("model_name", getModelName());
            // :model_name is the bare name matched against the view, while :model takes the
            // qualified name for the transformation function.
            preparedStatement.setStringAtName("model", getQualifiedName());
            // The partition binds exist only when the SQL text included them, so this test must
            // agree with the one in getSQLCommand.
            if (isPartitioned()){
              // The table function receives the partition id wrapped in double quotes, while the
              // subquery compares PARTITION_NAME with the unquoted id.
              SqlUtils.setStringAtName(preparedStatement, "partition_quoted", 
                  StringUtils.addDoubleQuotes(getPartitionId()));
              SqlUtils.setStringAtName(preparedStatement, "partition", getPartitionId());
            }
        }
    }
}
