/*
 * Builds one SQL statement returning the text features (attribute, feature name, frequency, token
 * type) of several text attributes at once. Each attribute gets its own subquery; these are joined
 * by UNION ALL and sorted by descending frequency, then feature name. Each subquery reads
 * ODM_UTIL.SYS_DM_TEXT_DF for its model and attribute and crosses it with that attribute's rows in
 * a model view, from whose ATTRIBUTE_SPEC the token type is taken. The 12.2-and-later generator
 * subclasses the older one and changes only the view and the type expression. Bind names carry the
 * attribute's list index, so binding must follow the same order.
 */
package oracle.dmt.dataminer.core.dal.sql.queries.common.build;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import oracle.dmt.dataminer.core.dal.sql.ISqlQuery;
import oracle.dmt.dataminer.core.dal.sql.SqlQuery;
import oracle.dmt.dataminer.core.dal.sql.mapping.common.build.GetTextFeaturesMapper;
import oracle.dmt.dataminer.core.model.common.build.TextAttribute;
import oracle.dmt.dataminer.core.model.common.build.TextFeature;
import oracle.dmt.dataminer.core.utils.StringUtils;
import oracle.dmt.dataminer.core.utils.db.DbVersionHelper;
import oracle.javatools.util.Version;
import oracle.jdbc.OraclePreparedStatement;

/**
 * SQL Query for the text features of the given text attributes
 */
public class GetTextAttributesFeaturesQuery extends SqlQuery<TextFeature, OraclePreparedStatement> {

    private List<TextAttribute> attributes;
    
    /**
     * Placeholders are filled in two stages: TYPE_COLUMN and XFORM_TABLE first, then every
     * {$INDEX}, including those inside the inserted view query, once per attribute.
     */
    private static String BASE_QUERY = 
        "SELECT ATTRIBUTE_NAME, FEATURE_NAME, FREQUENCY, TYPE\n" +
        "FROM (\n" + 
        "  SELECT TOKENS.ATTRIBUTE_NAME, FEATURE_NAME, FREQUENCY, {$TYPE_COLUMN} TYPE\n" + 
        "  FROM TABLE(ODM_UTIL.SYS_DM_TEXT_DF(:MODEL{$INDEX}, :ATTRIBUTE{$INDEX})) TOKENS,\n" + 
        "       ({$XFORM_TABLE})\n" + 
        ")";

    private ISqlQuery<OraclePreparedStatement> queryGenerator;


    public GetTextAttributesFeaturesQuery(Version version, List<TextAttribute> attributes) {
        super(version, new GetTextFeaturesMapper());
        // The assertion, when enabled, rejects a null list; it does not check the contents.
        assert attributes != null;
        this.attributes = attributes;
        queryGenerator = DbVersionHelper.isDB122Up(version) ? 
            new Db122Query() : new DBOriginalQuery();
    }


    @Override
    protected String getSQLCommand() {
        return queryGenerator.getSQLCommand();
    }

    @Override
    protected void setParameters(OraclePreparedStatement statement) throws SQLException {
        queryGenerator.setParameters(statement);
    }

    private class Db122Query extends DBOriginalQuery {

        /**
         * Reads USER_MINING_MODEL_XFORMS instead of USER_MINING_MODEL_ATTRIBUTES, keeping only
         * rows that have an ATTRIBUTE_SPEC.
         */
        @Override
        protected String getXformTable() {
            return "SELECT * FROM USER_MINING_MODEL_XFORMS\n" +
                   "       WHERE MODEL_NAME = :MODEL{$INDEX} AND ATTRIBUTE_NAME = :ATTRIBUTE{$INDEX} AND ATTRIBUTE_SPEC IS NOT NULL";
        }
        
        @Override
        protected String getTypeExpression() {
            // Keeps what follows TOKEN_TYPE: or token_type: up to the last closing parenthesis.
            // The doubled Java backslashes become single ones in SQL, so '\2' refers to the second
            // group.
            String xformTypeExpression = 
                "REGEXP_REPLACE(ATTRIBUTE_SPEC, '.*\\((TOKEN_TYPE|token_type):(.+)?\\)', '\\2')";
            return xformTypeExpression;
        }
    }
    
    private class DBOriginalQuery implements ISqlQuery<OraclePreparedStatement> {

        @Override
        public String getSQLCommand() {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("TYPE_COLUMN", getTypeExpression());
            parameters.put("XFORM_TABLE", getXformTable());
            String query = StringUtils.getReplacedString(BASE_QUERY, parameters);
            // For two attributes this gives a subquery using :MODEL0 and :ATTRIBUTE0, then UNION
            // ALL, then one using :MODEL1 and :ATTRIBUTE1.
            String unionQuery = IntStream.range(0, attributes.size()).mapToObj((index) -> {
                Map<String, String> params = new HashMap<>();
                params.put("INDEX", String.valueOf(index));
                return StringUtils.getReplacedString(query, params);
            }).collect(Collectors.joining("\nUNION ALL\n"));
        
            return unionQuery + "\n" + "ORDER BY FREQUENCY DESC, FEATURE_NAME";
        }
        
        protected String getXformTable() {
            return "SELECT * FROM USER_MINING_MODEL_ATTRIBUTES\n" +
                   "       WHERE MODEL_NAME = :MODEL{$INDEX} AND ATTRIBUTE_NAME = :ATTRIBUTE{$INDEX}";
        }
        
        protected String getTypeExpression() {
            // INSTR with -1 searches backward, so the type is read from the last TOKEN_TYPE:
            // occurrence, taking up to 10 characters after it.
            return "SUBSTR(ATTRIBUTE_SPEC, INSTR(ATTRIBUTE_SPEC,'TOKEN_TYPE:',-1,1)+LENGTH('TOKEN_TYPE:'), 10)";
        }
        
        @Override
        public void setParameters(OraclePreparedStatement preparedStatement)
                throws SQLException {
            // Sets how many rows the driver fetches per round trip.
            preparedStatement.setFetchSize(300);
            // The loop index matches the subquery index, so attribute i is bound to :MODELi and
            // :ATTRIBUTEi.
            for (int index = 0; index < attributes.size(); index++) {
                TextAttribute attr = attributes.get(index);
                preparedStatement.setStringAtName("MODEL" + index, attr.getModel());
                preparedStatement.setStringAtName("ATTRIBUTE" + index, attr.getAttribute());
            }
        }
    }
}
