/*
 * Lists the coefficients of one feature as SVDCoefficient rows, each with a combined attribute
 * name and its value. A version-specific inner query selects ATTRIBUTE_NAME, ATTRIBUTE_SUBNAME and
 * VALUE, either V-matrix rows from get_model_details_svd or rows from the DM$VV view for 12.2 and
 * later. getSQLCommand splices that query into BASE_QUERY, which merges name and subname, orders
 * the rows by the enabled sort specs and caps them with ROWNUM. Only the inner query has bind
 * variables, so setParameters delegates to it alone.
 */
package oracle.dmt.dataminer.core.dal.sql.queries.fe.common;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dmt.dataminer.core.dal.sql.ISqlQuery;
import oracle.dmt.dataminer.core.dal.sql.builder.Conditional;
import oracle.dmt.dataminer.core.dal.sql.builder.SqlBuilder;
import oracle.dmt.dataminer.core.dal.sql.mapping.fe.common.GetCoefficientsMapper;
import oracle.dmt.dataminer.core.dal.sql.queries.SqlBaseModelQuery;
import oracle.dmt.dataminer.core.dal.sql.utils.SqlUtils;
import oracle.dmt.dataminer.core.model.common.build.ModelDescriptor;
import oracle.dmt.dataminer.core.model.fe.svd.SVDCoefficient;
import oracle.dmt.dataminer.core.model.filter.SortSpec;
import oracle.dmt.dataminer.core.utils.StringUtils;
import oracle.dmt.dataminer.core.utils.db.DbVersionHelper;
import oracle.javatools.util.Version;
import oracle.jdbc.OraclePreparedStatement;

public class GetCoefficientsQuery extends SqlBaseModelQuery<SVDCoefficient, OraclePreparedStatement> {
  
  /**
   * Alias given by BASE_QUERY to the merged name column; sort specs may name it alongside VALUE.
   */
  public static final String ATTRIBUTE_NAME_SUBNAME = "ATTRIBUTE_NAME_SUBNAME";
  
  private Object targetValue;
  private Integer fetchSize;
  private boolean sortByAbs;
  private List<SortSpec> sortSpecs;
  
  private ISqlQuery<OraclePreparedStatement> query;

  public GetCoefficientsQuery(Version dbVersion, ModelDescriptor modelDescriptor, Object targetValue, List<SortSpec> sortSpecs, boolean sortByAbs, Integer fetchSize) {
    super(dbVersion, new GetCoefficientsMapper(), modelDescriptor);
    
    // A null target becomes an empty string, so the toString calls in both inner queries do not
    // throw.
    this.targetValue = targetValue != null ? targetValue : "";
    this.sortByAbs = sortByAbs;
    this.fetchSize = fetchSize;
    // Only enabled specs are kept; a null or empty list leaves ORDER_BY empty, so no ordering is
    // applied.
    this.sortSpecs = sortSpecs != null ? SortSpec.getEnabledSortSpec(sortSpecs) : Collections.emptyList();
    this.query = DbVersionHelper.isDB122Up(this.dbVersion) ? new Db122Query() : new OriginalQuery();
  }
  
  /**
   * For ATTRIBUTE_NAME AGE with subname X the merged name is AGE.X; with a null subname it is AGE.
   * The ORDER BY sits in the middle select and the ROWNUM filter in the outer one, so the cap
   * counts rows after sorting and yields the top N.
   */
  private static final String BASE_QUERY =
    "SELECT * FROM ( \n" + 
    "  SELECT CASE WHEN ATTRIBUTE_SUBNAME IS NOT NULL THEN \n" + 
    "             ATTRIBUTE_NAME || '.' || ATTRIBUTE_SUBNAME\n" + 
    "           ELSE \n" + 
    "             ATTRIBUTE_NAME \n" + 
    "           END ATTRIBUTE_NAME_SUBNAME, \n" + 
    "         VALUE \n" + 
    "  FROM ( \n" + 
    "    {$QUERY} \n" + 
    "  ) {$ORDER_BY} \n" + 
    ") {$FETCH_SIZE} \n";

  
  @Override
  protected String getSQLCommand() {
    Map<String, String> context = new HashMap<String, String>();
    
    context.put("QUERY", query.getSQLCommand());
    context.put("ORDER_BY", getSortSpec());
    context.put("FETCH_SIZE", getFetchSize());
    
    // Each {$KEY} placeholder is replaced by the context entry of that key.
    return StringUtils.getReplacedString(BASE_QUERY, context);
  }

