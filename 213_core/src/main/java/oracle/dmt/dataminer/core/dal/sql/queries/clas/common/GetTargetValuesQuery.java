/*
 * Lists the distinct target values of a classification model, with rows converted by the mapper
 * the caller supplies, so the result type T is left to the caller. From 12.2 on the values come
 * from the model's DM$VT view. Older databases use PREDICTION_SET on the model. The variant is
 * chosen once at construction, and neither variant binds any parameters.
 */
package oracle.dmt.dataminer.core.dal.sql.queries.clas.common;

import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.ISqlQuery;
import oracle.dmt.dataminer.core.dal.sql.SqlMapper;
import oracle.dmt.dataminer.core.dal.sql.queries.SqlBaseModelQuery;
import oracle.dmt.dataminer.core.model.common.build.ModelDescriptor;
import oracle.dmt.dataminer.core.utils.StringUtils;
import oracle.dmt.dataminer.core.utils.db.DbVersionHelper;
import oracle.javatools.util.Version;
import oracle.jdbc.OraclePreparedStatement;

public class GetTargetValuesQuery<T> extends SqlBaseModelQuery<T, OraclePreparedStatement> {
    private ISqlQuery<OraclePreparedStatement> query;

    public GetTargetValuesQuery(Version DBVersion, SqlMapper<T> mapper, ModelDescriptor modelDescriptor) {
        super(DBVersion, mapper, modelDescriptor);

        // Selected once; later calls always use the same variant.
        query = DbVersionHelper.isDB122Up(DBVersion) ? new Db122Query() : new OriginalQuery();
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
        /**
         * DISTINCT removes repeated target values, so each value appears only once.
         */
        private static final String QUERY = "select distinct(TARGET_VALUE) from {$VIEW}";

        @Override
        public String getSQLCommand() {
            return StringUtils.getReplacedString(QUERY, getViewName("DM$VT"));
        }

        @Override
        public void setParameters(OraclePreparedStatement statement) throws SQLException {
            //nothing to do
        }
    }

    private class OriginalQuery implements ISqlQuery<OraclePreparedStatement> {
        @Override
        public String getSQLCommand() {
            String modelName = getQualifiedName();
            // The model name is put into the SQL text itself, because it appears inside a function
            // call rather than as a bind variable; that is why setParameters binds nothing.
            return "select PREDICTION from table(prediction_set(" + modelName + " using))";
        }

        @Override
        public void setParameters(OraclePreparedStatement statement) throws SQLException {
            //nothing to do
        }
    }
}
