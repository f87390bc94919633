/*
 * Reads a classification test's confusion matrix table and returns two sums: the total VALUE of
 * rows whose actual target equals the chosen target value, and the total VALUE of all rows. The
 * constructor picks one of two inner query variants from the database version. The outer methods
 * hand SQL generation to that variant. Binding is split: the outer class always binds :target,
 * then the variant binds anything of its own. The two result columns are mapped into an Integer
 * array.
 */
package oracle.dmt.dataminer.core.dal.sql.queries.clas.common;

import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.ISqlQuery;
import oracle.dmt.dataminer.core.dal.sql.builder.Conditional;
import oracle.dmt.dataminer.core.dal.sql.builder.SqlBuilder;
import oracle.dmt.dataminer.core.dal.sql.mapping.common.SqlIntegerArrayMapper;
import oracle.dmt.dataminer.core.dal.sql.queries.common.build.supervized.BaseTestModelQuery;
import oracle.dmt.dataminer.core.dal.sql.utils.SqlUtils;
import oracle.dmt.dataminer.core.model.common.build.partition.CompareMode;
import oracle.dmt.dataminer.core.utils.StringUtils;
import oracle.dmt.dataminer.core.utils.db.DbMetadataUtils;
import oracle.dmt.dataminer.core.utils.db.DbVersionHelper;
import oracle.javatools.util.Version;
import oracle.jdbc.OraclePreparedStatement;

public class GetConfusionMatrixResultsQuery extends BaseTestModelQuery<Integer[], OraclePreparedStatement> {
    /**
     * Source of the sums: the older variant reads this table directly, while the 12.2 variant
     * wraps a SELECT * from it in a WITH clause.
     */
    private String confusionMatrixTable;
    private String targetDataType;
    /**
     * Kept as text and converted only at bind time, so for a numeric target it must parse as a
     * double.
     */
    private String targetValue;

    private ISqlQuery<OraclePreparedStatement> query;

    public GetConfusionMatrixResultsQuery(Version DBVersion, CompareMode compareMode, String confusionMatrixTableName, String targetDataType, String targetValue) {
        super(DBVersion, new SqlIntegerArrayMapper(), compareMode);
        this.confusionMatrixTable = confusionMatrixTableName;
        this.targetDataType = targetDataType;
        this.targetValue = targetValue;

        // The variant is fixed for the object's lifetime, so getSQLCommand and setParameters
        // always agree on which SQL and bind names are used.
        query = DbVersionHelper.isDB122Up(DBVersion) ? new DB122Query() : new OriginalQuery();
    }

    @Override
    protected String getSQLCommand() {
        return query.getSQLCommand();
    }

    @Override
    protected void setParameters(OraclePreparedStatement statement) throws SQLException {
        // These two checks decide whether :target is bound as a number or a string; the numeric
        // check wins if both hold.
        boolean targetNumericalDataTypeSupported = DbMetadataUtils.isTargetNumericalDataTypeSupported(dbVersion, targetDataType);
        boolean targetCategoricalDataTypeSupported = DbMetadataUtils.isTargetCategoricalDataTypeSupported(dbVersion, targetDataType);

        if (targetNumericalDataTypeSupported) {
            // A target value that is not a valid number, such as "yes", makes parseDouble throw
            // NumberFormatException before anything is bound.
            statement.setDoubleAtName("target", Double.parseDouble(targetValue));
        } else if (targetCategoricalDataTypeSupported) {
            statement.setStringAtName("target", targetValue);
        } else {
            assert false : "Invalid Target Data Type";
        }

        // Runs after :target is bound, so the variant only has to bind names that exist in its own
        // SQL.
        query.setParameters(statement);
    }

    private class DB122Query implements ISqlQuery<OraclePreparedStatement> {
        /**
         * Example: partition rows with VALUE 30 for the target class and 70 for the others give
         * numPosTargets 30 and totNumRows 100.
         */
        private static final String QUERY = "WITH partitioned_data as \n" +
                                            "({$SQL}), \n" +
                                            "pos as   (SELECT sum(value) numPosTargets \n" +
                                            "   FROM partitioned_data \n" +
                                            "   WHERE actual_target_value = :target), \n" +
                                            "tot as   (SELECT sum(value) totNumRows \n" +
                                            "   FROM partitioned_data) \n" +
                                            "SELECT numPosTargets, totNumRows FROM pos, tot";



        @Override
        public String getSQLCommand() {
            SqlBuilder builder = new SqlBuilder()
                    .select("*")
                    .from(confusionMatrixTable);

            // Without this filter a partitioned table would sum rows across all partitions.
            if (isPartitioned()) {
                builder.where(Conditional.equalsOrNull("PARTITION_NAME", getPartitionId()));
            }

            return StringUtils.getReplacedString(QUERY, builder.toString());
        }

        @Override
        public void setParameters(OraclePreparedStatement statement) throws SQLException {
            // Binds PARTITION_NAME whether or not the WHERE clause was added.
            SqlUtils.setStringAtName(statement, "PARTITION_NAME", getPartitionId());
        }
    }

    private class OriginalQuery implements ISqlQuery<OraclePreparedStatement> {
        private static final String QUERY =
            "WITH POS AS \n" +
            " (SELECT SUM(VALUE) NUMPOSTARGETS FROM {$TABLE} WHERE ACTUAL_TARGET_VALUE = :target), \n" +
            "TOT AS \n" +
            " (SELECT SUM(VALUE) TOTNUMROWS FROM {$TABLE}) SELECT NUMPOSTARGETS, TOTNUMROWS FROM POS, TOT";

        @Override
        public String getSQLCommand() {
            // Used for both {$TABLE} spots, so POS and TOT read the same table.
            return StringUtils.getReplacedString(QUERY, confusionMatrixTable);
        }

        @Override
        public void setParameters(OraclePreparedStatement statement) throws SQLException {
          //nothing to do
        }
    }
}