  @Override
  protected void setParameters(OraclePreparedStatement statement) throws SQLException {
    query.setParameters(statement);
  }
  
  /**
   * The fetch size is concatenated as is; a null value means no row cap and yields no clause.
   */
  private String getFetchSize() {
    if (fetchSize == null) {
      return "";
    }
    return "WHERE ROWNUM <= " + fetchSize;
  }

  /**
   * Example: a descending VALUE spec with sortByAbs, followed by an ascending
   * ATTRIBUTE_NAME_SUBNAME spec, gives "order by  ABS (VALUE)  DESC NULLS LAST  ,
   * ATTRIBUTE_NAME_SUBNAME ASC ".
   */
  private String getSortSpec() {
    StringBuilder sb = new StringBuilder();
    if( this.sortSpecs.size() > 0) {
      sb.append("order by ");
      Iterator<SortSpec> iterator = sortSpecs.iterator();
      while(iterator.hasNext()){
        SortSpec ss = iterator.next();
        // Only the VALUE column is wrapped in parentheses and can take ABS; any other name is
        // appended exactly as the spec gives it.
        if( "VALUE".equalsIgnoreCase(ss.getAttributeName()) ){
          if( sortByAbs ){
            sb.append(" ABS");
          }
          sb.append(" (");
          sb.append(ss.getAttributeName());
          sb.append(") ");
        } else {
          sb.append(ss.getAttributeName());
        }
        if( ss.isAscending()){
          sb.append(" ASC ");
        } else {
          // NULLS LAST is added only for descending order; ascending order keeps the database
          // default.
          sb.append(" DESC NULLS LAST ");
        }
        if( iterator.hasNext()){
          sb.append(" , ");
        } 
      }
    }
    return sb.toString();
  }
  
  private class OriginalQuery implements ISqlQuery<OraclePreparedStatement> {
    
    public String getSQLCommand() {
      // The matrix type is inlined as the literal 'V', so this query has only the :model and
      // :feature_id binds.
      String sqlString = "SELECT ATTRIBUTE_NAME, ATTRIBUTE_SUBNAME, VALUE\n" +
      "    FROM TABLE(dbms_data_mining.get_model_details_svd(:model))\n" +
      "    WHERE MATRIX_TYPE = 'V' AND MAPPED_FEATURE_ID = :feature_id";
      return sqlString;
    }

    public void setParameters(OraclePreparedStatement statement) throws SQLException {
      statement.setStringAtName("model", getQualifiedName());
      // The target is bound in string form whatever its type; a numeric target 3 is sent as "3".
      statement.setStringAtName("feature_id", targetValue.toString());
    }
  }
  
  private class Db122Query implements ISqlQuery<OraclePreparedStatement> {
    
    public String getSQLCommand() {
      SqlBuilder builder = new SqlBuilder();
      
      // Bind names follow the column names, matching the two setStringAtName calls in
      // setParameters.
      builder.select("ATTRIBUTE_NAME", "ATTRIBUTE_SUBNAME", "VALUE").from(getViewName("DM$VV")).where(
        Conditional.equals("PARTITION_NAME", getPartitionId()),
        Conditional.equals("FEATURE_NAME", targetValue.toString())
      );
      
      return builder.toString();
    }

    public void setParameters(OraclePreparedStatement statement) throws SQLException {
      SqlUtils.setStringAtName(statement, "PARTITION_NAME", getPartitionId());
      SqlUtils.setStringAtName(statement, "FEATURE_NAME", targetValue.toString());
    }
    
  }
  

}
