/*
 * Builds and binds the SQL that reads the frequent item sets of an association model, in one of
 * two forms chosen once in the constructor by database version. Before 12.2 the query reads the
 * DBMS_DATA_MINING.GET_FREQUENT_ITEMSETS table function and cuts the sorted result with ROWNUM.
 * From 12.2 on it ranks rows of the model's itemset view, keeps the top fetch-size ranks and
 * expands each itemset's XML into item and aggregate lists. The outer getSQLCommand and
 * setParameters delegate to the inner generator, which reads the outer fields directly, so
 * setMinSupport and setMaxItemSetLength must be called before the SQL is built or bound.
 */
package oracle.dmt.dataminer.core.dal.sql.queries.ar.ap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dmt.dataminer.core.dal.sql.ISqlQuery;
import oracle.dmt.dataminer.core.dal.sql.builder.Conditional;
import oracle.dmt.dataminer.core.dal.sql.builder.SqlBuilder;
import oracle.dmt.dataminer.core.dal.sql.mapping.ar.ap.GetItemSetsMapper;
import oracle.dmt.dataminer.core.dal.sql.queries.SqlBaseModelQuery;
import oracle.dmt.dataminer.core.dal.sql.utils.SqlUtils;
import oracle.dmt.dataminer.core.model.ar.ItemSet;
import oracle.dmt.dataminer.core.model.common.build.ModelDescriptor;
import oracle.dmt.dataminer.core.model.filter.SortSpec;
import oracle.dmt.dataminer.core.utils.StringUtils;
import oracle.dmt.dataminer.core.utils.db.DbVersionHelper;
import oracle.javatools.util.Version;
import oracle.jdbc.OraclePreparedStatement;

/**
 * Gets item sets for an AR model.
 */
