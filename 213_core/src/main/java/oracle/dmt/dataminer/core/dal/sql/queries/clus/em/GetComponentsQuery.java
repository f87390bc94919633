/*
 * Builds and binds the SQL that returns COMPONENT_ID values for a list of cluster ids of one
 * model. The strategy is picked from the database version when the object is built. For 12.2 and
 * later it reads the model's DM$VO view filtered by cluster ids and partition name. Earlier
 * versions read the EM component details table function. getSQLCommand and setParameters both
 * forward to that one generator, so the bind names in the text and in the binding always come from
 * the same class.
 */
package oracle.dmt.dataminer.core.dal.sql.queries.clus.em;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dmt.dataminer.core.dal.sql.ISqlQuery;
import oracle.dmt.dataminer.core.dal.sql.builder.Conditional;
import oracle.dmt.dataminer.core.dal.sql.builder.SqlBuilder;
import oracle.dmt.dataminer.core.dal.sql.mapping.common.SqlStringMapper;
import oracle.dmt.dataminer.core.dal.sql.queries.SqlBaseModelQuery;
import oracle.dmt.dataminer.core.dal.sql.utils.SqlUtils;
import oracle.dmt.dataminer.core.model.common.build.ModelDescriptor;
import oracle.dmt.dataminer.core.utils.StringUtils;
import oracle.dmt.dataminer.core.utils.db.DbVersionHelper;
import oracle.javatools.util.Version;
import oracle.jdbc.OraclePreparedStatement;

/**
 * SQL Query to Get components of the given clusters
 */
public class GetComponentsQuery extends SqlBaseModelQuery<String, OraclePreparedStatement> {

    /**
     * The same list feeds both the IN condition in the SQL text and the values bound to it.
     */
    private List<String> clusterIds;

    private ISqlQuery<OraclePreparedStatement> queryGenerator;

    public GetComponentsQuery(Version version, ModelDescriptor model, List<String> clusterIds) {
        super(version, new SqlStringMapper(), model);
        this.clusterIds = clusterIds;
        // The choice is made once per instance. The inner classes are non-static and read
        // clusterIds and the model accessors of this outer query.
        queryGenerator = DbVersionHelper.isDB122Up(version) ? new Db122Query() : new OriginalQuery();
    }

    @Override
    protected String getSQLCommand() {
        return queryGenerator.getSQLCommand();
    }

    @Override
    protected void setParameters(OraclePreparedStatement preparedStatement) throws SQLException {
        queryGenerator.setParameters(preparedStatement);
    }
    
    private class Db122Query implements ISqlQuery<OraclePreparedStatement> {

        @Override
        public String getSQLCommand() {
            // Schema and model name are not binds here: they are spliced into the FROM clause by
            // replacing {$SCHEMA} and {$MODEL}, so schema DMUSER with model EM1 gives
            // DMUSER.DM$VOEM1.
            SqlBuilder builder = new SqlBuilder().select("COMPONENT_ID")
               .from("{$SCHEMA}.DM$VO{$MODEL}")
               .where(Conditional.in("CLUSTER_ID", clusterIds), Conditional.equals("PARTITION_NAME", getPartitionId()));
            Map<String, String> parameters = new HashMap<>();
            parameters.put("SCHEMA", getSchema());
            parameters.put("MODEL", getModelName());
            return StringUtils.getReplacedString(builder.toString(), parameters);
        }

        @Override
        public void setParameters(OraclePreparedStatement preparedStatement) throws SQLException {
            // Binds use the names CLUSTER_ID and PARTITION_NAME, the same column names given to
            // the conditions built in getSQLCommand.
            SqlUtils.setStringParameterList(preparedStatement, "CLUSTER_ID", clusterIds);
            SqlUtils.setStringAtName(preparedStatement, "PARTITION_NAME", getPartitionId());
        }
    }
    
    private class OriginalQuery implements ISqlQuery<OraclePreparedStatement> {

        @Override
        public String getSQLCommand() {
            // The model reaches the table function as the bind :MODEL, and only rows whose
            // INFO_TYPE is Cluster are kept.
            return new SqlBuilder().select("COMPONENT_ID")
                .from("TABLE(DBMS_DATA_MINING.GET_MODEL_DETAILS_EM_COMP(:MODEL))")
                .where(
                        Conditional.equals("INFO_TYPE", "Cluster"),
                        Conditional.in("CLUSTER_ID", clusterIds)).toString();
        }

        @Override
        public void setParameters(OraclePreparedStatement preparedStatement) throws SQLException {
            // The table function takes the qualified model name, not the bare name used for the
            // view in the newer form.
            SqlUtils.setStringAtName(preparedStatement, "MODEL", getQualifiedName());
            SqlUtils.setStringAtName(preparedStatement, "INFO_TYPE", "Cluster");
            SqlUtils.setStringParameterList(preparedStatement, "CLUSTER_ID", clusterIds);
        }
        
    }

}