public class GetItemSetsQuery extends
      SqlBaseModelQuery<ItemSet, OraclePreparedStatement> {

   private static final String MODEL = "MODEL";
   private static final String SUPPORT = "SUPPORT";
   private static final String FETCH_SIZE = "FETCH_SIZE";
   /**
    * Row limit for the result, used as the ROWNUM bound, the RNK bound or a function argument
    * depending on the path.
    */
   private int fetchSize;
   private Double minSupport;
   private Integer maxItemsetLength;
   /**
    * Copy of the caller's sort list; its first entry decides whether ranking goes by an aggregate.
    */
   private List<SortSpec> sorting;
   /**
    * Sorting minus its first entry when that entry names an aggregate; fills {$SORT} in the 12.2
    * query.
    */
   private List<SortSpec> sortingWithoutAggregates;
   private List<String> aggregates;
   /**
    * Position in aggregates of the aggregate named by the first sort entry, or null when that
    * entry names no aggregate.
    */
   private Integer aggregateSortIndex;
   private ISqlQuery<OraclePreparedStatement> queryGenerator;

   /**
    * Sorting must be non-empty, which only the assertion checks; a null aggregates list becomes
    * empty, so the mapper and the later loops see no aggregates.
    */
   public GetItemSetsQuery(Version oracleVersion,
                           ModelDescriptor descriptor,
                           int fetchSize,
                           List<String> aggregates,
                           List<SortSpec> sorting,
                           int associationRuleType) {
      super(oracleVersion, null, descriptor);
      assert (sorting != null && sorting.size() > 0) : "Sorting can't be null";
      if (aggregates == null) {
         aggregates = Collections.emptyList();
      }
      this.aggregates = aggregates;
      super.setMapper(new GetItemSetsMapper(oracleVersion, aggregates,
            associationRuleType));
      this.fetchSize = fetchSize;
      this.sorting = new ArrayList<SortSpec>(sorting);
      // Must run after aggregates and sorting are assigned, since it reads both.
      this.initAggregateSort();
      this.queryGenerator = DbVersionHelper.isDB122Up(oracleVersion)
            ? new DB12_2Query()
            : new DBOriginalQuery();
   }

   /**
    * Only the first sort entry is matched, by exact name against aggregates. For example,
    * aggregates [PRICE, QTY] and sorting [QTY desc, SUPPORT desc] give aggregateSortIndex 1 and
    * sortingWithoutAggregates [SUPPORT desc].
    */
   private void initAggregateSort() {
      this.sortingWithoutAggregates = new ArrayList<SortSpec>(sorting);
      if (sorting.size() > 0) {
         SortSpec sortSpec = sorting.get(0);
         for (int i = 0; i < aggregates.size(); ++i) {
            if (sortSpec.getAttributeName().equals(aggregates.get(i))) {
               this.aggregateSortIndex = i;
               this.sortingWithoutAggregates.remove(0);
               break;
            }
         }
      }
   }

   /**
    * Fluent setter whose value is read when the SQL is built and when it is bound, so it must be
    * called first.
    */
   public GetItemSetsQuery setMinSupport(Double minSupport) {
      this.minSupport = minSupport;
      return this;
   }

   public GetItemSetsQuery setMaxItemSetLength(Integer maxItemsetLength) {
      this.maxItemsetLength = maxItemsetLength;
      return this;

   }

   @Override
   protected String getSQLCommand() {
      return this.queryGenerator.getSQLCommand();
   }

   @Override
   protected void setParameters(OraclePreparedStatement statement)
         throws SQLException {
      // SUPPORT is bound here for both generators, before the version-specific binds.
      SqlUtils.setDoubleAtName(statement, SUPPORT, minSupport);
      this.queryGenerator.setParameters(statement);
   }

   /**
    * The class supporting query for versions before 12.2
    */
   private class DBOriginalQuery
         implements ISqlQuery<OraclePreparedStatement> {

      /**
       * Filtering on ROWNUM outside the ordered inner query keeps the first fetchSize rows in sort
       * order; a ROWNUM filter inside would cut rows before sorting.
       */
      private static final String BASE_QUERY = "SELECT * FROM \n"
            + "({$SQL_QUERY}) \n"
            + "WHERE ROWNUM <= {$FETCH_SIZE}";

      public String getSQLCommand() {
         SqlBuilder innerBuilder = new SqlBuilder()
               .select("ITEMSET_ID",
                     "ITEMS",
                     "SUPPORT",
                     "NUMBER_OF_ITEMS")
               .from("TABLE(DBMS_DATA_MINING.GET_FREQUENT_ITEMSETS( "
                           + ":MODEL, "
                           + "{$SUPPORT_FETCH}, " // Support fetch size
                           + ":NUMBER_OF_ITEMS))"
                     )
               .where(Conditional.greaterEquals("SUPPORT",
                                                GetItemSetsQuery.this.minSupport))
               .orderBy(SortSpec.getSortSql(GetItemSetsQuery.this.sorting));

         // Placeholders are filled in two passes: SUPPORT_FETCH goes into the inner SQL first,
         // then the finished inner text goes in as SQL_QUERY together with FETCH_SIZE. The map is
         // reused, and the leftover SUPPORT_FETCH entry matches nothing in BASE_QUERY.
         Map<String, String> args = new HashMap<String, String>();
         args.put("SUPPORT_FETCH", this.getSupportFetch());
         String query = StringUtils.getReplacedString(innerBuilder.toString(),
                                                      args);

         args.put("FETCH_SIZE", Integer.toString(fetchSize));
         args.put("SQL_QUERY", query);
         return StringUtils.getReplacedString(BASE_QUERY, args);
      }


      /**
       * Gives the function's second argument as SQL text: the literal "null", or fetchSize when no
       * minimum support is set and the first sort key is SUPPORT. For example, minSupport null,
       * sorting [SUPPORT desc] and fetchSize 500 give "500", while minSupport 0.1 gives "null".
       */
      private String getSupportFetch() {
         String returned = "null";
         boolean isOrderBySupport =
            GetItemSetsQuery.this.minSupport == null
                  && GetItemSetsQuery.this.sorting.size() > 0
                  && "SUPPORT".equals(GetItemSetsQuery.this.sorting.get(0)
                                                                        .getAttributeName());
         if (isOrderBySupport) {
            returned =
               Integer.toString(GetItemSetsQuery.this.fetchSize);
         }
         return returned;
      }

      /**
       * MODEL receives the model's qualified name, and NUMBER_OF_ITEMS receives maxItemsetLength,
       * which may be null.
       */
      public void setParameters(OraclePreparedStatement statement)
            throws SQLException {
         statement.setStringAtName(MODEL,
                                   GetItemSetsQuery.this.getQualifiedName());
         SqlUtils.setIntOrNullAtName(statement,
                                     "NUMBER_OF_ITEMS",
                                     GetItemSetsQuery.this.maxItemsetLength);

      }
   }


   /**
    * The class supporting query for 12.2 version and later.
    */
   private class DB12_2Query
         implements ISqlQuery<OraclePreparedStatement> {

      /**
       * Query to select item sets for a given fetch size and a given sorting mode
       */
      private static final String BASE_12_2_QUERY =
         "WITH TOP_ITEMS AS\n" + " "
               + "(SELECT * FROM\n"
               + "  ({$FILTER_SQL})\n"
               + "   WHERE RNK <= {$FETCH}),\n"
               + "SELECTED_ITEMS AS\n"
               + " (SELECT TOP_ITEMS.RNK, ALL_ITEMS.*\n"
               + "  FROM TOP_ITEMS, {$ITEMSET_VIEW} ALL_ITEMS\n"
               + "  WHERE TOP_ITEMS.ITEMSET_ID = ALL_ITEMS.ITEMSET_ID\n"
               + "  {$PARTITION_FILTER}),\n"
               + "FULL_INFO AS\n"
               + " (SELECT * \n"
               + "  FROM SELECTED_ITEMS,  \n"
               + "       XMLTABLE('/itemset/item' PASSING SELECTED_ITEMS.ITEMSET \n"
               + "         COLUMNS\n"
               + "{$AGGREGATE_COLS}"
               + "          INAME    VARCHAR(128) PATH 'item_name',\n"
               + "          ISUBNAME VARCHAR(128) PATH 'item_subname',\n"
               + "          IVALUE   VARCHAR(128) PATH 'item_value') ITEMSETS),\n"
               + "FINAL_RESULT AS\n"
               + " (SELECT RNK, {$PARTITION_COL} ITEMSET_ID, SUPPORT, NUMBER_OF_ITEMS, \n"
               + "{$AGGREGATES}"
               + "         LISTAGG(INAME,    CHR(0)) WITHIN GROUP(ORDER BY ROWNUM) AS INAMES,\n"
               + "         LISTAGG(ISUBNAME, CHR(0)) WITHIN GROUP(ORDER BY ROWNUM) AS ISUBNAMES,\n"
               + "         LISTAGG(IVALUE  , CHR(0)) WITHIN GROUP(ORDER BY ROWNUM) AS IVALUES\n"
               + " FROM FULL_INFO\n"
               + " GROUP BY RNK, {$PARTITION_COL} ITEMSET_ID, SUPPORT, NUMBER_OF_ITEMS \n"
               + " ORDER BY RNK)\n"
               + "SELECT * FROM FINAL_RESULT";


      /**
       * TOP_ITEMS keeps ranked itemset ids, SELECTED_ITEMS joins them back to full view rows,
       * FULL_INFO splits each ITEMSET XML into one row per item, and FINAL_RESULT regroups the
       * items into CHR(0)-joined lists ordered by RNK.
       */
      public String getSQLCommand() {
         // For partitioned models, SELECTED_ITEMS is restricted by the :PARTITION_NAME bind and
         // PARTITION_NAME is carried into FINAL_RESULT's select and group-by; otherwise both
         // markers become empty.
         String partitioned = isPartitioned() ? "AND PARTITION_NAME = :PARTITION_NAME" : "";
         String partColumn = isPartitioned() ? "PARTITION_NAME," : "";
         Map<String, String> args = new HashMap<String, String>();
         args.put("FETCH", Integer.toString(fetchSize));
         args.put("FILTER_SQL", this.getFilterSql());
         args.put("AGGREGATE_COLS", this.getAggregatesColumnSql());
         args.put("AGGREGATES", this.getAggregatesSql());
         args.put("PARTITION_FILTER", partitioned);
         args.put("PARTITION_COL", partColumn);
         // FILTER_SQL brings its own {$ITEMSET_VIEW} and {$SORT} markers, so these are filled in a
         // second pass over the first result after the map is cleared.
         String result = StringUtils.getReplacedString(BASE_12_2_QUERY, args);
         args.clear();
         args.put("ITEMSET_VIEW", getViewName("DM$VI"));
         args.put("SORT", SortSpec.getSortSql(sortingWithoutAggregates));
         result = StringUtils.getReplacedString(result, args);
         return result;
      }

      /**
       * Ranking comes from the summed aggregate when the first sort key names an aggregate, and
       * otherwise from the plain sort over the view.
       */
      private String getFilterSql() {
         String returned = "";
         if (aggregateSortIndex != null) {
            returned = this.getFilterSortingAggregatesSql();
         } else {
            returned = this.getFilterTableSql();
         }
         return returned;
      }

      /**
       * row_number over {$SORT} numbers itemsets 1, 2, 3 and so on in sort order, so RNK <= FETCH
       * in TOP_ITEMS keeps the first fetchSize. On this path {$SORT} is the full sorting, because
       * no entry was removed.
       */
      private String getFilterTableSql() {
         return new SqlBuilder().select("ITEMSET_ID",
                                        "row_number() over (order by {$SORT}) rnk").from("{$ITEMSET_VIEW}"
                                                                                               + "")
                                .where(Conditional.equals("PARTITION_NAME",
                                                          getPartitionId()),
                                       Conditional.lessEquals("NUMBER_OF_ITEMS",
                                                              maxItemsetLength),
                                       Conditional.greaterEquals("SUPPORT",
                                                                 minSupport)).toString();
      }


      /**
       * Sums the selected aggregate over each itemset's items and orders by that sum in the first
       * sort key's direction, then by the remaining keys. For example, aggregate QTY at index 1
       * reads NUMBER column QTY from path ASSO_AGG1 and selects SUM(QTY) agg.
       */
      private String getFilterSortingAggregatesSql() {
         String aggregate = aggregates.get(aggregateSortIndex);
         // groupBy holds ITEMSET_ID in slot 0, in place of the aggregate key, plus each remaining
         // sort attribute, so the grouped ORDER BY can reference them. Sorting [QTY desc, SUPPORT
         // desc] gives [ITEMSET_ID, SUPPORT].
         String[] groupBy = new String[sorting.size()];
         groupBy[0] = "ITEMSET_ID";
         for (int i = 1; i < groupBy.length; i++) {
            groupBy[i] = sorting.get(i).getAttributeName();
         }

         String sort = sorting.get(0).getSortDirection().getSqlKeyword();
         SqlBuilder builder = new SqlBuilder().select("ITEMSET_ID",
                                                      "SUM(" + aggregate + ") agg")
                                              .from("{$ITEMSET_VIEW}, \n"
                                                    + "     XMLTABLE('/itemset/item' PASSING ITEMSET \n"
                                                    + "       COLUMNS\n"
                                                    + "         "
                                                    + aggregate
                                                    + " NUMBER PATH 'ASSO_AGG"
                                                    + aggregateSortIndex
                                                    + "')")
                                              .where(Conditional.equals("PARTITION_NAME",
                                                                        getPartitionId()),
                                                     Conditional.lessEquals("NUMBER_OF_ITEMS",
                                                                            maxItemsetLength),
                                                     Conditional.greaterEquals("SUPPORT",
                                                                               minSupport))
                                              .groupBy(groupBy)
                                              .orderBy("agg " + sort
                                                       + ", {$SORT}");
         // ROWNUM taken over the ordered subquery numbers rows in that order, which gives the RNK
         // that TOP_ITEMS filters on and FINAL_RESULT orders by.
         String filterSql = "SELECT ITEMSET_ID, ROWNUM AS RNK \n"
                            + "  FROM \n"
                            + "("
                            + builder.toString()
                            + ")";
         return filterSql;
      }


      private String getAggregatesColumnSql() {
         int index = 0;
         StringBuilder aggregatesListing = new StringBuilder();
         for (String asso : aggregates) {
            aggregatesListing.append("          I").append(asso.toUpperCase()).append(" VARCHAR(128) PATH '")
                             .append("ASSO_AGG")
                             .append(index++).append("', \n");
         }
         return aggregatesListing.toString();
      }

      private String getAggregatesSql() {
         StringBuilder aggregatesListing2 = new StringBuilder();
         for (String asso : aggregates) {
            aggregatesListing2.append("         LISTAGG(I").append(asso.toUpperCase()).append(" , chr(0)) "
                  + "WITHIN GROUP(ORDER BY ROWNUM)").append(" AS I")
                              .append(asso).append("S, \n");
         }
         return aggregatesListing2.toString();
      }


      /**
       * SUPPORT is already bound by the outer setParameters, so only PARTITION_NAME and
       * NUMBER_OF_ITEMS are bound here.
       */
      public void setParameters(OraclePreparedStatement statement)
            throws SQLException {
         SqlUtils.setStringAtName(statement, "PARTITION_NAME", getPartitionId());
         SqlUtils.setIntAtName(statement, "NUMBER_OF_ITEMS", maxItemsetLength);
      }
   }

}
