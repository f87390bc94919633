/*
 * Translates a PGQL statement, given as text or as an already parsed statement, into SQL for the
 * graph storage kind recorded in the QueryContext. It also owns a process-wide cache of graph
 * metadata. prepareTranslation clears per-statement state, parses the statement, resolves the
 * graph and, for PG_SCHEMA graphs, rewrites projections; buildTranslation then dispatches on
 * statement type and graph type. For PG_SCHEMA graphs, populateDataStructures and
 * populateTraversalStructures fill a TraversalStruct of table aliases and join entries,
 * generateTraversalSQL and generateSQL turn it into a SqlQuery, and the buildSQL* methods render
 * the final strings. Reachability paths become subqueries built by the inner PathTranslator, and
 * each nested query block gets its own translator that shares the context.
 */
package oracle.pg.rdbms.pgql;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import oracle.pg.rdbms.pgql.PgqlColumnDescriptor.Type;
import oracle.pg.rdbms.pgql.pgsql.PgSqlQueryTranslator;
import oracle.pg.rdbms.pgql.pgview.PgViewModifyTrans;
import oracle.pg.rdbms.pgql.pgview.metadata.MetadataConnector;
import oracle.pg.rdbms.pgql.pgview.metadata.PgViewMetadataCache;
import oracle.pg.rdbms.pgql.pgview.translation.ModifyTranslator;
import oracle.pg.rdbms.pgql.pgview.translation.QueryTranslator;
import oracle.pgql.lang.Pgql;
import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.PgqlResult;
import oracle.pgql.lang.ddl.propertygraph.CreatePropertyGraph;
import oracle.pgql.lang.ddl.propertygraph.DropPropertyGraph;
import oracle.pgql.lang.ir.Direction;
import oracle.pgql.lang.ir.ExpAsVar;
import oracle.pgql.lang.ir.GraphPattern;
import oracle.pgql.lang.ir.GraphQuery;
import oracle.pgql.lang.ir.OrderByElem;
import oracle.pgql.lang.ir.PathFindingGoal;
import oracle.pgql.lang.ir.QueryEdge;
import oracle.pgql.lang.ir.QueryExpression;
import oracle.pgql.lang.ir.QueryExpression.Aggregation.AggrMax;
import oracle.pgql.lang.ir.QueryExpression.ArithmeticExpression;
import oracle.pgql.lang.ir.QueryExpression.BinaryExpression;
import oracle.pgql.lang.ir.QueryExpression.BindVariable;
import oracle.pgql.lang.ir.QueryExpression.Constant;
import oracle.pgql.lang.ir.QueryExpression.ExpressionType;
import oracle.pgql.lang.ir.QueryExpression.ExtractExpression;
import oracle.pgql.lang.ir.QueryExpression.Function.Cast;
import oracle.pgql.lang.ir.QueryExpression.FunctionCall;
import oracle.pgql.lang.ir.QueryExpression.InPredicate;
import oracle.pgql.lang.ir.QueryExpression.IsNull;
import oracle.pgql.lang.ir.QueryExpression.LogicalExpression;
import oracle.pgql.lang.ir.QueryExpression.PropertyAccess;
import oracle.pgql.lang.ir.QueryExpression.RelationalExpression;
import oracle.pgql.lang.ir.QueryExpression.UnaryExpression;
import oracle.pgql.lang.ir.QueryExpression.VarRef;
import oracle.pgql.lang.ir.QueryPath;
import oracle.pgql.lang.ir.QueryType;
import oracle.pgql.lang.ir.QueryVariable;
import oracle.pgql.lang.ir.QueryVertex;
import oracle.pgql.lang.ir.SchemaQualifiedName;
import oracle.pgql.lang.ir.SelectQuery;
import oracle.pgql.lang.ir.StatementType;
import oracle.pgql.lang.ir.VertexPairConnection;
import oracle.pgql.lang.ir.modify.DeleteClause;
import oracle.pgql.lang.ir.modify.EdgeInsertion;
import oracle.pgql.lang.ir.modify.InsertClause;
import oracle.pgql.lang.ir.modify.Insertion;
import oracle.pgql.lang.ir.modify.Modification;
import oracle.pgql.lang.ir.modify.ModificationType;
import oracle.pgql.lang.ir.modify.ModifyQuery;
import oracle.pgql.lang.ir.modify.SetPropertyExpression;
import oracle.pgql.lang.ir.modify.Update;
import oracle.pgql.lang.ir.modify.UpdateClause;
import oracle.pgql.lang.ir.modify.VertexInsertion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds all state for translating one statement at a time. The fields are reset by
 * clearDataStructures at the start of prepareTranslation, so one instance can be reused for
 * several statements in turn, but only for one statement at once.
 */
public class PgqlTranslator {
  
  private static final Logger ms_log = LoggerFactory.getLogger(PgqlTranslator.class);
  /**
   * Parser shared by every translator and filled by the static block below. If the Pgql
   * constructor throws, the field stays null and the failure is only logged at debug level.
   */
  private static Pgql pgql = null;
  static {
    try
    {
      pgql = new Pgql();
    }
    catch(PgqlException ex)
    {
      if(ms_log.isDebugEnabled())
        ms_log.debug("\nFailed to initialize Pgql instance");
    }
  } 

  /**
   * Positions into COLS. A join entry in a TraversalStruct is an [alias, position] pair, and the
   * column it joins on is COLS[position], so [0, SRC_POS] means column SVID of table alias 0.
   * EDGE_POS is zero, which is why the connection loop can write EDGE_POS+SRC_POS and still land
   * on SRC_POS.
   */
  protected static final int EDGE_POS = 0;
  protected static final int SRC_POS = 1;
  protected static final int DST_POS = 2;
  protected static final int NODE_POS = 3;
  protected static final int DEG_VID_POS = 4;
  protected static final String[] COLS = new String[] {"EID", "SVID", "DVID", "VID", "VIDDG"};

  /**
   * Column names of the key/value element tables. K holds the property name, and T, V, VN and VT
   * are the four value columns that every value projection is split into; generateSelect names
   * them with the matching $T, $V, $VN and $VT suffixes.
   */
  protected final static String V_COL = "V";
  protected final static String VT_COL = "VT";
  protected final static String VN_COL = "VN";
  protected final static String T_COL = "T";
  protected final static String K_COL = "K";
  protected final static String VERTEX_LBL_COL = "VL";
  protected final static String EDGE_LBL_COL = "EL";
  
  /**
   * Column lists in the order the insert and update SQL unpivots them. The vertex list without the
   * label column is chosen when ctx.useVLCol is false.
   */
  protected final static List<String> VERTEX_TABLE_NO_LABEL_COLS = Arrays.asList(COLS[NODE_POS]); 
  protected final static List<String> VERTEX_TABLE_COLS = Arrays.asList(COLS[NODE_POS], VERTEX_LBL_COL);
  protected final static List<String> EDGE_TABLE_COLS = Arrays.asList(COLS[EDGE_POS], COLS[SRC_POS], COLS[DST_POS], EDGE_LBL_COL);
  protected final static List<String> KEY_VALUE_COLS = Arrays.asList(K_COL, T_COL, V_COL, VN_COL, VT_COL);
  /**
   * Pseudo-property names. label is read from the element row itself, while INDG and OUTDG stand
   * for degree subqueries built in generateTraversalSQL. extractVarsAndProps maps LABEL/HAS_LABEL
   * and IN_DEGREE/OUT_DEGREE calls onto these names.
   */
  protected static final String LABEL_PROP = "label";
  protected final static String IN_DEGREE = "INDG";
  protected final static String OUT_DEGREE = "OUTDG";

  /**
   * Projection names containing this marker are cut before it by cleanGeneratedName. The two
   * any-directed names are the WITH aliases returned by getAnyDirectedWithClause: the KV one when
   * key/value columns are projected, the other otherwise.
   */
  private final static String GENERATED_KW = "<<generated>>";
  private final static String ANY_DIRECTED_ALIAS = "ANY_DIRECTED_TABLE";
  private final static String ANY_DIRECTED_KV_ALIAS = "ANY_DIRECTED_KV_TABLE";
  /**
   * Table name handed to the SqlQuery when one MATCH result feeds several modifications (see
   * generateSQL).
   */
  public final static String MATCH_TABLE_NAME = "ORA$PTT_MATCH_QUERY";

  /**
   * Number of this query block, taken from the context. It forms the alias prefix, so the aliases
   * of nested blocks differ from each other. Only block 0 substitutes bind variables into the
   * rendered SQL.
   */
  private final int queryBlockId;
  /**
   * Traversal state of the enclosing block when this translator handles a subquery, otherwise
   * null. generateSQL uses it to correlate on variables both blocks share, and
   * addNodesEdgesForParentRefs uses it to pull parent elements into the local pattern.
   */
  private final TraversalStruct parentTStruct;
  private final QueryContext ctx;
  private final TraversalStruct tStruct;
  /**
   * Maps an alias name to its expression. It is filled from GROUP BY, the projection lists and the
   * parent's map, and the first entry for a name wins. resolveVarAlias follows it back to an
   * underlying variable.
   */
  private final Map<String, QueryExpression> exprAliasMap;
  private final Map<String, QueryExpression> parentExprAliasMap;
  /**
   * Names that refer to GROUP BY keys, including select aliases of those keys. When non-empty,
   * projections and ORDER BY expressions are passed through addRequiredAggregates.
   */
  private final Set<String> gbAliases;
  /**
   * One projection list per output. A SELECT has a single list; a modify statement has one list
   * per UPDATE clause, per insertion and per DELETE clause, in the order buildPgqlSqlModifyTrans
   * later indexes them.
   */
  private final List<List<ExpAsVar>> modSelectElemsList;
  /**
   * Variables created by insertions, keyed by name. Each entry holds the id position (NODE_POS or
   * EDGE_POS) and the indexes of the modifications that reference the variable.
   */
  private final Map<String, ModifyVarInfo> modifyVarsMap;
  /**
   * ORDER BY elements and the HAVING expression after aggregate wrapping; generateSQL translates
   * these rather than the originals on the statement.
   */
  private final List<OrderByElem> modOrderByElems;
  private QueryExpression modHaving;

  private GraphQuery qg;
  private GraphPattern pattern;
  private oracle.pgql.lang.ir.PgqlStatement stmt;
  private final SqlQuery sqlQuery;
  /**
   * Column descriptors for a SELECT. For a modify, modifyReturnColsList instead holds one array
   * per entry of modSelectElemsList, at the same index.
   */
  private PgqlColumnDescriptor[] returnCols;
  private List<PgqlColumnDescriptor[]> modifyReturnColsList;
  private StringBuffer sqlBuff;
  private BindValueInfo bvInfo;
  /**
   * Type family of the first projected expression, or -1 until generateSelect sees one.
   * translateQuery hands it back through its array argument.
   */
  private int firstColTypeFam;
  private static final String UNSUPPORTED_PATH_TYPE = "Unsupported expression type for path queries:";

  public final static String GRAPH_NOT_SET_ERROR = 
      "Graph name is not set for this PgqlStatement. Use setGraph method in PgqlConnection or specify a graph name in the query";

  /**
   * Cache shared by every translator in the process. It is volatile because initMetadataCache
   * creates it lazily with double-checked locking.
   */
  private static volatile PgViewMetadataCache metadataCache;

  /**
   * Used only by initParser. Creating an instance forces the class's static block to run and build
   * the shared parser; every per-statement field stays null, so this instance cannot translate.
   */
  private PgqlTranslator() {
    ctx = null;
    queryBlockId = -1;
    parentTStruct = null;
    parentExprAliasMap = null;
    tStruct = null;
    exprAliasMap = null;
    gbAliases = null;
    modSelectElemsList = null;
    modifyVarsMap = null;
    modOrderByElems = null;
    modHaving = null;
    sqlQuery = null;
  }

  /**
   * Takes the next block number from ctx, so each translator made for a nested subquery gets its
   * own alias prefix. It also makes sure the shared metadata cache exists before any translation
   * reads it.
   */
  private PgqlTranslator(QueryContext ctx, TraversalStruct parentTStruct,
      Map<String, QueryExpression> parentExprAliasMap) {
    this.ctx = ctx;
    this.queryBlockId = this.ctx.getNextQbId();
    this.parentTStruct = parentTStruct;
    this.parentExprAliasMap = parentExprAliasMap;
    tStruct = new TraversalStruct();
    exprAliasMap = new HashMap<String, QueryExpression>();
    gbAliases = new HashSet<String>();
    modSelectElemsList = new ArrayList<List<ExpAsVar>>();
    modifyVarsMap = new HashMap<String, ModifyVarInfo>();
    modOrderByElems = new ArrayList<OrderByElem>();
    modHaving = null;
    qg = null;
    sqlQuery = new SqlQuery();
    returnCols = null;
    modifyReturnColsList = new ArrayList<PgqlColumnDescriptor[]>();
    sqlBuff = new StringBuffer("");
    firstColTypeFam = -1;
    initMetadataCache();
  }

  /**
   * Translator for a top-level block: there is no parent traversal state and the parent alias map
   * is empty.
   */
  public static PgqlTranslator getPgqlTranslator(QueryContext ctx) {
    return new PgqlTranslator(ctx, null, new HashMap<String, QueryExpression>());
  }

  /**
   * Translator for a nested block. The parent's traversal state and alias map are passed in so
   * references to outer variables can be resolved and correlated.
   */
  public static PgqlTranslator getPgqlTranslator(QueryContext ctx,
      TraversalStruct parentTStruct, Map<String, QueryExpression> parentExprAliasMap) {
    return new PgqlTranslator(ctx, parentTStruct, parentExprAliasMap);
  }

  public static void initParser() {
    new PgqlTranslator();
  }

  /**
   * Translates an already parsed query. returnTypeFam is an out parameter: its first slot receives
   * the first column's type family, which generateSelect sets during translation.
   */
  PgqlSqlQueryTrans translateQuery(GraphQuery gq, BindValueInfo bvInfo, int[] returnTypeFam)
      throws PgqlException, PgqlToSqlException {
    PgqlSqlQueryTrans opst = translateQuery(null, gq, bvInfo);
    returnTypeFam[0] = firstColTypeFam;
    return opst;
  }

  /**
   * Rejects anything whose translation is not a query, such as a modify, CREATE or DROP statement.
   */
  private PgqlSqlQueryTrans translateQuery(String pgqlStr, GraphQuery gq, BindValueInfo bvInfo)
      throws PgqlException, PgqlToSqlException {
    PgqlSqlTrans translation = translatePgql(pgqlStr, gq, bvInfo);
    if (translation.getTranslationType() != PgqlSqlTrans.TranslationType.QUERY) {
      throw new PgqlToSqlException("Statement not valid for translateQuery(), use translateStatement() instead");
    } else {
      return (PgqlSqlQueryTrans) translation;
    }
  }

  /**
   * Renders a SELECT on a PG_SCHEMA graph. generateSQL fills sqlQuery, buildSQLString renders it,
   * and then only the top-level block substitutes the bind variables of list 0; nested blocks
   * leave them in place.
   */
  private PgqlSqlQueryTrans buildPgqlSqlQueryTrans() {
    generateSQL(false, false);
    buildSQLString();
    if (queryBlockId == 0) {
      processBindVariables(0);
    }
    PgqlSqlQueryTrans sql = 
        new PgqlSqlQueryTransImpl(this.returnCols, this.sqlBuff, this.bvInfo.getSqlBvList(0));
    if (ms_log.isDebugEnabled()) {
      ms_log.debug("\nPGQL-to-SQL Translation:\n" + sql.toString());
    }
    return sql;
  }

  /**
   * Renders a modify statement as one match query plus one SQL per modification. idx walks
   * modSelectElemsList in the order preprocessExpressions filled it. Bind-variable list idx+1
   * belongs to modification idx because list 0 belongs to the match. Example: an UPDATE followed
   * by an INSERT of two vertices gives idx 0, 1 and 2 and bind lists 1, 2 and 3.
   */
  private PgqlSqlModifyTrans buildPgqlSqlModifyTrans() throws PgqlException {
    if (ms_log.isDebugEnabled()) {
      ms_log.debug("Generating Modify translations...");
    }
    // The match is built as a separate query only when there is a pattern and more than one
    // projection list to feed. Otherwise generateSQL moves the match elements into the single
    // modify query.
    generateSQL(true, this.qg.getGraphPattern() != null && this.modSelectElemsList.size()>1);
    List<Modification> modifications = ((ModifyQuery)this.qg).getModifications();
    List<PgqlSqlModifyTrans.ModificationType> modifyTypes = new ArrayList<>();
    List<Object[]> modifyTranslations = new ArrayList<>();
    String[] temporaryTableNames = new String[this.modSelectElemsList.size()];
    List<List<Object>> modifyBvLists = new ArrayList<>();
    // May be null, in which case insert translations get no ROW_ID column.
    String[] matchTranslation = buildMatchTranslation();
    List<Object> matchBvList = this.bvInfo.getSqlBvList(0);
    int idx = 0;
    for (Modification m : modifications) {
      switch (m.getModificationType()) {
        case UPDATE:
          modifyTypes.add(PgqlSqlModifyTrans.ModificationType.UPDATE);
          modifyTranslations.add(buildSQLStringsForUpdate(idx));
          modifyBvLists.add(this.bvInfo.getSqlBvList(idx+1));
          idx++;
          break;
        case INSERT:
          InsertClause ic = (InsertClause)m;
          for (Insertion insertion: ic.getInsertions()) {
            String variableName;
            boolean createTemporaryTable; 
            switch (insertion.getInsertionType()) {
              case EDGE_INSERTION:
                variableName = ((EdgeInsertion)insertion).getEdge().getName();
                // The temporary-table path depends on the inserted variable's ModifyVarInfo, which
                // records uses by other modifications. When it reports use, the insert projects
                // ROW_ID (if a match translation exists) and the table name for that variable is
                // recorded at this index.
                createTemporaryTable = this.modifyVarsMap.get(variableName).isUsed();
                modifyTypes.add(PgqlSqlModifyTrans.ModificationType.INSERT_EDGE);
                // Edge inserts fill the second slot of the pair and vertex inserts the first,
                // matching the [vertices, edges] shape of the update and delete translations.
                modifyTranslations.add(new String[] { null, 
                  buildSQLStringForInsert(idx, true, matchTranslation != null && createTemporaryTable) });
                modifyBvLists.add(this.bvInfo.getSqlBvList(idx+1));
                break;
              case VERTEX_INSERTION:
                variableName = ((VertexInsertion)insertion).getVertex().getName();
                createTemporaryTable = this.modifyVarsMap.get(variableName).isUsed();
                modifyTypes.add(PgqlSqlModifyTrans.ModificationType.INSERT_VERTEX);
                modifyTranslations.add(new String[] { 
                  buildSQLStringForInsert(idx, false, matchTranslation != null && createTemporaryTable), null });
                modifyBvLists.add(this.bvInfo.getSqlBvList(idx+1));
                break;
              default:
                throw new PgqlException("Unexpected insertion type" + insertion.getInsertionType());
            }
            if (createTemporaryTable) {
              temporaryTableNames[idx] = PgqlUtils.getTemporaryTabName(ctx.graphName, variableName);
            }
            idx++;
          }
          break;
        case DELETE:
          modifyTypes.add(PgqlSqlModifyTrans.ModificationType.DELETE);
          modifyTranslations.add(buildSQLStringsForDelete(idx));
          modifyBvLists.add(this.bvInfo.getSqlBvList(idx+1));
          idx++;
          break;
        default:
          throw new PgqlToSqlException("Modify type not supported:" + m.getModificationType());
      }
    }
    if (ms_log.isDebugEnabled()) {
      ms_log.debug("Finished generating Modify translations");
    }
    return new PgqlSqlModifyTransImpl(matchTranslation, matchBvList, modifyTypes, modifyTranslations, 
        temporaryTableNames, modifyBvLists);
  }

  /**
   * PG view graphs: the graph's metadata is fetched through the shared cache on the current JDBC
   * connection, and QueryTranslator produces the SQL text. No column descriptors are built here,
   * so the result carries null return columns.
   */
  private PgqlSqlQueryTrans buildPgViewSqlQueryTrans() {
    if(ctx.useIso)
      throw new PgqlToSqlException("Isomorphism is not supported for PG views");

    SelectQuery select = (SelectQuery) this.stmt;
    MetadataConnector metadataConnector =
        (MetadataConnector) metadataCache
            .getGraphMetadata(ctx.pgqlConn.getJdbcConnection(), ctx.schemaName, ctx.graphName)
            .first;
    String sqlQuery =
        QueryTranslator.translateQuery(select, metadataConnector, ctx).prettyPrint();
    this.sqlBuff = new StringBuffer(sqlQuery);
    if (queryBlockId == 0) {
      processBindVariables(0);
    }
    return new PgqlSqlQueryTransImpl(null, this.sqlBuff, this.bvInfo.getSqlBvList(0));
  }

  /**
   * PG view modify statements are translated entirely by ModifyTranslator from the cached
   * metadata. Isomorphism is rejected before any metadata is read.
   */
  private PgViewModifyTrans buildPgViewSqlModifyTrans() {
      if(ms_log.isDebugEnabled())
          ms_log.debug("Generating Modify translations...");

    if(ctx.useIso)
      throw new PgqlToSqlException("Isomorphism is not supported for PG views");

    MetadataConnector metadataConnector =
        (MetadataConnector) metadataCache
            .getGraphMetadata(ctx.pgqlConn.getJdbcConnection(), ctx.schemaName, ctx.graphName)
            .first;
      return ModifyTranslator.translateModify((ModifyQuery)this.qg, metadataConnector, bvInfo, ctx);
  }

    /**
     * PG_SQL graphs: the whole SELECT is rendered by PgSqlQueryTranslator. Unlike the other query
     * paths, no bind-variable substitution happens here.
     */
    private PgqlSqlQueryTrans buildPgSqlSqlQueryTrans() {
        String sqlQuery = PgSqlQueryTranslator
                .translateQuery((SelectQuery) this.stmt, ctx.pgqlConn, null, null);
        this.sqlBuff = new StringBuffer(sqlQuery);
        return new PgqlSqlQueryTransImpl(null, this.sqlBuff, this.bvInfo.getSqlBvList(0));
    }

    /**
     * Public entry point: prepare, then build. Exactly one of pgqlStr and stmt should be non-null.
     */
    public PgqlSqlTrans translatePgql(String pgqlStr, oracle.pgql.lang.ir.PgqlStatement stmt, BindValueInfo bvInfo)
      throws PgqlException, PgqlToSqlException {

    prepareTranslation(pgqlStr, stmt, bvInfo);
    return buildTranslation();
  }

  /**
   * Resets all state, parses or adopts the statement and resolves its graph into ctx. Only
   * PG_SCHEMA graphs get preprocessExpressions, because only buildPgqlSqlQueryTrans and
   * buildPgqlSqlModifyTrans read the rewritten lists. buildTranslation must be called afterwards.
   */
  public void prepareTranslation(String pgqlStr, oracle.pgql.lang.ir.PgqlStatement stmt, BindValueInfo bvInfo) throws PgqlException, PgqlToSqlException {

    if(pgqlStr != null && stmt != null)
      throw new PgqlToSqlException("Invalid input to translateQuery(): both pgqlStr and stmt are non-null");

    // clear all data structures from any prior translations
    clearDataStructures();

    parseStatement(pgqlStr, stmt);

    boolean pgmCreated = false;

    // further processing based on statement type
    switch (this.stmt.getStatementType()) {
      case SELECT:
      case GRAPH_MODIFY:
        this.qg = (GraphQuery) this.stmt;
        this.pattern = this.qg.getGraphPattern();
        if(ms_log.isDebugEnabled())
          ms_log.debug("\nGraph Query:\n" + this.qg.toString());
        // Resolving the graph may create its metadata; updateGraphInfo then returns true and the
        // statement is parsed again below.
        pgmCreated = updateGraphInfo(this.qg);
        setBvInfo(bvInfo);

        if(ctx.graphType == GraphType.PG_SCHEMA)
          preprocessExpressions();

        break;
      case CREATE_PROPERTY_GRAPH:
        CreatePropertyGraph cpg = (CreatePropertyGraph) this.stmt;
        pgmCreated = updateGraphInfo(cpg.getGraphName(), getCreateType(cpg));
        break;
      case DROP_PROPERTY_GRAPH:
        pgmCreated = updateGraphInfo(((DropPropertyGraph) this.stmt).getGraphName(),null);
        break;
      default:
        break;
    }
    // reparse if the metadata cache has been updated
    if (pgmCreated) {
      // With a PGQL string this parses again; with a passed-in statement it just assigns the same
      // object again.
      parseStatement(pgqlStr, stmt);
    }

    // Checked after parsing so that CREATE and DROP are unaffected; ctx decides whether modify
    // statements are supported.
    if(this.stmt.getStatementType() == StatementType.GRAPH_MODIFY && !ctx.isModifySupported()) {
      throw new PgqlToSqlException(
          "INSERT/UPDATE/DELETE is only available for 18C and later versions");
    }
  }

  /**
   * Must follow prepareTranslation, which sets stmt and ctx.graphType. Combinations with no
   * matching branch break out to the final exception, for example a modify statement on a PG_SQL
   * graph.
   */
  public PgqlSqlTrans buildTranslation() throws PgqlException {

    // further processing based on statement type
    switch (this.stmt.getStatementType()) {
      case SELECT:
        if(ctx.graphType == GraphType.PG_SCHEMA)
          return buildPgqlSqlQueryTrans();
        else if(ctx.graphType == GraphType.PG_VIEWS)
          return buildPgViewSqlQueryTrans();
        else if(ctx.graphType == GraphType.PG_SQL)
          return buildPgSqlSqlQueryTrans();
        break;
      case GRAPH_MODIFY:
        if(ctx.graphType == GraphType.PG_VIEWS)
          return buildPgViewSqlModifyTrans();
        else if(ctx.graphType == GraphType.PG_SCHEMA)
          return buildPgqlSqlModifyTrans();
        break;
      case CREATE_PROPERTY_GRAPH:
        CreatePropertyGraph cpg = (CreatePropertyGraph) this.stmt;
        GraphType graphType = getCreateType(cpg);
        // For view and SQL graphs the parsed CREATE statement itself is wrapped and returned. For
        // schema graphs PgqlCreatePgTranslator produces the DDL.
        if(graphType == GraphType.PG_VIEWS || graphType == GraphType.PG_SQL ) {
          return new PgqlSqlCreateTransImpl(cpg.getGraphName().getSchemaName(), cpg.getGraphName().getName(), new Object[] { cpg });
        } else {
          return PgqlCreatePgTranslator.translateCreatePropertyGraph((CreatePropertyGraph) this.stmt, ctx);
        }
      case DROP_PROPERTY_GRAPH:
        if(ctx.graphType == GraphType.PG_SCHEMA)
          return PgqlDropPgTranslator.translateDropPropertyGraph((DropPropertyGraph) this.stmt, ctx);
        else { // PG_VIEW, PG_SQL
          DropPropertyGraph dpg = (DropPropertyGraph)this.stmt;
          return new PgqlSqlDropTransImpl(dpg.getGraphName().getSchemaName(), dpg.getGraphName().getName(), null);
        }
      default:
        break;
    }
    throw new PgqlToSqlException("Unsupported statement type:" + this.stmt.getStatementType());
  }

  /**
   * Picks the graph a query runs on. For a modify statement, an INSERT INTO graph overrides the
   * MATCH ON graph, and when a pattern exists the two names must be equal. With several INSERT
   * clauses, the last one that names a graph wins.
   */
  private boolean updateGraphInfo(GraphQuery qg) {
    SchemaQualifiedName graphName = qg.getGraphName();
    if(qg.getStatementType() == StatementType.GRAPH_MODIFY) {
      for (Modification m : ((ModifyQuery)qg).getModifications()) {
        if (m.getModificationType() == ModificationType.INSERT) {
          SchemaQualifiedName insertGraphName = ((InsertClause)m).getGraphName();
          if (insertGraphName != null) {
            if(qg.getGraphPattern() != null && !insertGraphName.equals(graphName))
              throw new PgqlToSqlException("Graph specified in INTO clause and MATCH ON clause should be the same");
            graphName = insertGraphName;
          }
        }
      }
    }
    return updateGraphInfo(graphName, null);
  }
  
  /**
   * Fills in missing parts of the name from the connection: the schema defaults to the
   * connection's schema, and the graph defaults to the connection's graph. If neither the
   * statement nor the connection names a graph, GRAPH_NOT_SET_ERROR is thrown.
   */
  private boolean updateGraphInfo(SchemaQualifiedName sqGraphName, GraphType createType) {
    String schemaName;
    if(sqGraphName == null || sqGraphName.getSchemaName() == null)
      schemaName = ctx.pgqlConn.getSchema();
    else
      schemaName = sqGraphName.getSchemaName();
    String graphName;
    if(sqGraphName == null || sqGraphName.getName() == null) {
      if(ctx.pgqlConn.getGraph() == null) {
        throw new PgqlToSqlException(PgqlTranslator.GRAPH_NOT_SET_ERROR);
      }
      graphName = ctx.pgqlConn.getGraph();
    } else {
      graphName = sqGraphName.getName();
    }
    if (ms_log.isDebugEnabled()) {
      ms_log.debug("Updating graph info:\n    schemaName=["
          + schemaName + "]"
          + "\n     graphName=["
          + graphName + "]\n");
    }
    // ctx reports whether graph metadata was created; prepareTranslation uses this result to
    // decide on reparsing.
    return ctx.updateGraphInfo(schemaName, graphName, createType);
  }

  /**
   * Returns every per-statement field to its constructed state so that the next statement starts
   * clean. The alias prefix and the parent references are kept, since they are fixed for this
   * block.
   */
  private void clearDataStructures() {
    tStruct.clearStruct();
    exprAliasMap.clear();
    gbAliases.clear();
    modSelectElemsList.clear();
    modifyVarsMap.clear();
    modOrderByElems.clear();
    this.modHaving = null;
    this.stmt = null;
    this.qg = null;
    this.pattern = null;
    this.sqlQuery.clear();
    this.returnCols = null;
    this.modifyReturnColsList = new ArrayList<PgqlColumnDescriptor[]>();
    this.sqlBuff = new StringBuffer("");
    this.bvInfo = null;
    this.firstColTypeFam = -1;
  }

  /**
   * Parsing goes through a MetadataProvider built over the connection and the shared cache. Errors
   * stop translation only when the message text is non-empty and the parser also marks the query
   * invalid; messages on a valid query are ignored.
   */
  private void parseStatement(String pgqlStr, oracle.pgql.lang.ir.PgqlStatement stmt)
      throws PgqlException, PgqlToSqlException {

    if (pgqlStr != null && stmt != null)
      throw new PgqlToSqlException("Invalid input to parseStatement(): both pgqlStr and stmt are non-null");

    if(ms_log.isDebugEnabled())
      ms_log.debug("\nPGQL Query String:\n" + pgqlStr);

    if (pgqlStr != null) {
      if(ms_log.isDebugEnabled())
        ms_log.debug("\nObtaining PgqlStatement from PGQL string");
      PgqlResult res = pgql.parse(pgqlStr, new MetadataProvider(ctx.pgqlConn, metadataCache));
      String errorMsgs = res.getErrorMessages();
      if (errorMsgs != null && errorMsgs.length() > 0 && !res.isQueryValid()) {
        if(ms_log.isDebugEnabled())
          ms_log.debug("\nErrors:\n" + errorMsgs);
        throw new PgqlToSqlException(errorMsgs);
      }
      this.stmt = res.getPgqlStatement();
    } else {
      if(ms_log.isDebugEnabled())
        ms_log.debug("\nUsing passed-in Statement");
      this.stmt = stmt;
    }
    if(ms_log.isDebugEnabled())
      ms_log.debug("\nPGQL PgqlStatement:\n" + this.stmt);
  }

  private void setBvInfo(BindValueInfo bvInfo) {
    this.bvInfo = bvInfo;
  }

  /**
   * Only variables already registered as inserted are tracked. Because insertions are registered
   * as preprocessExpressions reaches them, a reference to a vertex inserted later in the statement
   * is not recorded.
   */
  private void updateModifyVarsInfo(String variableName, int modifyIdx) {
    if(this.modifyVarsMap.containsKey(variableName)) {
      if(ms_log.isDebugEnabled())
        ms_log.debug("Modify variable " + variableName + " is used in MODIFY " + modifyIdx);
      this.modifyVarsMap.get(variableName).addPosition(modifyIdx);
    }
  }

  /**
   * Records a use for every variable the expression reads, either directly or through a property
   * access.
   */
  private void updateModifyVarsInfo(QueryExpression qe, int modifyIdx) {
    Set<String> varSet = new HashSet<String>();
    Set<ValuePair> varPropSet = new HashSet<ValuePair>();
    extractVarsAndProps(qe, varSet, varPropSet);
    for (String var : varSet) {
      updateModifyVarsInfo(var, modifyIdx);
    }

    for (ValuePair vp : varPropSet) {
      updateModifyVarsInfo(vp.v1, modifyIdx);
    }
  }

  /**
   * Adds the projections for SET-style property assignments of one modification. Each value is
   * named var$prop, so n.age becomes "n$age", and buildSQLStringsForUpdate and
   * buildSQLStringForInsert later split the name at the first $ to get the property key back.
   */
  private void updateModifyDataStructures(List<SetPropertyExpression> properties, 
      List<ExpAsVar> selectElems, boolean addVariable, int modifyIdx) {
    for (SetPropertyExpression pu : properties) {
      PropertyAccess pa = pu.getPropertyAccess();
      QueryExpression qe = pu.getValueExpression();
      // update the used variables map
      updateModifyVarsInfo(qe, modifyIdx);
      String varAndPropName = pa.getVariable().getName() + "$" + pa.getPropertyName();
      if(ms_log.isDebugEnabled())
        ms_log.debug("Adding property: " + varAndPropName);
      if(ms_log.isDebugEnabled())
        ms_log.debug("Adding Expression: " + qe.toString());
      // Only UPDATE passes true. The element is then projected first under the same name, which
      // gives buildSQLStringsForUpdate the (element, value) pairs it steps through two columns at
      // a time.
      if (addVariable) {
        selectElems.add(new ExpAsVar(new VarRef(pa.getVariable()), varAndPropName, true));
      }
      transformAndAddSelectElem(new ExpAsVar(qe, varAndPropName, true), selectElems);
    }
  }

  /**
   * Rewrites a projection only when the query groups, so a plain SELECT keeps its original
   * expression objects. transformed reports whether addRequiredAggregates built a new tree or
   * returned the original.
   */
  private void transformAndAddSelectElem(ExpAsVar eav, List<ExpAsVar> selectElems) {
    if(ms_log.isDebugEnabled())
      ms_log.debug("Current Expression: " + eav.getExp().toString());
    boolean[] transformed = new boolean[] { false };
    QueryExpression tExp = null;
    if (this.gbAliases.size() > 0) {
      tExp = addRequiredAggregates(eav.getExp(), transformed);
      if(ms_log.isDebugEnabled())
        ms_log.debug("Transformed Expression: " + tExp.toString());
    }
    if(transformed[0]) {
      selectElems.add(new ExpAsVar(tExp, eav.getName(), eav.isAnonymous()));
    }
    else {
      selectElems.add(eav);
    }
  }

  /**
   * Prepares the expression lists that generateSQL translates. It collects GROUP BY alias names,
   * wraps non-aggregated parts in MAX where grouping requires it, builds the per-modification
   * projection lists, and fills exprAliasMap. The modification index idx advances once per UPDATE
   * clause, insertion and DELETE clause, which is the numbering buildPgqlSqlModifyTrans expects.
   */
  private void preprocessExpressions() throws PgqlToSqlException {

    // update gbAliases if the group by expressions are given in aliased form
    // for non-aliased expressions, this conversion will be done below
    if (this.qg.getGroupBy() != null) {
      for (ExpAsVar eav : this.qg.getGroupBy().getElements()) {
        if(ms_log.isDebugEnabled())
          ms_log.debug("Adding gbAlias: " + eav.getName());
        this.gbAliases.add(eav.getName());
      }
    }

    // update gbAliases if the group-by expressions are given in non-aliased form
    // Remark: non-aliased group by expressions are implicitly given an alias
    // according to the PGQL spec
    if(this.qg.getQueryType() == QueryType.SELECT) {
      // Example: with GROUP BY n.age AS a and SELECT a AS x, the alias x refers to a grouping key
      // too, so x is added.
      for (ExpAsVar eav : ((SelectQuery)this.qg).getProjection().getElements()) {
        if (eav.getExp().getExpType() == ExpressionType.VARREF) {
          VarRef vr = (VarRef)eav.getExp();
          if (this.gbAliases.contains(vr.getVariable().getName())) {
            if(ms_log.isDebugEnabled())
              ms_log.debug("Adding gbAlias: " + eav.getName());
            this.gbAliases.add(eav.getName());
          }
        }
      }
    }

    // add aggregates to SELECT expressions, if required
    if(ms_log.isDebugEnabled())
      ms_log.debug("Adding aggregates to SELECT expressions");

    // The transformed flag and tExp are reused below for the ORDER BY and HAVING rewrites.
    boolean[] transformed = new boolean[1];
    QueryExpression tExp = null;

    switch (this.qg.getQueryType()) {
      case SELECT:
        List<ExpAsVar> modSelectElems = new ArrayList<ExpAsVar>();
        this.modSelectElemsList.add(modSelectElems);
        for (ExpAsVar eav : ((SelectQuery) this.qg).getProjection().getElements()) {
          transformAndAddSelectElem(eav, modSelectElems);
        }
        break;
      case MODIFY:
        if(ms_log.isDebugEnabled()) {
          ms_log.debug("Adding MODIFY expressions");
        }
        List<Modification> modifications = ((ModifyQuery)this.qg).getModifications();
        int idx = 0;
        for (Modification m : modifications) {
          switch (m.getModificationType()) {
            case UPDATE:
              // add elements from the set property expressions
              modSelectElems = new ArrayList<ExpAsVar>();
              this.modSelectElemsList.add(modSelectElems);
              UpdateClause uc = (UpdateClause)m;
              for (Update update: uc.getUpdates()) {
                updateModifyDataStructures(update.getSetPropertyExpressions(), modSelectElems, true, idx);
                updateModifyVarsInfo(update.getElement().getVariable().getName(), idx);
              }
              idx++;
              break;
            case INSERT:
              InsertClause ic = (InsertClause)m;
              for (Insertion insertion: ic.getInsertions()) {
                modSelectElems = new ArrayList<ExpAsVar>();
                this.modSelectElemsList.add(modSelectElems);
                switch (insertion.getInsertionType()) {
                  case EDGE_INSERTION:
                    EdgeInsertion ei = (EdgeInsertion)insertion;
                    String edgeName = ei.getEdge().getName();
                    QueryVariable src = ei.getEdge().getSrc();
                    String srcName = src.getName();
                    QueryVariable dst = ei.getEdge().getDst();
                    String dstName = dst.getName();
                    if(ms_log.isDebugEnabled())
                      ms_log.debug("Adding edge " + edgeName + " from " + srcName + " to " + dstName);
                    // The new edge is registered with EDGE_POS. Its endpoints count as uses by
                    // this modification only when they were themselves inserted earlier.
                    this.modifyVarsMap.put(edgeName, new ModifyVarInfo(EDGE_POS));
                    modSelectElems.add(new ExpAsVar(new VarRef(src), srcName, true));
                    updateModifyVarsInfo(srcName, idx);
                    // A self-loop projects its vertex once. buildSQLStringForInsert detects this
                    // because the next column is then the label value rather than a vertex.
                    if (!srcName.equals(dstName)) {
                      modSelectElems.add(new ExpAsVar(new VarRef((ei).getEdge().getDst()), dstName, true));
                      updateModifyVarsInfo(dstName, idx);
                    }
                    if (ei.getLabels().size() != 1)
                      throw new PgqlToSqlException("Edges must have exactly one label");
                    // The single label expression is projected under the edge's own name, so the
                    // insert SQL reads the label from that name's $V column.
                    modSelectElems.add(new ExpAsVar(ei.getLabels().iterator().next(), edgeName, true));
                    updateModifyDataStructures(ei.getProperties(), modSelectElems, false, idx);
                    idx++;
                    break;
                  case VERTEX_INSERTION:
                    VertexInsertion vi = (VertexInsertion)insertion;
                    String vertexName = vi.getVertex().getName();
                    if(ms_log.isDebugEnabled())
                      ms_log.debug("Adding vertex " + vertexName);
                    if (vi.getLabels().size() != 1)
                      throw new PgqlToSqlException("Vertices must have exactly one label");
                    this.modifyVarsMap.put(vertexName, new ModifyVarInfo(NODE_POS));
                    modSelectElems.add(new ExpAsVar(vi.getLabels().iterator().next(), vertexName, true));
                    updateModifyDataStructures(vi.getProperties(), modSelectElems, false, idx);
                    idx++;
                    break;
                  default:
                    break;
                }
              }
              break;
            case DELETE:
              // add elements from the deletions
              modSelectElems = new ArrayList<ExpAsVar>();
              this.modSelectElemsList.add(modSelectElems);
              DeleteClause d = (DeleteClause)m;
              for (VarRef vr: d.getDeletions()) {
                if(ms_log.isDebugEnabled())
                  ms_log.debug("Adding element: " + vr.toString());
                String varName = vr.getVariable().getName();
                modSelectElems.add(new ExpAsVar(vr, varName, true));
                updateModifyVarsInfo(varName, idx);
              }
              idx++;
              break;
            default:
              throw new PgqlToSqlException("Modify type not supported:" + m.getModificationType());
          }
        }
        break;
      default:
        break;
    }

    if(ms_log.isDebugEnabled()) {
      ms_log.debug("Done adding aggregates to SELECT expressions");
      ms_log.debug("Adding aggregates to ORDER BY expressions");
    }

    // add aggregates for the ORDER BY expression, if required
    for (OrderByElem obe : this.qg.getOrderBy().getElements()) {
      if(ms_log.isDebugEnabled())
        ms_log.debug("Current Expression: " + obe.getExp().toString());
      transformed[0] = false;
      if (this.gbAliases.size() > 0) {
        tExp = addRequiredAggregates(obe.getExp(), transformed);
        if(ms_log.isDebugEnabled())
          ms_log.debug("Transformed Expression: " + tExp.toString());
      }
      if(transformed[0]) {
        modOrderByElems.add(new OrderByElem(tExp, obe.isAscending()));
      }
      else {
        modOrderByElems.add(obe);
      }
    }

    if(ms_log.isDebugEnabled()) {
      ms_log.debug("Done adding aggregates to ORDER BY expressions");
      ms_log.debug("Adding aggregates to HAVING clause");
    }

    // add aggregates to HAVING clause expressions, if required
    if (this.qg.getHaving() != null) {
      if(ms_log.isDebugEnabled())
        ms_log.debug("Current Expression: " + this.qg.getHaving().toString());
      transformed[0] = false;
      tExp = addRequiredAggregates(this.qg.getHaving(), transformed);
      if(ms_log.isDebugEnabled())
        ms_log.debug("Transformed Expression: " + tExp.toString());
      if(transformed[0]) {
        this.modHaving = tExp;
      }
      else {
        this.modHaving = this.qg.getHaving();
      }
    }

    if(ms_log.isDebugEnabled())
      ms_log.debug("Done adding aggregates to HAVING clause");

    //add mappings for group by aliases
    if (this.qg.getGroupBy() != null) {
      for (ExpAsVar eav : this.qg.getGroupBy().getElements()) {
        if(!exprAliasMap.containsKey(eav.getName())) {
          if(ms_log.isDebugEnabled())
            ms_log.debug("Adding to exprAliasMap: [" + eav.getName() + "]->[" + eav.getExp() + "]");
          exprAliasMap.put(eav.getName(), eav.getExp());
        }
      }
    }

    // add mappings for modify/select aliases
    for (List<ExpAsVar> currModSelectElems : this.modSelectElemsList) {
      for (ExpAsVar eav : currModSelectElems) {
        if(!exprAliasMap.containsKey(eav.getName())) {
          if(ms_log.isDebugEnabled())
            ms_log.debug("Adding to exprAliasMap: [" + eav.getName() + "]->[" + eav.getExp() + "]");
          exprAliasMap.put(eav.getName(), eav.getExp());
        }
      }
    }

    // Add parent aliases to the map
    if(this.parentExprAliasMap != null) {
      for(String s : this.parentExprAliasMap.keySet()) {
        if(!exprAliasMap.containsKey(s)) {
          QueryExpression qe = this.parentExprAliasMap.get(s);
          if(ms_log.isDebugEnabled())
            ms_log.debug("Adding parent alias to subquery exprAliasMap: [" + s + "]->[" + qe + "]");
          exprAliasMap.put(s, qe);
        }
      }
    }
  }

  /**
   * Gathers every expression that may reference graph variables: projections, filters, GROUP BY,
   * ORDER BY and HAVING. It also records LIMIT and OFFSET, then hands everything to
   * populateTraversalStructures. Without a pattern, empty sets stand in for the connections,
   * vertices and filters.
   */
  private void populateDataStructures() throws PgqlToSqlException {

    Set<VertexPairConnection> connections;
    Set<QueryVertex> nodes;
    Set<QueryExpression>  filterConstraints;
    List<QueryExpression>  constraints = new ArrayList<QueryExpression>();

    if (this.pattern != null) {
      connections = this.pattern.getConnections();
      nodes = this.pattern.getVertices();
      filterConstraints = this.pattern.getConstraints();
    }
    else {
      connections = new HashSet<VertexPairConnection>();
      nodes = new HashSet<QueryVertex>();
      filterConstraints = new HashSet<QueryExpression>();
    }

    // collect all expressions that reference variables
    if(ms_log.isDebugEnabled())
      ms_log.debug("Extracting expressions ...");
    if(ms_log.isDebugEnabled())
      ms_log.debug("... for projections");

    for (List<ExpAsVar> modSelectElems : this.modSelectElemsList) {
      for (ExpAsVar eav : modSelectElems) {
        QueryExpression exp = eav.getExp();
        constraints.add(exp);
      }
    }

    if(ms_log.isDebugEnabled())
      ms_log.debug("... for filters");

    // Filters are also scanned for id(x) = constant equalities, whose values PathTranslator later
    // uses to anchor reachability paths.
    for (QueryExpression exp : filterConstraints) {
      extractVarIDConstant(exp, this.tStruct);
      constraints.add(exp);
    }

    if(ms_log.isDebugEnabled())
      ms_log.debug("... for group by");

    if (this.qg.getGroupBy() != null) {
      for (ExpAsVar eav : this.qg.getGroupBy().getElements()) {
        QueryExpression exp = eav.getExp();
        constraints.add(exp);
      }
    }

    if(ms_log.isDebugEnabled())
      ms_log.debug("... for order by");

    for (OrderByElem obe : this.modOrderByElems) {
      QueryExpression exp = obe.getExp();
      constraints.add(exp);
    }

    if(ms_log.isDebugEnabled())
      ms_log.debug("... for having");

    if (this.modHaving != null) {
      constraints.add(this.modHaving);
    }

    if(ms_log.isDebugEnabled())
      ms_log.debug("... done extracting expressions");

    // "-1" marks an absent LIMIT or OFFSET. An integer becomes its decimal text and a bind
    // variable its encoding; any other expression type is rejected.
    String limit = "-1";
    String offset = "-1";
    QueryExpression limitExp = this.qg.getLimit();
    if(limitExp != null) {
      if(limitExp.getExpType() == ExpressionType.INTEGER) {
        limit = Long.toString(((Constant.ConstInteger)limitExp).getValue().longValue());
      }
      else if(limitExp.getExpType() == ExpressionType.BIND_VARIABLE) {
        limit = BindValueInfo.getBvEncoding((QueryExpression.BindVariable)limitExp);
      }
      else {
        throw new PgqlToSqlException("Unexpected expression type for LIMIT");
      }
    }

    QueryExpression offsetExp = this.qg.getOffset();
    if(offsetExp != null) {
      if(offsetExp.getExpType() == ExpressionType.INTEGER) {
        offset = Long.toString(((Constant.ConstInteger)offsetExp).getValue().longValue());
      }
      else if(offsetExp.getExpType() == ExpressionType.BIND_VARIABLE) {
        offset = BindValueInfo.getBvEncoding((QueryExpression.BindVariable)offsetExp);
      }
      else {
        throw new PgqlToSqlException("Unexpected expression type for OFFSET");
      }
    }
    this.sqlQuery.setLimit(limit);
    this.sqlQuery.setOffset(offset);

    // In a subquery, parent elements referenced only through properties must become part of the
    // local pattern before aliases are assigned.
    if(this.parentTStruct != null) {
      if(ms_log.isDebugEnabled())
        ms_log.debug("accounting for parent references ...");
      // check to see if any parent references are present in expressions
      addNodesEdgesForParentRefs(connections, nodes, constraints);
      if(ms_log.isDebugEnabled())
        ms_log.debug("... done accounting for parent references");
    }

    // populate various maps used for traversal
    populateTraversalStructures(connections, nodes, this.modifyVarsMap, constraints, filterConstraints, 
      this.tStruct);
  }

  /**
   * Records var -> constant when the expression is an equality between id(var) and an integer or a
   * bind variable, in either operand order. Example: id(n) = 5 stores n -> "5", and 7 = id(m)
   * stores m -> "7". Other shapes record nothing.
   */
  private void extractVarIDConstant(QueryExpression qe, TraversalStruct ts) {
    String var = null;
    String constant = null;

    if(ms_log.isDebugEnabled())
      ms_log.debug("Extracting ID constants from " + qe.toString());

    if (qe.getExpType() == ExpressionType.EQUAL) {
      BinaryExpression be = (BinaryExpression) qe;
      QueryExpression child1 = be.getExp1();
      QueryExpression child2 = be.getExp2();
      if (isIdFunction(child1) && child2.getExpType() == ExpressionType.INTEGER) {
        var = ((VarRef) ((FunctionCall) child1).getArgs().get(0)).getVariable().getName();
        constant = Long.toString(((Constant.ConstInteger) child2).getValue().longValue());
      } else if (isIdFunction(child1) && child2.getExpType() == ExpressionType.BIND_VARIABLE) {
        var = ((VarRef) ((FunctionCall) child1).getArgs().get(0)).getVariable().getName();
        constant = BindValueInfo.getBvEncoding((BindVariable)child2);
      } else if (isIdFunction(child2) && child1.getExpType() == ExpressionType.INTEGER) {
        var = ((VarRef) ((FunctionCall) child2).getArgs().get(0)).getVariable().getName();
        constant = Long.toString(((Constant.ConstInteger) child1).getValue().longValue());
      } else if (isIdFunction(child2) && child1.getExpType() == ExpressionType.BIND_VARIABLE) {
        var = ((VarRef) ((FunctionCall) child2).getArgs().get(0)).getVariable().getName();
        constant = BindValueInfo.getBvEncoding((BindVariable)child1);
      }
    }

    if (var != null) {
      if(ms_log.isDebugEnabled())
        ms_log.debug("Adding to varIdMap:[" + var + "]->[" + constant + "]");
      ts.putVarId(var, constant);
    }
  }

  /**
   * True only when every variable and every property owner in the expression is varName, and at
   * least one reference exists. Example with varName n: n.age > 3 gives true, n.age > m.age gives
   * false, and 1 = 1 gives false because nothing is referenced.
   */
  private boolean filtersVar(String varName, QueryExpression qe)
      throws PgqlToSqlException {
    if(ms_log.isDebugEnabled())
      ms_log.debug("\tChecking filtersVar varName=[" + varName + "] qe=[" + qe.toString() +"] ...");
    boolean filters = false;
    Set<String> vars =  new HashSet<String>();
    Set<ValuePair> varProps =  new HashSet<ValuePair>();
    this.extractVarsAndProps(qe, vars, varProps);
    for(String var : vars) {
      if(var.equals(varName)) {
        filters = true;
      } else {
        if(ms_log.isDebugEnabled())
          ms_log.debug("\t... returning false");
        return false;
      }
    }
    for(ValuePair vp : varProps) {
      if(vp.v1.equals(varName)) {
        filters = true;
      } else {
        if(ms_log.isDebugEnabled())
          ms_log.debug("\t... returning false");
        return false;
      }
    }
    if(ms_log.isDebugEnabled())
      ms_log.debug("\t... returning " + filters);
    return filters;
  }

  /**
   * Returns the filters that constrain varName alone, in the set's iteration order. A null set
   * yields an empty list.
   */
  private List<QueryExpression> getFiltersForVar(String varName, Set<QueryExpression> qeSet)
    throws PgqlToSqlException {

    List<QueryExpression> varExprs =  new ArrayList<QueryExpression>();
    if(qeSet != null) {
      for(QueryExpression qe : qeSet) {
        if(filtersVar(varName, qe))
          varExprs.add(qe);
      }
    }
    return varExprs;
  }
  
  /**
   * Gives a variable its own table alias unless it already has a join entry, and returns the next
   * free alias number. Example: vertex c, seen after one connection used alias 0, gets alias 1
   * with entry [1, NODE_POS] and the method returns 2. Vertices already placed by a connection are
   * skipped.
   */
  private int updateTraversalStructForVariable(String variable, int aliasCntr, boolean isModifyVar, int varPos, TraversalStruct ts, Map<String, ModifyVarInfo> modifyVarsMap) {
    int copyAliasCntr = aliasCntr;
    if (!ts.containsEdgeJoinVar(variable)) {
      String alias = Integer.toString(copyAliasCntr);
      String tableName = "";
      
      if (isModifyVar) {
        String idCol;
        if(varPos == NODE_POS) {
          idCol = "VID";
        }
        else {
          idCol = "EID";
        }
        // Inserted elements are read from their temporary table as distinct (PROP_ID, id) rows.
        // The alias is tied to the modifications that use the variable, so its FROM and WHERE
        // parts go only to those modification queries.
        tableName = "(SELECT DISTINCT PROP_ID, " + idCol + " FROM " + PgqlUtils.getTemporaryTabName(ctx.graphName, variable) + ")";
        ts.putAliasModifyList(alias, modifyVarsMap.get(variable).getPositions());
      }
      else {
        tableName = ctx.vtTab;
      }
      
      ts.putTableNameForId(alias, new String[] { tableName, null });
      List<int[]> joinList = new ArrayList<int[]>();
      joinList.add(new int[] { copyAliasCntr, varPos });
      ts.putEdgeJoin(variable, joinList);
      copyAliasCntr++;
    }
    
    return copyAliasCntr;
  }
  
  /**
   * Adds a self-join alias that reads one property of a variable and registers it as the alias for
   * var.prop. The label pseudo-property is stored with a null property name, so
   * generateTraversalSQL adds no key filter for it.
   */
  private void addTraversalStructProperty(TraversalStruct ts, int alias, String tab, ValuePair vp, List<int[]> joins, int pos) {
    String propToAdd = vp.v2;
    if (propToAdd.equals(LABEL_PROP)) {
      propToAdd = null;
    }
    ts.putTableNameForId(Integer.toString(alias),new String[] {tab, propToAdd});
    joins.add(new int[] {alias, pos});
    ts.putPropAlias(vp, this.getAliasPfx() + Integer.toString(alias));
   }

  /**
   * Overload for path segments, which have no inserted variables.
   */
  private void populateTraversalStructures(Set<VertexPairConnection> connections,
      Set<QueryVertex> nodes, List<QueryExpression> constraints, Set<QueryExpression> filterConstraints,
      TraversalStruct ts) throws PgqlToSqlException {

    this.populateTraversalStructures(connections, nodes, new HashMap<String, ModifyVarInfo>(), constraints, 
      filterConstraints, ts);
  }

  /**
   * Assigns table aliases and join entries for one pattern. Each connection gets one alias whose
   * source, edge and destination variables join on SVID, EID and DVID; a free vertex gets its own
   * alias; each referenced property is either folded into an existing alias or given a new
   * self-join. Example: (a)-[e]->(b) gives alias 0 with a -> [0, SRC_POS], e -> [0, EDGE_POS] and
   * b -> [0, DST_POS].
   */
  private void populateTraversalStructures(Set<VertexPairConnection> connections,
      Set<QueryVertex> nodes, Map<String, ModifyVarInfo> modifyVarsMap, List<QueryExpression> constraints, 
      Set<QueryExpression> filterConstraints, TraversalStruct ts)
      throws PgqlToSqlException {

    // populate various maps used for traversal
    int aliasCntr = 0;
    if(ms_log.isDebugEnabled())
      ms_log.debug("Processing connections ...");
    for (VertexPairConnection qc : connections) {
      if(ms_log.isDebugEnabled())
        ms_log.debug("Connection Type: " + qc.getClass().toString());
      String alias = Integer.toString(aliasCntr);
      String connTable;
      // A reachability path becomes a derived table projecting SVID and DVID, so it joins like a
      // single edge. Filters on its endpoints, and any id constants already recorded for them, are
      // passed in so the recursion can be anchored.
      if (qc instanceof QueryPath) {
        if (ms_log.isDebugEnabled()) {
          ms_log.debug("Found Query Path");
        }
        QueryPath qp = (QueryPath) qc;
        if (qp.getPathFindingGoal() == PathFindingGoal.REACHES) {

          // check to see if source or dest vars are filtered
          String srcVarName = qp.getSrc().getName();
          if(ms_log.isDebugEnabled())
            ms_log.debug("Getting filters for [" + srcVarName + "]");
          List<QueryExpression> srcFilters = getFiltersForVar(srcVarName, filterConstraints);
          if(ms_log.isDebugEnabled()) {
            ms_log.debug("\tExtracted Filters:");
            for(QueryExpression e : srcFilters) {
              ms_log.debug("\t\t" + e.toString());
            }
          }
          String dstVarName = qp.getDst().getName();
          if(ms_log.isDebugEnabled())
            ms_log.debug("Getting filters for [" + dstVarName + "]");
          List<QueryExpression> dstFilters = getFiltersForVar(dstVarName, filterConstraints);
          if(ms_log.isDebugEnabled()) {
            ms_log.debug("\tExtracted Filters:");
            for(QueryExpression e : dstFilters) {
              ms_log.debug("\t\t" + e.toString());
            }
          }

          PathTranslator pt = new PathTranslator(qp, ts.getVarId(qp.getSrc().getName()),
              ts.getVarId(qp.getDst().getName()), srcFilters, dstFilters);
          if(ms_log.isDebugEnabled())
            ms_log.debug("Translating Query Path ...");
          connTable = pt.translatePathQuery();
          if(ms_log.isDebugEnabled())
            ms_log.debug("... done Translating Query Path");
        } else {
          throw new PgqlToSqlException("Unsupported query path for PG schema graphs: " + qp.getPathFindingGoal());
        }
      } else {
        // A plain edge reads the edge table; an undirected edge is marked so that
        // generateTraversalSQL replaces it with a union of both directions.
        connTable = this.ctx.gtTab;
        if (!((QueryEdge) qc).isDirected()) {
          ts.addAnyDirectedAlias(alias);
        }
      }
      ts.putTableNameForId(alias,new String[] {connTable, null});

      // Join entries accumulate across connections. A vertex shared by two edges ends up with two
      // entries, which generateTraversalSQL turns into an equality between the two aliases.
      List<int[]> joinList = ts.getEdgeJoin(qc.getSrc().getName());
      if (joinList == null) {
        joinList = new ArrayList<int[]>();
      }
      joinList.add(new int[] {aliasCntr, EDGE_POS+SRC_POS});
      ts.putEdgeJoin(qc.getSrc().getName(), joinList);

      joinList = ts.getEdgeJoin(qc.getName());
      if (joinList == null) {
        joinList = new ArrayList<int[]>();
      }
      joinList.add(new int[] {aliasCntr, EDGE_POS+EDGE_POS});
      ts.putEdgeJoin(qc.getName(), joinList);

      joinList = ts.getEdgeJoin(qc.getDst().getName());
      if (joinList == null) {
        joinList = new ArrayList<int[]>();
      }
      joinList.add(new int[] {aliasCntr, EDGE_POS+DST_POS});
      ts.putEdgeJoin(qc.getDst().getName(), joinList);

      aliasCntr++;
    }

    if(ms_log.isDebugEnabled()) {
      ms_log.debug("... done processing connections");
      ms_log.debug("Processing nodes ...");
    }

    // Runs after the connections so that vertices already bound to an edge alias need no extra
    // table.
    for (QueryVertex qn : nodes) {
      aliasCntr = updateTraversalStructForVariable(qn.getName(), aliasCntr, false, NODE_POS, ts, modifyVarsMap);  
    }
    
    if(ms_log.isDebugEnabled()) {
      ms_log.debug("... done processing nodes");
      ms_log.debug("Processing variables projected in modify ...");
    }
    
    // Inserted variables get aliases over their temporary tables when they are not already part of
    // the pattern.
    for (String var : modifyVarsMap.keySet()) {
      aliasCntr = updateTraversalStructForVariable(var, aliasCntr, true, modifyVarsMap.get(var).getType(), ts, modifyVarsMap);  
    }

    if(ms_log.isDebugEnabled())
      ms_log.debug("... done processing variables projected in modify");

    Set<ValuePair> varPropSet = new HashSet<ValuePair>();
    Set<String> varSet = new HashSet<String>();
    if(ms_log.isDebugEnabled())
      ms_log.debug("Extracting vars and props ...");
    for (QueryExpression exp : constraints) {
      extractVarsAndProps(exp, varSet, varPropSet);
    }
    if(ms_log.isDebugEnabled())
      ms_log.debug("... done extracting vars and props");

    if(ms_log.isDebugEnabled())
      ms_log.debug("Processing var.property references ...");
    // collect the referenced properties per variable
    for (ValuePair vp : varPropSet) {
      Set<String> props = ts.getVarProps(vp.v1);
      if (props == null) {
        props = new HashSet<String>();
      }
      props.add(vp.v2);
      ts.putVarProp(vp.v1, props);
    }

    Set<Map.Entry<String, Set<String>>> vpSet = ts.getAllVarProps();
    for (Map.Entry<String, Set<String>> e : vpSet) {
      String var = e.getKey();
      List<int[]> joins = ts.getEdgeJoin(var);
      if (joins != null) {
        boolean isEdge = false;
        // The first join entry decides the element kind: position EDGE_POS means the variable is
        // an edge; any other position is treated as a vertex.
        int pos = joins.get(0)[1];
        if(pos == EDGE_POS) {
          isEdge = true;
        }

        Set<String> props = e.getValue();
        for (String p : props) {
          ValuePair vp = new ValuePair(var,p);
          boolean handledProp = false;

          // Tries to serve the property from an alias the variable already has before adding a
          // self-join.
          for (int[] join : joins) {
            //if we already have a self join for the variable
            //and we can use it for the property
            //do so
            int alias = join[0];
            String[] idTab = ts.getTableNameForId(Integer.toString(alias));
            // Degrees always get a new alias on the edge table at DEG_VID_POS. The loop must stop
            // right after adding it, because addTraversalStructProperty appends to joins, the list
            // being iterated.
            if (p.equals(IN_DEGREE) || p.equals(OUT_DEGREE) ) {
              addTraversalStructProperty(ts, aliasCntr, this.ctx.gtTab, vp, joins, DEG_VID_POS);
              aliasCntr++;
              handledProp = true;
              break;
            } else if (p.equals(LABEL_PROP) && 
                (isEdge || idTab[0].equals(this.ctx.vtTab))) {
                // If we are referencing the label property on a node,
                // or we are referencing the label property of an edge.
                // In both cases, we do not need an extra self-join
                ts.putPropAlias(vp, this.getAliasPfx() + Integer.toString(alias));
                handledProp = true;
                break;  
            } else if (idTab[1] == null && isEdge && idTab[0].equals(this.ctx.gtTab)) {
              idTab[1] = p;
              idTab[0] = this.ctx.geTab;
              ts.putPropAlias(vp, this.getAliasPfx() + Integer.toString(alias));
              handledProp = true;
              break;
            } else if (idTab[1] == null && !isEdge && idTab[0].equals(this.ctx.vtTab)) {
              idTab[1] = p;
              ts.putPropAlias(vp, this.getAliasPfx() + Integer.toString(alias));
              handledProp = true;
              break;
            }
          }

          //if we need to do a separate self join, do so
          if(!handledProp) {
            pos = NODE_POS;
            String tab = this.ctx.vtTab;
            if(isEdge) {
              pos = EDGE_POS;
              tab = this.ctx.geTab;
            }
            if(modifyVarsMap.containsKey(var)) {
              ts.putAliasModifyList(Integer.toString(aliasCntr), modifyVarsMap.get(var).getPositions());
            }
            addTraversalStructProperty(ts, aliasCntr, tab, vp, joins, pos);
            aliasCntr++;
          }
        }
      }
    }

    if(ms_log.isDebugEnabled())
      ms_log.debug("... done processing var.property references");

    // populate varAliases map
    // a var alias refers to the table alias and the column holding the id
    if(ms_log.isDebugEnabled())
      ms_log.debug("Populating variable aliases ...");
    Set<Map.Entry<String, List<int[]>>> es = ts.getAllEdgeJoins();
    for (Map.Entry<String, List<int[]>> e : es) {
      String var = e.getKey();
      List<int[]> val = e.getValue();
      // Each variable's alias is the first join entry that is not a degree alias, because a degree
      // subquery has no column for the variable's id. Example: n with entries [1, DEG_VID_POS] and
      // [0, NODE_POS] gets T<block>$0.VID.
      int[] i = val.get(0);
      // we need not necessarily pick the first alias e.g. if that
      // has a degree being selected, which will not contain variable
      int j = 1;
      while(i[1] == DEG_VID_POS && j < val.size()) {
        i = val.get(j);
        j++;
      }
      ts.putVarAlias(var, new String[] {this.getAliasPfx() + Integer.toString(i[0]), COLS[i[1]]});
    }
    if(ms_log.isDebugEnabled()) {
      ms_log.debug("... done populating variable aliases");
      ms_log.debug(ts.toString());
    }
  }

  /**
   * Adds optimizer hints naming every edge alias or every vertex alias, depending on the ctx
   * flags. Example: with ctx.allVertexHash set and vertex aliases 1 and 2 in block 0, the hint is
   * USE_HASH(T0$1 T0$2).
   */
  private void generateHint(TraversalStruct ts) {

    if(ms_log.isDebugEnabled()) {
      ms_log.debug("Generating hint...");
    }

    if(ctx.allEdgeHash) {
      String hint = "USE_HASH" + this.getAliasListString(ts.getEdgeAliases(this.ctx.vtTab));
      if(ms_log.isDebugEnabled())
        ms_log.debug("Adding " + hint);
      this.sqlQuery.addHintElem(hint);
    }

    if (ctx.allVertexHash) { // allVertexHash
      String hint = "USE_HASH" + this.getAliasListString(ts.getVertexAliases(this.ctx.vtTab));
      if(ms_log.isDebugEnabled())
        ms_log.debug("Adding " + hint);
      this.sqlQuery.addHintElem(hint);
    }

    if (ctx.allEdgeNL) { // allEdgeNL
      String hint = "USE_NL" + this.getAliasListString(ts.getEdgeAliases(this.ctx.vtTab));
      if(ms_log.isDebugEnabled())
        ms_log.debug("Adding " + hint);
      this.sqlQuery.addHintElem(hint);
    }

    if (ctx.allVertexNL) { // allVertexNL
      String hint = "USE_NL" + this.getAliasListString(ts.getVertexAliases(this.ctx.vtTab));
      if(ms_log.isDebugEnabled())
        ms_log.debug("Adding " + hint);
      this.sqlQuery.addHintElem(hint);
    }
    
    if(ms_log.isDebugEnabled()) {
      ms_log.debug("... done generating hint");
    }
  }

  /**
   * Space-separated, prefixed aliases in parentheses; an empty list gives "()".
   */
  private String getAliasListString(List<String> list) {
    StringBuilder sb = new StringBuilder("(");
    boolean isFirst = true;
    for (String s : list) {
      if (!isFirst) {
        sb.append(" ");
      }
      isFirst = false;
      sb.append(this.getAliasPfx()).append(s);
    }
    sb.append(")");

    return sb.toString();
  }
  
  /**
   * A WHERE condition for an alias over an inserted variable's table is copied to each
   * modification that uses the variable, instead of the shared match query.
   */
  private void addModifyWhereElem(TraversalStruct ts, SqlQuery sq, String aliasId, String whereElem) {
    for (Integer modifyIdx : ts.getAliasModifyList(aliasId)) {
      sq.putModifyWhereElem(modifyIdx, whereElem);
    }
  }

  /**
   * When the match runs as its own query, the temporary table's PROP_ID is tied to the match row's
   * ROW_ID, so each insert row joins back to the match row that produced it.
   */
  private void addModifyFromElem(TraversalStruct ts, SqlQuery sq, String aliasId, ValuePair fromElem, boolean addRowIdExpr) {
    for (Integer modifyIdx : ts.getAliasModifyList(aliasId)) {
      sq.putModifyFromElem(modifyIdx, fromElem);
      if(addRowIdExpr) { 
        sq.putModifyWhereElem(modifyIdx, "MATCH_QUERY.ROW_ID" + " = " + fromElem.v2 + ".PROP_ID");
      }
    }
  }

  private void generateTraversalSQL(TraversalStruct ts, SqlQuery sq, SqlQuery outerSq) {
    generateTraversalSQL(ts, sq, outerSq, false);
  }

  private void generateTraversalSQL(TraversalStruct ts, SqlQuery sq, boolean generateMatchQuery) {
    generateTraversalSQL(ts, sq, null, generateMatchQuery);
  }
  
  /**
   * Renders the TraversalStruct as FROM and WHERE elements. Each alias becomes a table expression,
   * optionally filtered to one property key. Aliases sharing a variable are then equated, and
   * isomorphism adds pairwise inequalities. Any-directed WITH clauses go to outerSq when given, so
   * that path subqueries can hoist them to the statement's top level.
   */
  private void generateTraversalSQL(TraversalStruct ts, SqlQuery sq, SqlQuery outerSq, boolean generateMatchQuery) {
    String where;

    // generate join with the vertex/edge table
    String value;
    String alias;
    Set<Map.Entry<String, String[]>> idTabSet;
    idTabSet = ts.getAllTableNamesForIds();
    for (Map.Entry<String, String[]> idTabEntry : idTabSet) {
      String aliasId = idTabEntry.getKey();
      String tab = idTabEntry.getValue()[0];
      String prop = idTabEntry.getValue()[1];
      alias = this.getAliasPfx() + aliasId;
      String distinctEdgesTab = this.ctx.gtTab;
      // Without the prebuilt edge table, distinct edge topology is derived from the key/value edge
      // table, whose rows repeat per property.
      if (!this.ctx.useGtTab) {
        distinctEdgesTab =
            "(SELECT DISTINCT " + COLS[EDGE_POS] + ", " + COLS[SRC_POS] + ", "
                + COLS[DST_POS] + "," + EDGE_LBL_COL + " FROM " + this.ctx.geTab + ")";
      }
      String distinctVerticesTab = this.ctx.vdTab;
      if (!this.ctx.useVdTab) {
        distinctVerticesTab = "(SELECT DISTINCT " + COLS[NODE_POS];
        if (this.ctx.useVLCol) {
          distinctVerticesTab += ", " + VERTEX_LBL_COL;
        }

        distinctVerticesTab += " FROM " + this.ctx.vtTab + ")";
      }

      boolean isModifyTableAlias = ts.isModifyTableAlias(aliasId);
      // degree pseudo-properties are computed by grouping the edges
      if (prop != null && prop.equals(IN_DEGREE)) {

        value =
            "(SELECT " + COLS[DST_POS] + " " + COLS[DEG_VID_POS] + ", COUNT(*) " + IN_DEGREE
                + "\nFROM " + distinctEdgesTab + "\nGROUP BY " + COLS[DST_POS] + ")";
      } else if (prop != null && prop.equals(OUT_DEGREE)) {

        value =
            "(SELECT " + COLS[SRC_POS] + " " + COLS[DEG_VID_POS] + ", COUNT(*) " + OUT_DEGREE
                + "\nFROM " + distinctEdgesTab + "\nGROUP BY " + COLS[SRC_POS] + ")";
      } else {
        if (tab.equals(this.ctx.vtTab) && prop == null) {
          value = distinctVerticesTab;
        } else if (tab.equals(this.ctx.gtTab) && prop == null) {
          value = distinctEdgesTab;
        }
        else {
          value = tab;
        }
        // add any directed edge
        if (ts.isAnyDirectedAlias(aliasId)) {
          ValuePair withClause;
          if(prop != null && ctx.projNullProps) {
            withClause = getAnyDirectedWithClause(distinctEdgesTab, false);
            distinctEdgesTab = withClause.v2;
          } else {
            withClause = getAnyDirectedWithClause(value, prop != null);
            value = withClause.v2;
          }
          if (outerSq != null) {
            outerSq.addWithClause(withClause);
          } else {
            sq.addWithClause(withClause);
          }
        }
        // Restricts the alias to rows of one property key: the name is unescaped from PGQL form,
        // then quoted as a SQL literal.
        if (prop != null) {
          where =
              KEY_VALUE_COLS.get(0) + "="
                  + DbmsUtils.escapeAndEnquoteLiteral(PgqlUtils.unescapePgqlString(prop));

          //projecting null properties requires a different sql generation
          if (ctx.projNullProps) {
            String projectColumns;
            String joinColumn;
            String distinctTab;
            if(tab.equals(this.ctx.vtTab)) {
              projectColumns =
                  "L." + COLS[NODE_POS] + ", ";
              if (this.ctx.useVLCol) {
                projectColumns += "L." + VERTEX_LBL_COL + ", ";
              }
              joinColumn = COLS[NODE_POS];
              distinctTab = distinctVerticesTab;
            } else {
              projectColumns =
                  "L." + COLS[EDGE_POS] + ", L." + COLS[SRC_POS] + ", L." + COLS[DST_POS]
                      + ", L." + EDGE_LBL_COL + ", ";
              joinColumn = COLS[EDGE_POS];
              distinctTab = distinctEdgesTab;
            }

            value =
                "( SELECT " + projectColumns + "R." + KEY_VALUE_COLS.get(0) + ", R." + KEY_VALUE_COLS.get(1) 
                    + ", R." + KEY_VALUE_COLS.get(2) + ", R." + KEY_VALUE_COLS.get(3) + ", R." + KEY_VALUE_COLS.get(4) 
                    + "\n  FROM " + distinctTab + " L,\n" + "       "
                    + "(SELECT * FROM " + value + " WHERE " + where + " ) R\n  WHERE L." + joinColumn + " = R." + joinColumn + "(+)\n)";

          }
          else {
            where = alias + "." + where;

            if (isModifyTableAlias) {
              this.addModifyWhereElem(ts, sq, aliasId, where);
            } else {
              sq.addWhereElem(where);
            }
          }
        }
      }
      ValuePair from = new ValuePair(value, alias);
      if (isModifyTableAlias) {
        this.addModifyFromElem(ts, sq, aliasId, from, generateMatchQuery);
      } else {
        sq.addFromElem(from);
      }
    }

    // generate the join conditions
    String joinCond;
    Set<Map.Entry<String, List<int[]>>> ejSet = ts.getAllEdgeJoins();
    for (Map.Entry<String, List<int[]>> ej : ejSet) {
      List<int[]> val = ej.getValue();
      // Example: b with entries [0, DST_POS] and [1, SRC_POS] in block 0 yields
      // T0$0.DVID=T0$1.SVID. A degree alias is never chosen as the anchor while another entry
      // remains, and it gets the (+) outer-join marker.
      if (val.size() > 1) {
        // assume that first position is the anchor
        int[] anchorVal = val.get(0);

        // we need not necessarily pick the first alias e.g. if that
        // has a degree being selected, which will not contain variable
        int anchorIdx = 0;
        while(anchorVal[1] == DEG_VID_POS && anchorIdx < (val.size()-1)) {
          anchorIdx++;
          anchorVal = val.get(anchorIdx);
        }
        joinCond = this.getAliasPfx() + Integer.toString(anchorVal[0]) + "." + COLS[anchorVal[1]];
        // Equal condition between anchor and all other vertex-ids
        for (int i=0; i< val.size(); i++) {
          if(i != anchorIdx) {
            int[] nextVal = val.get(i);
            
            // degree aliases are outer-joined
            String outer = "";
            if(nextVal[1] == DEG_VID_POS) {
              outer = "(+)";
            }
  
            where = joinCond + "=" + this.getAliasPfx() + Integer.toString(nextVal[0]) + "."
                + COLS[nextVal[1]] + outer;
            
            if(ts.isModifyTableAlias(Integer.toString(nextVal[0]))) {
              addModifyWhereElem(ts, sq, Integer.toString(nextVal[0]), where);
            } else {
              sq.addWhereElem(where);
            }
          }
        }
      }
    }

    if(ms_log.isDebugEnabled())
      ms_log.debug("\nChecking isomorphism: useIso=[" + ctx.useIso + "]");
    // add clauses for isomorphism, if needed
    if(ctx.useIso) {
      if(ms_log.isDebugEnabled())
        ms_log.debug("\nAdding conditions for isomorphism");

      List<int[]> isoDistinctNodes = new ArrayList<int[]>();
      List<int[]> isoDistinctEdges = new ArrayList<int[]>();
      boolean foundNode;
      boolean foundEdge;
      for (Map.Entry<String, List<int[]>> ej : ejSet) {
        List<int[]> val = ej.getValue();
        foundNode = false;
        foundEdge = false;
        for(int i=0; i<val.size(); i++) {
          int[] currVal = val.get(i);
          if((currVal[1] == SRC_POS || currVal[1] == DST_POS || currVal[1] == NODE_POS) && !foundNode) {
            if(ms_log.isDebugEnabled())
              ms_log.debug("\nAdding [" + currVal[0] + "," + currVal[1] + "] to isoDistinctNodes");
            isoDistinctNodes.add(currVal);
            foundNode = true;
          }
          else if(currVal[1] == EDGE_POS && !foundEdge) {
            if(ms_log.isDebugEnabled())
              ms_log.debug("\nAdding [" + currVal[0] + "," + currVal[1] + "] to isoDistinctEdges");
            isoDistinctEdges.add(currVal);
            foundEdge = true;
          }
        }
      }

      addIsoConditions(isoDistinctNodes, sq);
      addIsoConditions(isoDistinctEdges, sq);
    }
  }

  /**
   * Translates each projection and records where its columns sit in the result. A value takes 4
   * columns and a vertex or edge takes 2, with offset as the 1-based start column. Example: SELECT
   * n, n.age gives n at offset 1 and n.age at offset 3. For modify statements the sink lambda
   * sends columns to the match query or to the current modification query.
   */
  private void generateSelect(ExprTransVisitor etv, ExprNavigator nav, 
    List<ExpAsVar> projections, PgqlColumnDescriptor[] returnCols, boolean forModify, boolean generateMatchQuery) {

    int logicalIdx = 0;
    int offset = 1;
    BiConsumer<SqlQuery, ValuePair> addSelectElem = (sqlQuery, vp) -> sqlQuery.addSelectElem(vp);
    // Perform the select projections
    for (ExpAsVar eav : projections) {

      QueryExpression exp = eav.getExp();
      if(ms_log.isDebugEnabled())
        ms_log.debug("\nTranslating Select Expression:\n" + exp.toString());
      
      if (forModify) {
        // When the match is a separate query, only inserted variables are projected by the
        // modification query itself; everything else becomes a column of the shared match.
        if (generateMatchQuery && (exp.getExpType() != ExpressionType.VARREF || !modifyVarsMap.containsKey(((VarRef)exp).getVariable().getName()))) {
          addSelectElem = (sqlQuery, vp) -> sqlQuery.addMatchModifySelectElem(vp);
        }
        else {
          addSelectElem = (sqlQuery, vp) -> sqlQuery.addModifySelectElem(vp);
        }
      } 
    
      ExprTranslation t = nav.accept(exp, etv);
      String[] exprSQL = t.getSQL();

      if(offset == 1) {
        firstColTypeFam = t.getTypeFam();
      }

      String origName = eav.getName();
      String cleanName = cleanGeneratedName(origName);

      // The four column names share the cleaned projection name, which is how the update and
      // insert builders find them again, for example "n$age$V".
      if (exprSQL.length == 4) {
        // values need 4 columns
        if(ms_log.isDebugEnabled())
          ms_log.debug("\nSelect Expression SQL[0]:\n" + exprSQL[0]);
        addSelectElem.accept(sqlQuery, new ValuePair(exprSQL[0], "\"" + cleanName + "$T\""));
        if(ms_log.isDebugEnabled())
          ms_log.debug("\nSelect Expression SQL[1]:\n" + exprSQL[1]);
        addSelectElem.accept(sqlQuery, new ValuePair(exprSQL[1], "\"" + cleanName + "$V\""));
        if(ms_log.isDebugEnabled())
          ms_log.debug("\nSelect Expression SQL[2]:\n" + exprSQL[2]);
        addSelectElem.accept(sqlQuery, new ValuePair(exprSQL[2], "\"" + cleanName + "$VN\""));
        if(ms_log.isDebugEnabled())
          ms_log.debug("\nSelect Expression SQL[3]:\n" + exprSQL[3]);
        addSelectElem.accept(sqlQuery, new ValuePair(exprSQL[3], "\"" + cleanName + "$VT\""));

        returnCols[logicalIdx] = new PgqlColumnDescriptorImpl(origName, Type.VALUE, offset);
        logicalIdx++;
        offset = offset + 4;
      } else if (exprSQL.length == 2) {
        // vertices and edges need 2 columns
        if(ms_log.isDebugEnabled())
          ms_log.debug("\nSelect Expression SQL[0]:\n" + exprSQL[0]);
        addSelectElem.accept(sqlQuery, new ValuePair(exprSQL[0], "\"" + cleanName + "$IT\""));
        if(ms_log.isDebugEnabled())
          ms_log.debug("\nSelect Expression SQL[1]:\n" + exprSQL[1]);
        addSelectElem.accept(sqlQuery, new ValuePair(exprSQL[1], "\"" + cleanName + "$ID\""));

        Type varType = Type.VERTEX;
        // The first column's SQL text decides between the edge and vertex descriptor: the literal
        // n'E' marks an edge, and anything else a vertex.
        if(exprSQL[0].equals("n'E'")) {
          varType = Type.EDGE;
        }

        returnCols[logicalIdx] = new PgqlColumnDescriptorImpl(origName, varType, offset);
        logicalIdx++;
        offset = offset + 2;
      } else {
        throw new PgqlToSqlException("Unexpected number of columns returned from expression translation");
      }
    }
  }
  
  /**
   * Builds the complete SqlQuery. The order matters: aliases and FROM elements first, then
   * filters, parent correlation, GROUP BY, HAVING, projections and ORDER BY. eCtx.transMode is set
   * before each part because the visitor reads it while translating that part.
   */
  private void generateSQL(boolean forModify, boolean generateMatchQuery) throws PgqlToSqlException {

    populateDataStructures();
    generateHint(tStruct);
    generateTraversalSQL(tStruct, this.sqlQuery, generateMatchQuery);

    // create the expression navigator
    ExprContext eCtx =
        ExprContext.createExprContext(this.tStruct, this.parentTStruct, this.ctx, this.bvInfo,
            this.exprAliasMap);
    ExprTransVisitor etv = ExprTransVisitor.getExprTransVisitor(eCtx);
    ExprNavigator nav = ExprNavigator.getExprNavigator(this.exprAliasMap, this.bvInfo);

    eCtx.transMode = 0;

    // Perform the where constraints
    if (this.pattern != null) {
      for (QueryExpression qe : this.pattern.getConstraints()) {
        if(ms_log.isDebugEnabled())
          ms_log.debug("\nTranslating Expression:\n" + qe.toString());
        String[] exprSQL = nav.accept(qe, etv).getSQL();
        if(ms_log.isDebugEnabled())
          ms_log.debug("\nExpression SQL:\n" + exprSQL[0]);
        this.sqlQuery.addWhereElem(exprSQL[0]);
      }
    }

    if(this.parentTStruct != null) {
      if(ms_log.isDebugEnabled())
        ms_log.debug("\nParent query block is non-null ... adding join conditions");
      // Correlates a subquery with its parent: each variable known to both blocks is equated
      // through the two alias columns, for example T0$0.VID=T1$0.VID.
      for(Map.Entry<String, String[]>  pvAlias : this.parentTStruct.getAllVarAliases()) {
        String pVar = pvAlias.getKey();
        if(ms_log.isDebugEnabled())
          ms_log.debug("\nChecking parent variable " + pVar);
        if(this.tStruct.containsVarAlias(pVar)) {
          String[] parentAlias = pvAlias.getValue();
          String[] localAlias = this.tStruct.getVarAlias(pVar);
          if(ms_log.isDebugEnabled())
            ms_log.debug("\nMatch found ... adding:\n" + parentAlias[0] +
                '.' + parentAlias[1] + '=' + localAlias[0] +
                '.' + localAlias[1]);
          this.sqlQuery.addWhereElem(parentAlias[0] +
                '.' + parentAlias[1] + '=' + localAlias[0] +
                '.' + localAlias[1]);
        }
      }
    }

    // Group By Aliases
    eCtx.transMode = 2;
    if (this.qg.getGroupBy() != null) {
      List<ExpAsVar> groupBy = this.qg.getGroupBy().getElements();
      for (ExpAsVar eav : groupBy) {
        QueryExpression exp = eav.getExp();
        if(ms_log.isDebugEnabled())
          ms_log.debug("\nTranslating GROUP BY Expression:\n" + exp.toString());
        String[] exprSQL = nav.accept(exp, etv).getSQL();
        for(int i=0; i<exprSQL.length; i++) {
          if(ms_log.isDebugEnabled())
            ms_log.debug("\nGROUP BY Expression SQL[" + i + "]:\n" + exprSQL[i]);
          this.sqlQuery.addGroupElem(exprSQL[i]);
        }
      }
    }

    // Having
    if (this.modHaving != null) {
      eCtx.transMode = 0;
      if(ms_log.isDebugEnabled())
        ms_log.debug("\nTranslating Having Expression:\n" + this.modHaving.toString());
      String[] exprSQL = nav.accept(this.modHaving, etv).getSQL();
      if(ms_log.isDebugEnabled())
        ms_log.debug("\nHaving Expression SQL:\n" + exprSQL[0]);
      this.sqlQuery.addHavingElem(exprSQL[0]);
    }

    if (this.qg.getQueryType() == QueryType.SELECT && ((SelectQuery)this.qg).getProjection().isDistinct()) {
      this.sqlQuery.setDistinct(true);
    }

    if (generateMatchQuery) {
      this.sqlQuery.setMatchTableName(MATCH_TABLE_NAME);
    }
    
    eCtx.transMode = 3;
    // Queries translate the single projection list, so returnCols describes the result set. Modify
    // statements open one modification query per list and fill the matching descriptor array.
    if(!forModify) { 
      // Perform the select projections
      List<ExpAsVar> projections = this.modSelectElemsList.get(0);
      this.returnCols = new PgqlColumnDescriptorImpl[projections.size()];

      generateSelect(etv, nav, projections, returnCols, forModify, generateMatchQuery);
    } else {
      // Perform the modify projections
      for (List<ExpAsVar> projections: this.modSelectElemsList) { 
        this.sqlQuery.addModifySqlQueryElem(generateMatchQuery);
        PgqlColumnDescriptorImpl[] returnCols = new PgqlColumnDescriptorImpl[projections.size()];
        this.modifyReturnColsList.add(returnCols);

        generateSelect(etv, nav, projections, returnCols, forModify, generateMatchQuery);
      }

      // With a single modification query there is no separate match, so the match parts are folded
      // into that query.
      if (!generateMatchQuery) {
        this.sqlQuery.moveMatchElemsToModify();
      }
    }

    // Order by
    eCtx.transMode = 1;
    List<OrderByElem> orderBy = this.modOrderByElems;
    // eCtx.direction is set per element before translation: 0 for ascending and 1 for descending.
    for (OrderByElem obe : orderBy) {
      QueryExpression exp = obe.getExp();
      if(ms_log.isDebugEnabled())
        ms_log.debug("\nTranslating ORDER BY Expression:\n" + exp.toString());
      if (obe.isAscending()) {
        eCtx.direction = 0;
      }
      else {
        eCtx.direction = 1;
      }
      String[] exprSQL = nav.accept(exp, etv).getSQL();
      for(int i=0; i<exprSQL.length; i++) {
        if(ms_log.isDebugEnabled())
          ms_log.debug("\nORDER BY Expression SQL[" + i + "]:\n" + exprSQL[i]);
        this.sqlQuery.addOrderElem(exprSQL[i]);
      }
    }

    if(ms_log.isDebugEnabled())
      ms_log.debug(this.sqlQuery.toString());

  }

  private void buildSQLString() {
    this.sqlBuff = sqlQuery.buildSQLString();
  }

  private void buildSQLModifyString(int elemsIdx) {
    this.sqlBuff = sqlQuery.buildSQLModifyString(elemsIdx);
  } 

  /**
   * When the SqlQuery yields a match translation, its third element holds SQL that the top-level
   * block rewrites with bind-variable list 0.
   */
  private String[] buildMatchTranslation() {
    String[] matchTranslation = sqlQuery.buildMatchTranslation(this.ctx.useExtdSize);
    if (matchTranslation != null && this.queryBlockId == 0) {
      this.sqlBuff = new StringBuffer(matchTranslation[2]);
      this.processBindVariables(0);
      matchTranslation[2] = this.sqlBuff.toString();
    }

    return matchTranslation;
  }

  /**
   * Builds the SQL that produces the new key/value rows for one UPDATE clause: a vertex query and
   * an edge query over the clause's projection, each null when no element of that kind is updated.
   * Bind-variable list returnColsIdx+1 belongs to this clause.
   */
  private String[] buildSQLStringsForUpdate(int returnColsIdx) throws PgqlException {
    this.buildSQLModifyString(returnColsIdx);

    if (this.queryBlockId == 0) {
      this.processBindVariables(returnColsIdx+1);
    }

    List<String> vertexTableColumns = new ArrayList<String>();
    if (ctx.useVLCol) {
      vertexTableColumns.addAll(VERTEX_TABLE_COLS);
    }
    else {
      vertexTableColumns.addAll(VERTEX_TABLE_NO_LABEL_COLS);
    }

    vertexTableColumns.addAll(KEY_VALUE_COLS);

    List<String> edgeTableColumns = new ArrayList<String>();
    edgeTableColumns.addAll(EDGE_TABLE_COLS);
    edgeTableColumns.addAll(KEY_VALUE_COLS);

    SqlQuery vertexQuery = new SqlQuery();
    vertexQuery.setDistinct(true);
    vertexQuery.addFromElem(new ValuePair("(" + this.sqlBuff + ")", "q"));
    vertexQuery.addUnpivot("PROP_ID, ", "PROP_ID", String.join(", ", vertexTableColumns));

    SqlQuery edgeQuery = new SqlQuery();
    edgeQuery.setDistinct(true);
    edgeQuery.addFromElem(new ValuePair("(" + this.sqlBuff + ")", "q"));
    edgeQuery.addUnpivot("PROP_ID, ", "PROP_ID", String.join(", ", edgeTableColumns));

    int vertexTableIdx = 0;
    int edgeTableIdx = 0;
    String[] currentValues;

    currentValues = new String[vertexTableColumns.size()];
    String[] vertexValues = currentValues;

    currentValues = new String[edgeTableColumns.size()];
    String[] edgeValues = currentValues;

    PgqlColumnDescriptor[] returnCols = this.modifyReturnColsList.get(returnColsIdx);

    // Columns come in (element, value) pairs named var$prop. Only the element descriptor is read
    // here, and the value's $T, $V, $VN and $VT columns are addressed by name.
    for (int i=0; i<returnCols.length; i+=2) {
      String currentElement = returnCols[i].getColName();
      String currentK = currentElement.substring(currentElement.indexOf("$") + 1);

      int colIdx = 0;
      SqlQuery currentQuery;
      String tableName;
      String tableAlias;
      List<String> currentColumns;

      switch (returnCols[i].getColType()) {
        case VERTEX:
          currentQuery = vertexQuery;
          tableName = this.ctx.vtTab;
          tableAlias = "T0$" + vertexTableIdx;
          currentColumns = vertexTableColumns;
          vertexValues[colIdx++] = tableAlias + "." + COLS[NODE_POS];
          if (this.ctx.useVLCol) {
            vertexValues[colIdx++] = tableAlias + "." + VERTEX_LBL_COL;
          }
          currentValues = vertexValues;
          vertexTableIdx ++;
          break;
        case EDGE:
          currentQuery = edgeQuery;
          tableName = this.ctx.geTab;
          tableAlias = "T0$" + edgeTableIdx;
          currentColumns = edgeTableColumns;
          for (int idx = 0; idx < EDGE_TABLE_COLS.size(); idx++) {
            edgeValues[colIdx++] = tableAlias + "." + EDGE_TABLE_COLS.get(idx); 
          }
          currentValues = edgeValues;
          edgeTableIdx ++;
          break;
        default:
          throw new PgqlException("Unexpected return type" + returnCols[i].getColType());
      }

      // The key is the text after the first $, so "n$age" becomes n'age', and the remaining
      // key/value columns are taken from the projection, for example q."n$age$V".
      currentValues[colIdx++] = "n'" + currentK + "'";
      for (int idx=1; idx<KEY_VALUE_COLS.size(); idx++) {
        currentValues[colIdx++] = "q.\"" + currentElement + "$" + KEY_VALUE_COLS.get(idx) + "\"";
      }

      for (int col=0; col<currentValues.length; col++) {
        currentQuery.addSelectElem(new ValuePair(currentValues[col], "\"" + currentElement + currentColumns.get(col) + "\""));
      }

      currentQuery.addFromElem(new ValuePair(tableName, tableAlias));
      // Each updated property joins its own copy of the element table, aliased T0$<count>, on the
      // element id, so the element's id and label columns are copied unchanged into the new row.
      currentQuery.addWhereElem("q.\"" + currentElement + "$ID\" = " + tableAlias + "." + currentColumns.get(0));

      currentQuery.addUnpivotList();
      for (int col=0; col<currentColumns.size(); col++) {
        currentQuery.addUnpivotElem("\"" + currentElement + currentColumns.get(col) + "\"");
      }
    }

    String selectVertices = null;
    if (vertexTableIdx > 0) {
      selectVertices = vertexQuery.buildQueryUnpivot().toString();
    }

    String selectEdges = null;
    if (edgeTableIdx > 0) {
      selectEdges = edgeQuery.buildQueryUnpivot().toString();
    }

    return new String[] { selectVertices, selectEdges };
  }

  // SQL expression generating a random id for inserted elements
  private String getSQLRandomIDString() {
    return "round(sys_op_combined_hash(sys_guid()) / 2) + ROWNUM - ROWNUM";
  }

  /**
   * Builds the SQL producing the key/value rows for one inserted vertex or edge. Each property
   * yields one unpivot list. The id comes from a generated value unless the insertion sets
   * _ora_id. When projectRowId is set, ROW_ID is carried through so the rows can be tied back to
   * match rows.
   */
  private String buildSQLStringForInsert(int returnColsIdx, boolean forEdgeInsert, boolean projectRowId) {
    this.buildSQLModifyString(returnColsIdx);

    if (this.queryBlockId == 0) {
      this.processBindVariables(returnColsIdx+1);
    }
   
    SqlQuery insertQuery = new SqlQuery();
    insertQuery.addHintElem("NO_MERGE");
    insertQuery.addFromElem(new ValuePair( "(" + this.sqlBuff + ")", "q"));

    PgqlColumnDescriptor[] returnCols = this.modifyReturnColsList.get(returnColsIdx);
    int idxCols = 0;
    List<String> elementColumns = new ArrayList<String>();
    String idSelectExpr = getSQLRandomIDString();
    String rowIdExpr = "";

    if (projectRowId) {
      insertQuery.addSelectElem(new ValuePair("ROW_ID", "ROW_ID"));
      rowIdExpr = "ROW_ID, ";
    }

    // Columns are ordered source, optional distinct destination, then label, as
    // preprocessExpressions projected them. If the second column is not a vertex, the edge is a
    // self-loop and the destination equals the source.
    if (forEdgeInsert) {
      String source = returnCols[idxCols++].getColName();
      String dest;
      if (returnCols[idxCols].getColType() == Type.VERTEX) {
        dest = returnCols[idxCols++].getColName();
      }
      else {
        dest = source;
      }
      String edge = returnCols[idxCols++].getColName();

      insertQuery.addSelectElem(new ValuePair("\"" + source + "$ID\"", COLS[SRC_POS]));
      insertQuery.addSelectElem(new ValuePair("\"" + dest + "$ID\"", COLS[DST_POS]));
      insertQuery.addSelectElem(new ValuePair("\"" + edge + "$" + V_COL + "\"", EDGE_LBL_COL));
      elementColumns.addAll(EDGE_TABLE_COLS);
    }
    else {
      String vertex = returnCols[idxCols++].getColName();

      insertQuery.addSelectElem(new ValuePair("\"" + vertex + "$" + V_COL + "\"", VERTEX_LBL_COL));
      if (ctx.useVLCol) {
        elementColumns.addAll(VERTEX_TABLE_COLS);
      }
      else {
        elementColumns.addAll(VERTEX_TABLE_NO_LABEL_COLS);
      }
    }

    List<String> allColumns = new ArrayList<String>();
    allColumns.addAll(elementColumns);
    allColumns.addAll(KEY_VALUE_COLS);
    String elementColumnsStr = allColumns.stream().collect(Collectors.joining(", "));

    insertQuery.addUnpivot(rowIdExpr, "PROP_ID", elementColumnsStr);

    boolean buildUnpivot = false;
    for (int i=idxCols; i<returnCols.length; i++) {
      String currentElement = returnCols[i].getColName();
      String currentK = currentElement.substring(currentElement.indexOf("$") + 1);

      // Setting _ora_id supplies the element id from that property's $VN column instead of the
      // generated one, and adds no key/value row.
      if("_ora_id".equals(currentK)) {
        idSelectExpr = "\"" + currentElement + "$" + VN_COL + "\"";
      }
      else {

        int propIdx = i-idxCols;
        // Single quotes in the key are doubled for the SQL literal, so o'k becomes n'o''k'.
        // Columns are suffixed with the property's index so several properties can coexist in one
        // row before unpivoting.
        insertQuery.addSelectElem(new ValuePair("n'" + currentK.replace("'", "''") + "'", K_COL + propIdx));
        for (int j=1; j<KEY_VALUE_COLS.size(); j++) {
          insertQuery.addSelectElem(new ValuePair("\"" + currentElement + "$" + KEY_VALUE_COLS.get(j) + "\"", 
                KEY_VALUE_COLS.get(j) + propIdx));
        }

        insertQuery.addUnpivotList();
        for (String col: elementColumns) {
          insertQuery.addUnpivotElem(col);
        }

        for (String col: KEY_VALUE_COLS) {
          insertQuery.addUnpivotElem(col + propIdx);
        }
        buildUnpivot = true;
      }
    }
    // The id goes into the first element column, VID or EID.
    insertQuery.addSelectElem(new ValuePair(idSelectExpr, elementColumns.get(0)));
    // Without properties, null key/value columns are still selected, so the element row gets a
    // complete set of columns.
    if(!buildUnpivot) {
      for (String col: KEY_VALUE_COLS) {
        insertQuery.addSelectElem(new ValuePair("null", col));
      }
    }

    return insertQuery.buildQueryUnpivot().toString();
  }

  /**
   * Builds the SQL listing the ids to delete, one query for vertices and one for edges. Each
   * deleted variable contributes its $ID column as one unpivot list into ELEMENT_ID. A query is
   * null when no element of its kind is deleted.
   */
  private String[] buildSQLStringsForDelete(int returnColsIdx) throws PgqlException {
    this.buildSQLModifyString(returnColsIdx);

    if (this.queryBlockId == 0) {
      this.processBindVariables(returnColsIdx+1);
    }

    SqlQuery vertexQuery = new SqlQuery();
    vertexQuery.addFromElem(new ValuePair("(" + this.sqlBuff + ")", "q"));
    vertexQuery.addUnpivot("", "ELEMENT_ID", "ID");

    SqlQuery edgeQuery = new SqlQuery();
    edgeQuery.addFromElem(new ValuePair("(" + this.sqlBuff + ")", "q"));
    edgeQuery.addUnpivot("", "ELEMENT_ID", "ID");

    int vertexIdx = 0;
    int edgeIdx = 0;
    PgqlColumnDescriptor[] returnCols = this.modifyReturnColsList.get(returnColsIdx);

    for (int i=0; i<returnCols.length; i++) {
      String currentElement = returnCols[i].getColName();

      SqlQuery currentQuery;
      switch (returnCols[i].getColType()) {
        case VERTEX:
          currentQuery = vertexQuery;
          vertexIdx++;
          break;
        case EDGE:
          currentQuery = edgeQuery;
          edgeIdx++;
          break;
        default:
          throw new PgqlException("Unexpected return type" + returnCols[i].getColType());
      }

      String idCol = "\"" + currentElement + "$ID\"";
      currentQuery.addSelectElem(new ValuePair(idCol, idCol));
      currentQuery.addUnpivotList();
      currentQuery.addUnpivotElem(idCol);
    }

    String queryVertices = null;
    String queryEdges = null;
    if (vertexIdx > 0) {
      queryVertices = vertexQuery.buildQueryUnpivot().toString();
    }
    if (edgeIdx > 0) {
      queryEdges = edgeQuery.buildQueryUnpivot().toString();
    }

    return new String[] { queryVertices, queryEdges };
  }
  
  /**
   * Hands the whole rendered SQL to BindValueInfo together with the list index (0 for the query or
   * match, i+1 for modification i) and keeps the returned text.
   */
  private void processBindVariables(int modifyIdx) {
    this.sqlBuff = new StringBuffer(this.bvInfo.processBindVariables(this.sqlBuff.toString(), modifyIdx));
  }

  /**
   * Wraps every property access, and every IN_DEGREE, OUT_DEGREE, LABEL, HAS_LABEL or HAS_PROP
   * call, that is not already inside an aggregate in a non-distinct MAX, so it is legal next to
   * GROUP BY. Example: n.name becomes MAX(n.name), and n.age + 1 becomes MAX(n.age) + 1.
   * transformed[0] tells the caller whether a new tree was built; untouched subtrees are reused.
   */
  private QueryExpression addRequiredAggregates(QueryExpression qe,
      boolean[] transformed) {
    QueryExpression.ExpressionType exprType = qe.getExpType();
    if(ms_log.isDebugEnabled())
      ms_log.debug("addRequiredAggregates: " + qe.toString());
    switch (exprType) {
      case INTEGER:
      case DECIMAL:
      case STRING:
      case BOOLEAN:
      case STAR:
      case BIND_VARIABLE:
        transformed[0] = false;
        return qe;
      case VARREF:
        transformed[0] = false;
        return qe;
      case PROP_ACCESS:
        if(ms_log.isDebugEnabled())
          ms_log.debug("  addRequiredAggregates: wrapping property access");
        transformed[0] = true;
        return new AggrMax(false, qe);
      case SUB:
      case ADD:
      case MUL:
      case DIV:
      case MOD:
      case AND:
      case OR:
      case EQUAL:
      case NOT_EQUAL:
      case GREATER:
      case GREATER_EQUAL:
      case LESS:
      case LESS_EQUAL:
        BinaryExpression be = (BinaryExpression) qe;
        boolean[] c1Transformed = new boolean[1];
        QueryExpression c1 = addRequiredAggregates(be.getExp1(), c1Transformed);
        boolean[] c2Transformed = new boolean[1];
        QueryExpression c2 = addRequiredAggregates(be.getExp2(), c2Transformed);
        if (!c1Transformed[0] && !c2Transformed[0]) {
          transformed[0] = false;
          return qe;
        } else {
          transformed[0] = true;
          if (exprType == QueryExpression.ExpressionType.SUB)
          {
            return new ArithmeticExpression.Sub(c1, c2);
          }
          else if (exprType == QueryExpression.ExpressionType.ADD)
          {
            return new ArithmeticExpression.Add(c1, c2);
          }
          else if (exprType == QueryExpression.ExpressionType.MUL)
          {
            return new ArithmeticExpression.Mul(c1, c2);
          }
          else if (exprType == QueryExpression.ExpressionType.DIV)
          {
            return new ArithmeticExpression.Div(c1, c2);
          }
          else if (exprType == QueryExpression.ExpressionType.MOD)
          {
            return new ArithmeticExpression.Mod(c1, c2);
          }
          else if (exprType == QueryExpression.ExpressionType.AND)
          {
            return new LogicalExpression.And(c1, c2);
          }
          else if (exprType == QueryExpression.ExpressionType.OR)
          {
            return new LogicalExpression.Or(c1, c2);
          }
          else if (exprType == QueryExpression.ExpressionType.EQUAL)
          {
            return new RelationalExpression.Equal(c1, c2);
          }
          else if (exprType == QueryExpression.ExpressionType.NOT_EQUAL)
          {
            return new RelationalExpression.NotEqual(c1, c2);
          }
          else if (exprType == QueryExpression.ExpressionType.GREATER)
          {
            return new RelationalExpression.Greater(c1, c2);
          }
          else if (exprType == QueryExpression.ExpressionType.GREATER_EQUAL)
          {
            return new RelationalExpression.GreaterEqual(c1, c2);
          }
          else if (exprType == QueryExpression.ExpressionType.LESS)
          {
            return new RelationalExpression.Less(c1, c2);
          }
          else if (exprType == QueryExpression.ExpressionType.LESS_EQUAL)
          {
            return new RelationalExpression.LessEqual(c1, c2);
          }
        }
        break;
      case CAST:
        QueryExpression.Function.Cast c = (Cast)qe;
        boolean[] cTransformed = new boolean[1];
        c1 = addRequiredAggregates(c.getExp(), cTransformed);
        if(cTransformed[0]) {
          transformed[0] = true;
          return new Cast(c1, c.getTargetTypeName());
        }
        else {
          transformed[0] = false;
          return qe;
        }
      // A simple CASE is rewritten through its if-else form, so the result, when transformed, is
      // an IfElse rather than a SimpleCase.
      case SIMPLE_CASE:
        QueryExpression.SimpleCase sc = (QueryExpression.SimpleCase) qe;
        return addRequiredAggregates(sc.getIfElseRepresentation(), transformed);
      case IF_ELSE:
        QueryExpression.IfElse ie = (QueryExpression.IfElse) qe;
        c1Transformed = new boolean[1];
        c1 = addRequiredAggregates(ie.getExp1(), c1Transformed);
        c2Transformed = new boolean[1];
        c2 = addRequiredAggregates(ie.getExp2(), c2Transformed);
        boolean[] c3Transformed = new boolean[1];
        QueryExpression c3 = addRequiredAggregates(ie.getExp3(), c3Transformed);
        if (!c1Transformed[0] && !c2Transformed[0] && !c3Transformed[0]) {
          transformed[0] = false;
          return qe;
        } else {
          transformed[0] = true;
          return new QueryExpression.IfElse(c1, c2, c3);
        }
      case EXTRACT_EXPRESSION:
        ExtractExpression e = (ExtractExpression) qe;
        c1Transformed = new boolean[1];
        c1 = addRequiredAggregates(e.getExp(), c1Transformed);
        if(c1Transformed[0]) {
          transformed[0] = true;
          return new QueryExpression.ExtractExpression(e.getField(), c1);
        }
        else {
          transformed[0] = false;
          return qe;
        }
      case IN_EXPRESSION:
        InPredicate inp = (InPredicate)qe;
        c1Transformed = new boolean[1];
        c1 = addRequiredAggregates(inp.getExp(), c1Transformed);
        if(c1Transformed[0]) {
          transformed[0] = true;
          return new InPredicate(c1,inp.getInValueList());
        }
        else {
          transformed[0] = false;
          return qe;
        }
      case IS_NULL:
        QueryExpression.IsNull in = (IsNull) qe;
        c1Transformed = new boolean[1];
        c1 = addRequiredAggregates(in.getExp(), c1Transformed);
        if(c1Transformed[0]) {
          transformed[0] = true;
          return new QueryExpression.IsNull(c1);
        }
        else {
          transformed[0] = false;
          return qe;
        }
      case FUNCTION_CALL:
        FunctionCall fc = (QueryExpression.FunctionCall) qe;
        String fName = fc.getFunctionName().toUpperCase();
        if("IN_DEGREE".equals(fName) || "OUT_DEGREE".equals(fName) || "LABEL".equals(fName) ||
            "HAS_LABEL".equals(fName) || "HAS_PROP".equals(fName)) {
          if(ms_log.isDebugEnabled())
            ms_log.debug("  addRequiredAggregates: wrapping function call");
          transformed[0] = true;
          return new AggrMax(false, qe);
        }
        else {
          // Arguments are rewritten one by one; the function is rebuilt only if any argument
          // changed.
          List<QueryExpression> exps = ((FunctionCall) qe).getArgs();
          int numExps = exps.size();
          transformed[0] = false;
          cTransformed = new boolean[1];
          List<QueryExpression> tExps = new ArrayList<QueryExpression>(numExps);
          for (int i = 0; i < numExps; i++) {
            tExps.add(addRequiredAggregates(exps.get(i), cTransformed));
            if (cTransformed[0])
              transformed[0] = true;
          }
          if(transformed[0]) {
            return new FunctionCall(fc.getPackageName(), fc.getFunctionName(), tExps);
          }
          else {
            return qe;
          }
        }
      case NOT:
      case UMIN:
        UnaryExpression ue = (UnaryExpression) qe;
        c1Transformed = new boolean[1];
        c1 = addRequiredAggregates(ue.getExp(), c1Transformed);
        if(c1Transformed[0]) {
          transformed[0] = true;
          if(exprType == ExpressionType.UMIN)
            return new ArithmeticExpression.UMin(c1);
          else if(exprType == ExpressionType.NOT)
            return new LogicalExpression.Not(c1);
          else
            throw new RuntimeException("Unexpected error");
        }
        else {
          transformed[0] = false;
          return qe;
        }
      // Existing aggregates and EXISTS subqueries are returned untouched, so nothing inside them
      // is wrapped again.
      case AGGR_COUNT:
      case AGGR_MIN:
      case AGGR_MAX:
      case AGGR_SUM:
      case AGGR_AVG:
        transformed[0] = false;
        return qe;
      case EXISTS:
        transformed[0] = false;
        return qe;
    }
    transformed[0] = false;
    return qe;
  }

  /**
   * Collects the variables and var.property pairs an expression reads, using an explicit stack
   * instead of recursion. Names are resolved through select aliases first. Descent covers unary,
   * binary, cast, if-else, extract, IN, IS NULL and function-call nodes; other node types are not
   * entered.
   */
  private void extractVarsAndProps(QueryExpression qe, Set<String> vars,
      Set<ValuePair> varProps) throws PgqlToSqlException {
    Stack<QueryExpression> s = new Stack<QueryExpression>();
    s.push(qe);
    while (!s.empty()) {
      QueryExpression currQe = s.pop();
      
      if (currQe.getExpType() == QueryExpression.ExpressionType.VARREF) {
        VarRef vr = (VarRef) currQe;
        vars.add(resolveVarAlias(vr.getVariable().getName()));
      } else if (currQe.getExpType() == QueryExpression.ExpressionType.PROP_ACCESS) {
        PropertyAccess pa = (PropertyAccess) currQe;
        varProps
            .add(new ValuePair(resolveVarAlias(pa.getVariable().getName()), pa.getPropertyName()));
      } else if (currQe.getExpType() == QueryExpression.ExpressionType.FUNCTION_CALL) {
        FunctionCall fc = (QueryExpression.FunctionCall) currQe;
        String fName = fc.getFunctionName().toUpperCase();
        // These functions are recorded as pseudo-property reads of their first argument, which
        // must be a variable reference; a call with no arguments is skipped.
        if(("LABEL".equals(fName) || "HAS_LABEL".equals(fName) || "IN_DEGREE".equals(fName) || 
            "OUT_DEGREE".equals(fName))
            && fc.getArgs().size() > 0) {
          QueryExpression arg = fc.getArgs().get(0);
          if(arg.getExpType() != ExpressionType.VARREF)
            throw new PgqlToSqlException("VARREF not found under " + fName);
          VarRef vr = (VarRef) arg;
          String varName = vr.getVariable().getName();
          // LABEL and HAS_LABEL reference the label property, the degree
          // functions reference the degree pseudo-properties
          if ("LABEL".equals(fName) || "HAS_LABEL".equals(fName)) {
            varProps
                .add(new ValuePair(resolveVarAlias(varName), LABEL_PROP));
          } else if ("IN_DEGREE".equals(fName)) {
            varProps
                .add(new ValuePair(resolveVarAlias(varName), IN_DEGREE));
          } else if ("OUT_DEGREE".equals(fName)) {
            varProps
                .add(new ValuePair(resolveVarAlias(varName), OUT_DEGREE));
          }
        }
      }

      if(currQe instanceof QueryExpression.UnaryExpression) {
          UnaryExpression ae = (UnaryExpression) currQe;
          s.push(ae.getExp());
      }

      if(currQe instanceof QueryExpression.Function.Cast) {
        QueryExpression.Function.Cast c = (Cast) currQe;
        s.push(c.getExp());
      }

      if(currQe instanceof QueryExpression.IfElse) {
        QueryExpression.IfElse ie = (QueryExpression.IfElse) currQe;
        s.push(ie.getExp1());
        s.push(ie.getExp2());
        s.push(ie.getExp3());
      }

      if(currQe instanceof QueryExpression.ExtractExpression) {
          QueryExpression.ExtractExpression e = (QueryExpression.ExtractExpression) currQe;
          s.push(e.getExp());
      }

      if(currQe instanceof QueryExpression.InPredicate) {
        QueryExpression.InPredicate inp = (InPredicate)currQe;
        s.push(inp.getExp());
      }

      if(currQe instanceof QueryExpression.IsNull) {
        QueryExpression.IsNull in = (IsNull)currQe;
        s.push(in.getExp());
      }

      if(currQe instanceof QueryExpression.FunctionCall) {
        FunctionCall fc = (QueryExpression.FunctionCall)currQe;
        for(QueryExpression e : fc.getArgs()) {
          s.push(e);
        }
      }

      if (currQe instanceof BinaryExpression) {
        BinaryExpression be = (BinaryExpression) currQe;
        s.push(be.getExp1());
        s.push(be.getExp2());
      }
    }
  }

  /**
   * Adds anchor<>other for every unordered pair in the list, which is n(n-1)/2 conditions for n
   * entries.
   */
  private void addIsoConditions(List<int[]> isoDistinctVals, SqlQuery sq) {
    for(int i=0; i<isoDistinctVals.size(); i++) {
      int[] anchorVal = isoDistinctVals.get(i);
      String anchorRef = getAliasPfx() + Integer.toString(anchorVal[0]) + "." + COLS[anchorVal[1]];
      for(int j=i+1; j<isoDistinctVals.size(); j++) {
        int[] nextVal = isoDistinctVals.get(j);
        sq.addWhereElem(anchorRef+"<>"+getAliasPfx() +
            Integer.toString(nextVal[0]) +
            '.' + COLS[nextVal[1]]);
      }
    }
  }

  /**
   * Strips the generated-name marker and everything after it; otherwise double quotes become
   * underscores, so a"b becomes a_b, and the name can sit inside the quoted column aliases
   * generateSelect builds.
   */
  protected static String cleanGeneratedName(String name) {
    int i = name.indexOf(GENERATED_KW);
    if (i >= 0) {
      return name.substring(0, i);
    }
    return name.replaceAll("\"", "_");

  }

  /**
   * Follows alias chains until reaching a real variable. Example: with SELECT n AS m, resolving m
   * finds VarRef(n), and since n is not itself an alias, "n" is returned. An alias that maps to a
   * non-variable expression resolves to its own name.
   */
  private String resolveVarAlias(String name) {
    String rootName = name;
    QueryExpression e = exprAliasMap.get(rootName);
    while (e != null) {
      if (e.getExpType() == ExpressionType.VARREF) {
        QueryVariable v = ((VarRef) e).getVariable();
        rootName = v.getName();
        if (v.getVariableType() == QueryVariable.VariableType.EXP_AS_VAR) {
          e = exprAliasMap.get(rootName);
        } else {
          e = null;
        }
      } else {
        e = null;
      }
    }
    return rootName;
  }
  
  /**
   * Returns null for anything but a plain variable reference.
   */
  private String getVarName(QueryExpression expr)
  {
    String varName = null;
    if(expr.getExpType() == QueryExpression.ExpressionType.VARREF) {
      varName = ((VarRef)expr).getVariable().getName();
    }
    return varName;
  }

  /**
   * True for a call named ID in any letter case; only the name is checked here.
   */
  private static boolean isIdFunction(QueryExpression qe) {
    boolean isId = false;
    if (qe.getExpType() == ExpressionType.FUNCTION_CALL
        && ((FunctionCall) qe).getFunctionName().toUpperCase().equals("ID")) {
      isId = true;
    }

    return isId;
  }

  /**
   * No options means PG_SCHEMA. Otherwise exactly one option is allowed and is matched
   * case-insensitively; note that PG_VIEW maps to GraphType.PG_VIEWS.
   */
  private static GraphType getCreateType(CreatePropertyGraph cpg) {
    List<String> options = cpg.getOptions();
    if (options == null) {
      return GraphType.PG_SCHEMA;
    }
    if (options.size() != 1) {
      throw new PgqlToSqlException("Wrong number of options in CREATE PROPERTY GRAPH");
    }
    String option = options.get(0);
    if ("PG_SCHEMA".equalsIgnoreCase(option)) {
      return GraphType.PG_SCHEMA;
    }
    else if ("PG_VIEW".equalsIgnoreCase(option)) {
      return GraphType.PG_VIEWS;
    }
    else if ("PG_SQL".equalsIgnoreCase(option)) {
      return GraphType.PG_SQL;
    }
    throw new PgqlToSqlException("Unknown option in CREATE PROPERTY GRAPH:" + option);
  }

  /**
   * Example: block 2 with alias 5 renders as T2$5. The per-block prefix keeps aliases of a
   * subquery apart from those of its parent.
   */
  private String getAliasPfx() {
    return "T" + Integer.toString(queryBlockId) + '$';
  }

  /**
   * For each property read in the subquery whose var.prop the parent has not already aliased, the
   * owning parent vertex or edge is added to the local pattern, unless the pattern already
   * mentions it.
   */
  private void addNodesEdgesForParentRefs(Set<VertexPairConnection> connections,
      Set<QueryVertex> nodes, List<QueryExpression> constraints) throws PgqlToSqlException {

    Set<ValuePair> varPropSet = new HashSet<ValuePair>();
    Set<String> varSet = new HashSet<String>();

    // check to see if any parent references are present in expressions
    for (QueryExpression expr : constraints) {
      if(ms_log.isDebugEnabled())
        ms_log.debug("Checking expr:\n" + expr.toString());
      varPropSet.clear();
      varSet.clear();
      extractVarsAndProps(expr, varSet, varPropSet);
      for (ValuePair vp : varPropSet) {
        if(ms_log.isDebugEnabled())
          ms_log.debug("Checking var.prop: " + vp.v1 + "." + vp.v2);
        if (!parentTStruct.containsPropAlias(vp)) {
          if(ms_log.isDebugEnabled())
            ms_log.debug("var.prop: " + vp.v1 + "." + vp.v2 + " is not referenced in parent so we need to check it");
          addNodesEdgesForParentVar(connections, nodes, vp.v1);
        }
      }
    }
  }

  /**
   * Parent edges are rebuilt with their endpoints, and parent vertices as bare vertices, so the
   * local pattern gets its own aliases for them.
   */
  private void addNodesEdgesForParentVar(Set<VertexPairConnection> connections, Set<QueryVertex> nodes, String var)
      throws PgqlToSqlException {
    if (!containsVarRef(connections, nodes, var)) {
      if(ms_log.isDebugEnabled())
        ms_log.debug("We do not have a reference to this parent node/edge ... need to add it");
      if(isParentEdge(var)) {
        if(ms_log.isDebugEnabled())
          ms_log.debug("Found parent edge reference ...");
        VertexPairConnection vpc = getParentEdgeFromVarName(var);
        if(ms_log.isDebugEnabled())
          ms_log.debug("... adding " + vpc.toString());
        connections.add(vpc);
      } else if(isParentVertex(var)) {
        if(ms_log.isDebugEnabled())
          ms_log.debug("Found parent vertex reference ...");
        QueryVertex qv = getQueryVertexFromVarName(var);
        if(ms_log.isDebugEnabled())
          ms_log.debug("... adding " + qv.toString());
        nodes.add(qv);
      } else {
        throw new PgqlToSqlException("Invalid parent reference for [" + var + "]: not a vertex or edge");
      }
    } else {
      if(ms_log.isDebugEnabled())
        ms_log.debug("We already have a reference to this parent node/edge ... not adding it");
    }
  }

  /**
   * A name counts as present if it is a vertex or a connection, or either endpoint of a
   * connection.
   */
  private boolean containsVarRef(Set<VertexPairConnection> connections, Set<QueryVertex> nodes, String var) {
    for(QueryVertex qv : nodes) {
      if(qv.getName().equals(var)) {
        return true;
      }
    }
    for(VertexPairConnection vpc : connections) {
      if(vpc.getName().equals(var)) {
        return true;
      }
      if(vpc.getSrc().getName().equals(var)) {
        return true;
      }
      if(vpc.getDst().getName().equals(var)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Classifies a parent variable by the position of its first join entry.
   */
  private boolean isParentEdge(String var) {
    List<int[]> joins = this.parentTStruct.getEdgeJoin(var);
    int varId = joins.get(0)[0];
    int varPos = joins.get(0)[1];
    if(varPos == EDGE_POS) {
      return true;
    }
    else {
      return false;
    }
  }

  private boolean isParentVertex(String var) {
    List<int[]> joins = this.parentTStruct.getEdgeJoin(var);
    int varId = joins.get(0)[0];
    int varPos = joins.get(0)[1];
    if(varPos == SRC_POS ||
        varPos == DST_POS ||
        varPos == NODE_POS) {
      return true;
    }
    else {
      return false;
    }
  }

  private QueryVertex getQueryVertexFromVarName(String var) {
    QueryVertex qv = new QueryVertex(var,false);
    return qv;
  }

  /**
   * Rebuilds a parent edge as an outgoing edge. Its endpoints are the parent variables whose join
   * entries share the edge's alias id at SRC_POS and DST_POS; the scan stops once both are found.
   */
  private VertexPairConnection getParentEdgeFromVarName(String var) {
    List<int[]> joins = this.parentTStruct.getEdgeJoin(var);
    int varId = joins.get(0)[0];
    String startNode = null;
    String endNode = null;

    for(Map.Entry<String, List<int[]>> currJoin : this.parentTStruct.getAllEdgeJoins()) {
      String currVar = currJoin.getKey();
      for(int[] joinInfo : currJoin.getValue()) {
        if(varId == joinInfo[0]) {
          if(joinInfo[1] == SRC_POS) {
            startNode = currVar;
          }
          else if(joinInfo[1] == DST_POS) {
            endNode = currVar;
          }
        }
      }
      if(startNode != null && endNode != null) {
        break;
      }
    }

    return new QueryEdge(getQueryVertexFromVarName(startNode),
        getQueryVertexFromVarName(endNode),
        var, false, Direction.OUTGOING);
  }
  
  /**
   * Returns a WITH clause body and its alias that list every edge in both directions. Self-loops
   * appear once, because the reversed copy skips rows where DVID equals SVID. Example: an edge
   * 1->2 yields the rows (1,2) and (2,1); a loop 3->3 yields only (3,3).
   */
  private ValuePair getAnyDirectedWithClause(String gtTab, boolean projectKVColumns) {
    String tableAlias = ANY_DIRECTED_ALIAS;
    String kvColumns = "";
    if (projectKVColumns) {
      kvColumns = ", " + K_COL + ", " + T_COL + ", " + V_COL + ", " + VN_COL + ", " + VT_COL;
      tableAlias = ANY_DIRECTED_KV_ALIAS;
    }
    
    String translation;
    translation = 
      "\n(SELECT " + 
      COLS[EDGE_POS] + ", " + COLS[SRC_POS] + ", " + COLS[DST_POS] + ", " + EDGE_LBL_COL + kvColumns +
      "\n FROM " + gtTab + 
      "\n UNION ALL\n" +
      " SELECT " + 
      COLS[EDGE_POS] + ", " + COLS[DST_POS] + " AS " + COLS[SRC_POS] + ", " + 
      COLS[SRC_POS] + " AS " + COLS[DST_POS] + ", " + EDGE_LBL_COL + kvColumns +
      "\n FROM " + gtTab + 
      "\n WHERE " + COLS[DST_POS] + " <> " + COLS[SRC_POS] + 
      ")";
    
    return new ValuePair(translation, tableAlias);
  }

  // translates a reachability path into a subquery projecting SVID and DVID
  private class PathTranslator {
    /**
     * Per-path state: tStruct and sqlQuery describe one hop of the path; anchorStruct and
     * anchorQuery describe the first hop when it can be restricted; zeroStruct and zeroQuery
     * describe the filtered zero-length case. sourceID and destID hold id constants found for the
     * endpoints, or null.
     */
    boolean useAnchor;
    TraversalStruct anchorStruct;
    SqlQuery anchorQuery;
    TraversalStruct tStruct;
    SqlQuery sqlQuery;
    TraversalStruct zeroStruct;
    SqlQuery zeroQuery;
    QueryPath queryPath;
    String sourceID;
    String destID;
    List<QueryExpression> sourceConstraints;
    List<QueryExpression> destConstraints;

    /**
     * Endpoint filters arrive written against the outer pattern's variables;
     * populatePathDataStructures rewrites them to the path's own first and last vertices.
     */
    PathTranslator(QueryPath queryPath, String sourceID, String destID,
        List<QueryExpression> sourceConstraints, List<QueryExpression> destConstraints) {
      this.queryPath = queryPath;
      this.sourceID = sourceID;
      this.destID = destID;
      this.useAnchor = false;
      this.anchorStruct = new TraversalStruct();
      this.anchorQuery = new SqlQuery();
      this.tStruct = new TraversalStruct();
      this.sqlQuery = new SqlQuery();
      this.zeroStruct = new TraversalStruct();
      this.zeroQuery = new SqlQuery();
      this.sourceConstraints = sourceConstraints;
      this.destConstraints = destConstraints;
      if(ms_log.isDebugEnabled()) {
        ms_log.debug("\tSource: " + queryPath.getSrc().toString() + ", ID:" + sourceID);
        ms_log.debug("\tDestination: " + queryPath.getDst().toString() + ", ID:" + destID);
        ms_log.debug("\tVertices:");
        for(QueryVertex v : queryPath.getVertices()) {
          ms_log.debug("\t\t" + v.toString());
        }
        ms_log.debug("\tConnections:");
        for(VertexPairConnection v : queryPath.getConnections()) {
          ms_log.debug("\t\t" + v.toString());
        }
        ms_log.debug("\tConstraints:");
        for(QueryExpression v : queryPath.getConstraints()) {
          ms_log.debug("\t\t" + v.toString());
        }
        ms_log.debug("\tMin Hops: " + queryPath.getMinHops());
        ms_log.debug("\tMax Hops: " + queryPath.getMaxHops());
        ms_log.debug("\tSource Constraints:");
        for(QueryExpression v : sourceConstraints) {
          ms_log.debug("\t\t" + v.toString());
        }
        ms_log.debug("\tDestination Constraints:");
        for(QueryExpression v : destConstraints) {
          ms_log.debug("\t\t" + v.toString());
        }
      }
    }

    /**
     * The anchor SQL is generated only when an id or an endpoint filter can restrict the start of
     * the recursion; otherwise buildPathSQL uses the one-hop SQL as anchor too.
     */
    public String translatePathQuery() throws PgqlToSqlException {
      populatePathDataStructures();
      generateBaseSQL(false);
      if(useAnchor) {
        generateBaseSQL(true);
      }
      return buildPathSQL();
    }

    /**
     * Source filters are used only when no ids are known.
     */
    private boolean useSourceConstraints() {
      return sourceConstraints.size() > 0 && destID == null && sourceID == null;
    }

    /**
     * Destination filters are used only when there are no source filters and no ids, so at most
     * one side anchors the path.
     */
    private boolean useDestConstraints() {
      return sourceConstraints.size() == 0 && destConstraints.size() > 0 && destID == null && sourceID == null;
    }

    private QueryVertex getLocalSource() {
      QueryVertex sourceVar = null;
      if(queryPath.getVertices().size() > 0) {
        sourceVar = (QueryVertex) queryPath.getVertices().get(0);
      }
      return sourceVar;
    }

    private QueryVertex getLocalDest() {
      QueryVertex destVar = null;
      if(queryPath.getVertices().size() > 0) {
        destVar = (QueryVertex) queryPath.getVertices().get(queryPath.getVertices().size() - 1);
      }
      return destVar;
    }

    // walk the recursion backwards when only the destination is constrained
    private boolean shouldReverseRW() {
      // Recursion grows from the destination only when that is the side carrying the restriction.
      // Priority: source id, then destination id, then source filters, then destination filters.
      // Example: only a destination id makes this true, so the WITH queries start from DVID and
      // extend towards sources.
      if(sourceID != null)
        return false;
      else if(destID != null)
        return true;
      else if(sourceConstraints.size() > 0)
        return false;
      else if(destConstraints.size() > 0)
        return true;
      return false;
    }

    /**
     * Fills the traversal structures for the one-hop segment, the anchored first hop and, when
     * anchored, the single-vertex zero-length case. The anchored structure reuses the one-hop
     * connections but adds the chosen endpoint filters, so their properties get aliases too.
     */
    private void populatePathDataStructures() throws PgqlToSqlException {
      // rewrite the source/destination filters against the path-local variables
      if(sourceConstraints.size() > 0) {
        QueryVariable localSource = getLocalSource();
        if(ms_log.isDebugEnabled())
          ms_log.debug("Updating source constraints for local var [" + localSource + "]");
        List<QueryExpression> modConstraints = new ArrayList<QueryExpression>();
        for(QueryExpression qe : sourceConstraints) {
          modConstraints.add(updateForLocalVar(qe, localSource));
        }
        sourceConstraints = modConstraints;
        ms_log.debug("\tUpdated source constraints:");
        for(QueryExpression v : sourceConstraints) {
          ms_log.debug("\t\t" + v.toString());
        }
      }
      if(destConstraints.size() > 0) {
        QueryVariable localDest = getLocalDest();
        if(ms_log.isDebugEnabled())
          ms_log.debug("Updating destination constraints for local var [" + localDest + "]");
        List<QueryExpression> modConstraints = new ArrayList<QueryExpression>();
        for(QueryExpression qe : destConstraints) {
          modConstraints.add(updateForLocalVar(qe, localDest));
        }
        destConstraints = modConstraints;
        ms_log.debug("\tUpdated destination constraints:");
        for(QueryExpression v : destConstraints) {
          ms_log.debug("\t\t" + v.toString());
        }
      }

      Set<VertexPairConnection> connections = new HashSet<VertexPairConnection>(queryPath.getConnections());
      Set<QueryVertex> nodes = new HashSet<QueryVertex>(queryPath.getVertices());
      List<QueryExpression> constraints = new ArrayList<QueryExpression>(queryPath.getConstraints());

      if(ms_log.isDebugEnabled())
        ms_log.debug("Populating data structures for recursive path segment");
      PgqlTranslator.this.populateTraversalStructures(connections, nodes, constraints, null, this.tStruct);

      if(sourceID == null && destID == null) {
        if(useSourceConstraints()) {
          if(ms_log.isDebugEnabled())
            ms_log.debug("Using source constraints for achor query");
          constraints.addAll(sourceConstraints);
          useAnchor = true;
        } else if(useDestConstraints()) {
          if(ms_log.isDebugEnabled())
            ms_log.debug("Using destination constraints for achor query");
          constraints.addAll(destConstraints);
          useAnchor = true;
        }
      } else {
        if(ms_log.isDebugEnabled())
          ms_log.debug("Using ID constraints for achor query");
        useAnchor = true;
      }

      if(useAnchor) {
        if(ms_log.isDebugEnabled())
          ms_log.debug("Populating data structures for anchor path segment");
        PgqlTranslator.this.populateTraversalStructures(connections, nodes, constraints, null, anchorStruct);

        Set<VertexPairConnection> zConnections = new HashSet<VertexPairConnection>();
        Set<QueryVertex> zNodes = new HashSet<QueryVertex>();
        List<QueryExpression> zConstraints = new ArrayList<QueryExpression>();
        if(useSourceConstraints()) {
          zNodes.add(getLocalSource());
          zConstraints.addAll(sourceConstraints);
        } else {
          zNodes.add(getLocalDest());
          zConstraints.addAll(destConstraints);
        }
        PgqlTranslator.this.populateTraversalStructures(zConnections, zNodes, zConstraints, null, zeroStruct);
      }
    }

    /**
     * Renders one hop of the path as SELECT source, destination. The anchored variant additionally
     * equates the chosen endpoint with its id or applies the endpoint filters. The path's own
     * constraints apply in both variants.
     */
    private void generateBaseSQL(boolean forAnchor) throws PgqlToSqlException {
      if(ms_log.isDebugEnabled())
        ms_log.debug("Generating path segment sql forAnchor=[" + forAnchor + "] ...");

      TraversalStruct ts = this.tStruct;
      SqlQuery sq = this.sqlQuery;
      List<QueryExpression> constraints = new ArrayList<QueryExpression>(queryPath.getConstraints());
      if(forAnchor) {
        ts = anchorStruct;
        sq = anchorQuery;
        if(sourceID != null) {
          String sourceVar = getLocalSource().getName();
          List<int[]> sourceJoin = ts.getEdgeJoin(sourceVar);
          sq.addWhereElem(getAliasPfx() + sourceJoin.get(0)[0] + "."
              + COLS[sourceJoin.get(0)[1]] + " = " + sourceID);
        } else if(destID != null) {
          String destVar = getLocalDest().getName();
          List<int[]> destJoin = ts.getEdgeJoin(destVar);
          sq.addWhereElem(getAliasPfx() + destJoin.get(0)[0] + "."
              + COLS[destJoin.get(0)[1]] + " = " + destID);
        } else if(useSourceConstraints()) {
          constraints.addAll(sourceConstraints);
        } else if(useDestConstraints()) {
          constraints.addAll(destConstraints);
        }
      }

      // Passing the enclosing translator's query makes any-directed WITH clauses land at the
      // statement's top level, since the hop SQL is nested inside other subqueries.
      generateTraversalSQL(ts, sq, PgqlTranslator.this.sqlQuery);

      ExprContext eCtx = ExprContext.createExprContext(ts, parentTStruct, ctx, bvInfo, exprAliasMap);
      ExprTransVisitor etv = ExprTransVisitor.getExprTransVisitor(eCtx);
      ExprNavigator nav = ExprNavigator.getExprNavigator(new HashMap<String, QueryExpression>(), bvInfo);

      eCtx.transMode = 0;
      for(QueryExpression qe : constraints) {
        if(ms_log.isDebugEnabled())
          ms_log.debug("\nTranslating Expression:\n" + qe.toString());
        String[] exprSQL = nav.accept(qe, etv).getSQL();
        if(exprSQL.length == 1) {
          if(ms_log.isDebugEnabled())
            ms_log.debug("\nExpression SQL:\n" + exprSQL[0]);
          sq.addWhereElem(exprSQL[0]);
        } else {
          throw new PgqlToSqlException("Unexpected number of columns in translated FILTER");
        }
      }

      if(queryPath.getConnections().size() > 0) {
        String sourceVar = getLocalSource().getName();
        List<int[]> sourceJoin = ts.getEdgeJoin(sourceVar);
        sq.addSelectElem(new ValuePair(getAliasPfx() + sourceJoin.get(0)[0] + "."
            + COLS[sourceJoin.get(0)[1]], COLS[SRC_POS]));
        String destVar = getLocalDest().getName();
        List<int[]> destJoin = ts.getEdgeJoin(destVar);
        sq.addSelectElem(new ValuePair(getAliasPfx() + destJoin.get(0)[0] + "."
            + COLS[destJoin.get(0)[1]], COLS[DST_POS]));
      } else {
        // a path segment without connections yields no rows
        sq.addSelectElem(new ValuePair("0", COLS[SRC_POS]));
        sq.addSelectElem(new ValuePair("0", COLS[DST_POS]));
        // NULL = NULL is never true in SQL, so the select returns nothing.
        sq.addWhereElem("NULL = NULL");
      }

      if(ms_log.isDebugEnabled()) {
        ms_log.debug("... Done generating path segment sql");
        ms_log.debug(sq.toString());
      }
    }

    private String buildPathSQL() throws PgqlToSqlException {
      if(ms_log.isDebugEnabled())
        ms_log.debug("Building path SQL ...");

      String sqlString = "";
      String recurSQL = this.sqlQuery.buildSQLString().toString();
      String anchorSQL = recurSQL;
      if(useAnchor) {
        if(ms_log.isDebugEnabled())
          ms_log.debug("Using anchor to build path SQL");
        anchorSQL = anchorQuery.buildSQLString().toString();
      }

      long minHops = queryPath.getMinHops();
      long maxHops = queryPath.getMaxHops();
      if(maxHops <= 0 && ctx.maxPathLen > 0) {
        maxHops = ctx.maxPathLen;
      }

      if(minHops == 1 && maxHops == 1) {
        sqlString = recurSQL;
      } else if(minHops == 0 && maxHops == 1) {
        sqlString = buildZeroOrOnePath(recurSQL, anchorSQL, sourceID, destID);
      } else {
        sqlString = buildUnboundPath(recurSQL, anchorSQL, sourceID, destID, minHops, maxHops);
      }

      if(ms_log.isDebugEnabled())
        ms_log.debug("... Done building path SQL");
      return "(/*Path[*/" + sqlString + "/*]Path*/)";
    }

    /**
     * Produces SELECT DISTINCT SVID, DVID FROM (WITH HOP1 AS (...) <zero-length rows> UNION ALL
     * SELECT from HOP1); the zero-length SQL already ends with UNION ALL.
     */
    private String buildZeroOrOnePath(String recurSQL, String anchorSQL, String sourceID, String destID) {
      String zeroSql = buildZeroQuery(sourceID, destID);
      String nHopWith = buildNhopWithBlock(recurSQL, anchorSQL, sourceID, destID, 1);
      String zeroOrOneSql = "SELECT DISTINCT " + COLS[SRC_POS] + ", " + COLS[DST_POS]
          + "\nFROM (\n" + nHopWith + zeroSql + "SELECT NH." + COLS[SRC_POS] + ", NH."
          + COLS[DST_POS] + " FROM HOP1 NH)";
      return zeroOrOneSql;
    }

    /**
     * Minimum hops above one always use recursive WITH, because the N-hop prefix is built there.
     * Otherwise zero-length rows are prefixed when the minimum is zero, and the recursion uses
     * either recursive WITH or CONNECT BY depending on ctx.useRW. Duplicate endpoint pairs are
     * removed at the end.
     */
    private String buildUnboundPath(String recurSQL, String anchorSQL, String sourceID, String destID,
        long minHops, long maxHops) {
      if(ms_log.isDebugEnabled())
        ms_log.debug("Building unbound path SQL ...");

      String unboundPath = "";
      if(minHops > 1) {
        unboundPath = buildRecursiveWith(recurSQL, anchorSQL, sourceID, destID, minHops, maxHops);
      } else {
        if(minHops == 0) {
          if(ms_log.isDebugEnabled())
            ms_log.debug("Adding zero-length path");
          unboundPath = buildZeroQuery(sourceID, destID);
        }
        if(ctx.useRW) {
          unboundPath += buildRecursiveWith(recurSQL, anchorSQL, sourceID, destID, minHops, maxHops);
        } else {
          unboundPath += buildConnectBy(recurSQL, sourceID, destID, maxHops);
        }
      }
      unboundPath = "SELECT DISTINCT " + COLS[SRC_POS] + ", " + COLS[DST_POS] + "\nFROM (\n"
          + unboundPath + ")";

      if(ms_log.isDebugEnabled())
        ms_log.debug("... Done building unbound path SQL");
      return unboundPath;
    }

    /**
     * Returns SQL, ending in UNION ALL, for paths of length zero, or an empty string. Without ids:
     * the filtered endpoint is paired with itself when anchored, otherwise every vertex is paired
     * with itself. With ids: one known id, or two equal ids, yield that vertex if it exists; two
     * different ids yield nothing, since a zero-length path cannot join distinct vertices.
     */
    private String buildZeroQuery(String sourceID, String destID) {
      String zeroPath = "";
      if(sourceID == null && destID == null) {
        if(useAnchor) {
          if(ms_log.isDebugEnabled())
            ms_log.debug("Building constrained zero-length path segment");
          generateTraversalSQL(zeroStruct, zeroQuery, PgqlTranslator.this.sqlQuery);

          ExprContext eCtx = ExprContext.createExprContext(zeroStruct, parentTStruct, ctx, bvInfo, exprAliasMap);
          ExprTransVisitor etv = ExprTransVisitor.getExprTransVisitor(eCtx);
          ExprNavigator nav = ExprNavigator.getExprNavigator(new HashMap<String, QueryExpression>(), bvInfo);

          String zeroVar = "";
          List<QueryExpression> constraints = new ArrayList<QueryExpression>();
          if(useSourceConstraints()) {
            zeroVar = getLocalSource().getName();
            constraints.addAll(sourceConstraints);
          } else if(useDestConstraints()) {
            zeroVar = getLocalDest().getName();
            constraints.addAll(destConstraints);
          }

          eCtx.transMode = 0;
          for(QueryExpression qe : constraints) {
            if(ms_log.isDebugEnabled())
              ms_log.debug("\nTranslating Expression:\n" + qe.toString());
            String[] exprSQL = nav.accept(qe, etv).getSQL();
            if(exprSQL.length == 1) {
              if(ms_log.isDebugEnabled())
                ms_log.debug("\nExpression SQL:\n" + exprSQL[0]);
              zeroQuery.addWhereElem(exprSQL[0]);
            } else {
              throw new PgqlToSqlException("Unexpected number of columns in translated FILTER");
            }
          }

          List<int[]> zeroJoin = zeroStruct.getEdgeJoin(zeroVar);
          zeroQuery.addSelectElem(new ValuePair(getAliasPfx() + zeroJoin.get(0)[0] + "."
              + COLS[zeroJoin.get(0)[1]], COLS[SRC_POS]));
          zeroQuery.addSelectElem(new ValuePair(getAliasPfx() + zeroJoin.get(0)[0] + "."
              + COLS[zeroJoin.get(0)[1]], COLS[DST_POS]));
          zeroPath = zeroQuery.buildSQLString().toString();
          zeroPath += "\nUNION ALL\n";
        } else {
          zeroPath = "SELECT " + COLS[NODE_POS] + " AS " + COLS[SRC_POS] + ", "
              + COLS[NODE_POS] + " AS " + COLS[DST_POS] + "\nFROM "
              + ctx.vtTab + "\nUNION ALL\n";
        }
      } else {
        String stNode = "";
        String dstNode = "";
        boolean haveZeroQuery = false;
        if(sourceID != null) {
          if(destID != null) {
            if(sourceID.equals(destID)) {
              stNode = sourceID;
              dstNode = destID;
              haveZeroQuery = true;
            }
          } else {
            stNode = sourceID;
            dstNode = sourceID;
            haveZeroQuery = true;
          }
        } else if(destID != null) {
          stNode = destID;
          dstNode = destID;
          haveZeroQuery = true;
        }
        if(haveZeroQuery) {
          zeroPath = "SELECT " + stNode + " AS " + COLS[SRC_POS] + ", " + dstNode + " AS "
              + COLS[DST_POS] + "\nFROM SYS.DUAL\nWHERE EXISTS(\nSELECT 1\nFROM "
              + ctx.vtTab + "\nWHERE " + COLS[NODE_POS] + " = " + stNode
              + ")\nUNION ALL\n";
        }
      }
      return zeroPath;
    }

    /**
     * Hierarchical query over the hop SQL. Each root is reported with every vertex reachable from
     * it; NOCYCLE stops revisiting, and LEVEL caps the depth when maxHops is positive. With only a
     * destination id, the roles flip so the walk starts from DVID and follows edges backwards.
     */
    private String buildConnectBy(String recurSQL, String sourceID, String destID, long maxHops) {
      if(ms_log.isDebugEnabled())
        ms_log.debug("Building CONNECT BY sourceID=[" + sourceID + "] destID=[" + destID
            + "] maxHops=[" + maxHops + "]...");

      String rootNode = COLS[SRC_POS];
      String leafNode = COLS[DST_POS];
      String startWithClause = "";
      if(sourceID != null) {
        startWithClause = "START WITH " + getAliasPfx() + "0." + COLS[SRC_POS]
            + " = " + sourceID + "\n";
      } else if(destID != null) {
        rootNode = COLS[DST_POS];
        leafNode = COLS[SRC_POS];
        startWithClause = "START WITH " + getAliasPfx() + "0." + COLS[DST_POS]
            + " = " + destID + "\n";
      }

      String lenLimit = "";
      if(maxHops > 0) {
        lenLimit = " AND LEVEL <= " + maxHops;
      }

      String connectBy = "SELECT " + COLS[SRC_POS] + ", " + COLS[DST_POS]
          + "\nFROM\n(SELECT CONNECT_BY_ROOT " + getAliasPfx() + "0." + rootNode + " AS "
          + rootNode + ", " + getAliasPfx() + "0." + leafNode + " AS " + leafNode
          + "\nFROM(\n" + recurSQL + ") " + getAliasPfx() + "0\n" + startWithClause
          + "CONNECT BY NOCYCLE PRIOR " + leafNode + " = " + rootNode + lenLimit + ")";

      if(ms_log.isDebugEnabled())
        ms_log.debug("... Done building CONNECT BY");
      return connectBy;
    }

    /**
     * Recursive WITH over the hop SQL, with a CYCLE clause on the leaf column. For minimum hops
     * above one, HOP1..HOPmin are built first and the recursion starts from HOPmin, so only
     * max-min+1 levels remain. Example: min 3 and max 5 give moreHops 3; LVL 1 rows are 3-hop
     * paths and LVL 3 rows are 5-hop paths.
     */
    private String buildRecursiveWith(String recurSQL, String anchorSQL, String sourceID, String destID,
        long minHops, long maxHops) {
      if(ms_log.isDebugEnabled())
        ms_log.debug("Building RECURSIVE WITH sourceID=[" + sourceID + "] destID=[" + destID
            + "] minHops=[" + minHops + "] maxHops=[" + maxHops + "]...");

      String rootNode = COLS[SRC_POS];
      String leafNode = COLS[DST_POS];
      if(shouldReverseRW()) {
        rootNode = COLS[DST_POS];
        leafNode = COLS[SRC_POS];
      }

      String distinct = "";
      if(ctx.useDistRW) {
        distinct = "DISTINCT ";
      }

      long maxLen = maxHops;
      boolean unbound = maxLen <= 0;
      long moreHops = maxLen;
      String nHopWith = "";
      if(minHops > 1) {
        if(ms_log.isDebugEnabled())
          ms_log.debug("Building N-hop WITH [" + minHops + "] hops ...");
        nHopWith = buildNhopWithBlock(recurSQL, anchorSQL, sourceID, destID, minHops);
        anchorSQL = "SELECT NH." + COLS[SRC_POS] + ", NH." + COLS[DST_POS] + " FROM HOP"
            + minHops + " NH";
        moreHops = maxLen - minHops + 1;
        if(ms_log.isDebugEnabled())
          ms_log.debug("... Done building N-hop WITH [" + minHops + "] hops ...");
      }

      String recursiveWith = "";
      if(!unbound) {
        // Example: min 3 and max 3 give moreHops 1, so HOP3 already holds every answer and no
        // recursion is needed.
        if(moreHops <= 1) {
          if(ms_log.isDebugEnabled())
            ms_log.debug("No more hops ... using plain join query");
          recursiveWith = nHopWith + "SELECT " + COLS[SRC_POS] + ", " + COLS[DST_POS]
              + "\nFROM (" + anchorSQL + ")\n";
        } else {
          if(ms_log.isDebugEnabled())
            ms_log.debug("[" + moreHops + "] more hops needed ... using RW");
          // The inner bound allows one step past moreHops, because RW.LVL+1 is produced from rows
          // at LVL moreHops; the outer WHERE removes those extra rows.
          String innerLenLimit = " AND RW.LVL <= " + moreHops;
          String lenLimit = " WHERE LVL <= " + moreHops;
          recursiveWith = nHopWith + "SELECT " + COLS[SRC_POS] + "," + COLS[DST_POS]
              + " FROM\n(WITH RW (ROOT, " + leafNode + ", LVL) AS\n( SELECT ROOT, " + leafNode
              + ",  LVL FROM\n(SELECT " + rootNode + " ROOT, " + leafNode + ", 1 LVL\nFROM (" + anchorSQL
              + ")\n) UNION ALL\nSELECT " + distinct + "RW.ROOT, R." + leafNode + ", RW.LVL+1\nFROM ("
              + recurSQL + ") R, RW\nWHERE RW." + leafNode + " = R." + rootNode + innerLenLimit
              + " )\nCYCLE " + leafNode + " SET cycle_col TO 1 DEFAULT 0\nSELECT ROOT " + rootNode + ", "
              + leafNode + " FROM RW" + lenLimit + ")";
        }
      } else {
        if(ms_log.isDebugEnabled())
          ms_log.debug("No max length constraint ... using unbounded RW");
        recursiveWith = nHopWith + "SELECT " + COLS[SRC_POS] + "," + COLS[DST_POS]
            + " FROM\n(WITH RW (ROOT, " + leafNode + ") AS\n( SELECT ROOT, " + leafNode + " FROM\n(SELECT "
            + rootNode + " ROOT, " + leafNode + "\nFROM (" + anchorSQL + ")\n) UNION ALL\nSELECT "
            + distinct + "RW.ROOT, R." + leafNode + "\nFROM (" + recurSQL + ") R, RW\nWHERE RW." + leafNode
            + " = R." + rootNode + " )\nCYCLE " + leafNode + " SET cycle_col TO 1 DEFAULT 0\nSELECT ROOT "
            + rootNode + ", " + leafNode + " FROM RW)";
      }

      if(ms_log.isDebugEnabled())
        ms_log.debug("... Done Building RECURSIVE WITH");
      return recursiveWith;
    }

    /**
     * HOP1 holds distinct anchored one-hop pairs, and each HOPi extends HOPi-1 by one hop where
     * the previous leaf equals the next root. Example: numHops 3 defines HOP1, HOP2 and HOP3, and
     * HOP3 holds the endpoints of 3-hop walks.
     */
    private String buildNhopWithBlock(String recurSQL, String anchorSQL, String sourceID, String destID,
        long numHops) {
      if(ms_log.isDebugEnabled())
        ms_log.debug("Building Nhop Block sourceID=[" + sourceID + "] destID=[" + destID
            + "] numHops=[" + numHops + "] ...");

      String rootNode = COLS[SRC_POS];
      String leafNode = COLS[DST_POS];
      if(shouldReverseRW()) {
        rootNode = COLS[DST_POS];
        leafNode = COLS[SRC_POS];
      }

      StringBuffer nHop = new StringBuffer("WITH ");
      nHop.append("HOP1 AS\n")
          .append("(SELECT DISTINCT " + rootNode + ", " + leafNode + "\nFROM (" + anchorSQL + ")\n)\n");
      for(int i = 2; i <= numHops; i++) {
        nHop.append(", HOP" + i + " AS\n")
            .append("(SELECT DISTINCT PREV." + rootNode + ", NEXT." + leafNode + "\nFROM (" + recurSQL
                + ") NEXT, HOP" + (i - 1) + " PREV\nWHERE PREV." + leafNode + " = NEXT." + rootNode + ")\n");
      }

      if(ms_log.isDebugEnabled())
        ms_log.debug("... Done Building Nhop Block");
      return nHop.toString();
    }

    /**
     * Rebuilds an endpoint filter with every variable reference and property access pointing at
     * localVar. This is sound only because getFiltersForVar kept filters that reference a single
     * variable. Expression types not listed throw.
     */
    private QueryExpression updateForLocalVar(QueryExpression qe, QueryVariable localVar)
        throws PgqlToSqlException {
      QueryExpression.ExpressionType exprType = qe.getExpType();
      switch (exprType) {
        case INTEGER:
        case DECIMAL:
        case STRING:
        case BOOLEAN:
        case STAR:
        case BIND_VARIABLE:
        case DATE:
        case TIME:
        case TIMESTAMP:
        case TIME_WITH_TIMEZONE:
        case TIMESTAMP_WITH_TIMEZONE:
          return qe;
        case VARREF:
          return new VarRef(localVar);
        case PROP_ACCESS:
          return new PropertyAccess(localVar, ((PropertyAccess) qe).getPropertyName());
        case SUB:
        case ADD:
        case MUL:
        case DIV:
        case MOD:
        case AND:
        case OR:
        case EQUAL:
        case NOT_EQUAL:
        case GREATER:
        case GREATER_EQUAL:
        case LESS:
        case LESS_EQUAL:
          BinaryExpression be = (BinaryExpression) qe;
          QueryExpression c1 = updateForLocalVar(be.getExp1(), localVar);
          QueryExpression c2 = updateForLocalVar(be.getExp2(), localVar);
          if (exprType == ExpressionType.SUB)
            return new ArithmeticExpression.Sub(c1, c2);
          else if (exprType == ExpressionType.ADD)
            return new ArithmeticExpression.Add(c1, c2);
          else if (exprType == ExpressionType.MUL)
            return new ArithmeticExpression.Mul(c1, c2);
          else if (exprType == ExpressionType.DIV)
            return new ArithmeticExpression.Div(c1, c2);
          else if (exprType == ExpressionType.MOD)
            return new ArithmeticExpression.Mod(c1, c2);
          else if (exprType == ExpressionType.AND)
            return new LogicalExpression.And(c1, c2);
          else if (exprType == ExpressionType.OR)
            return new LogicalExpression.Or(c1, c2);
          else if (exprType == ExpressionType.EQUAL)
            return new RelationalExpression.Equal(c1, c2);
          else if (exprType == ExpressionType.NOT_EQUAL)
            return new RelationalExpression.NotEqual(c1, c2);
          else if (exprType == ExpressionType.GREATER)
            return new RelationalExpression.Greater(c1, c2);
          else if (exprType == ExpressionType.GREATER_EQUAL)
            return new RelationalExpression.GreaterEqual(c1, c2);
          else if (exprType == ExpressionType.LESS)
            return new RelationalExpression.Less(c1, c2);
          else if (exprType == ExpressionType.LESS_EQUAL)
            return new RelationalExpression.LessEqual(c1, c2);
          throw new PgqlToSqlException(UNSUPPORTED_PATH_TYPE + exprType);
        case CAST:
          QueryExpression.Function.Cast c = (Cast) qe;
          c1 = updateForLocalVar(c.getExp(), localVar);
          return new Cast(c1, c.getTargetTypeName());
        case SIMPLE_CASE:
          QueryExpression.SimpleCase sc = (QueryExpression.SimpleCase) qe;
          return updateForLocalVar(sc.getIfElseRepresentation(), localVar);
        case IF_ELSE:
          QueryExpression.IfElse ie = (QueryExpression.IfElse) qe;
          c1 = updateForLocalVar(ie.getExp1(), localVar);
          c2 = updateForLocalVar(ie.getExp2(), localVar);
          QueryExpression c3 = updateForLocalVar(ie.getExp3(), localVar);
          return new QueryExpression.IfElse(c1, c2, c3);
        case EXTRACT_EXPRESSION:
          ExtractExpression e = (ExtractExpression) qe;
          c1 = updateForLocalVar(e.getExp(), localVar);
          return new ExtractExpression(e.getField(), c1);
        case IN_EXPRESSION:
          InPredicate inp = (InPredicate) qe;
          c1 = updateForLocalVar(inp.getExp(), localVar);
          return new InPredicate(c1, inp.getInValueList());
        case IS_NULL:
          IsNull in = (IsNull) qe;
          c1 = updateForLocalVar(in.getExp(), localVar);
          return new IsNull(c1);
        case FUNCTION_CALL:
          FunctionCall fc = (FunctionCall) qe;
          List<QueryExpression> exps = fc.getArgs();
          int numExps = exps.size();
          List<QueryExpression> tExps = new ArrayList<QueryExpression>(numExps);
          for (int i = 0; i < numExps; i++) {
            tExps.add(updateForLocalVar(exps.get(i), localVar));
          }
          return new FunctionCall(fc.getPackageName(), fc.getFunctionName(), tExps);
        case NOT:
        case UMIN:
        case AGGR_COUNT:
        case AGGR_MIN:
        case AGGR_MAX:
        case AGGR_SUM:
        case AGGR_AVG:
          UnaryExpression ue = (UnaryExpression) qe;
          c1 = updateForLocalVar(ue.getExp(), localVar);
          if (exprType == ExpressionType.UMIN)
            return new ArithmeticExpression.UMin(c1);
          else if (exprType == ExpressionType.NOT)
            return new LogicalExpression.Not(c1);
          else if (exprType == ExpressionType.AGGR_COUNT)
            return new QueryExpression.Aggregation.AggrCount(
                ((QueryExpression.Aggregation.AggrCount) qe).isDistinct(), c1);
          else if (exprType == ExpressionType.AGGR_MIN)
            return new QueryExpression.Aggregation.AggrMin(
                ((QueryExpression.Aggregation.AggrMin) qe).isDistinct(), c1);
          else if (exprType == ExpressionType.AGGR_MAX)
            return new AggrMax(((AggrMax) qe).isDistinct(), c1);
          else if (exprType == ExpressionType.AGGR_SUM)
            return new QueryExpression.Aggregation.AggrSum(
                ((QueryExpression.Aggregation.AggrSum) qe).isDistinct(), c1);
          else if (exprType == ExpressionType.AGGR_AVG)
            return new QueryExpression.Aggregation.AggrAvg(
                ((QueryExpression.Aggregation.AggrAvg) qe).isDistinct(), c1);
          throw new PgqlToSqlException(UNSUPPORTED_PATH_TYPE + exprType);
        case EXISTS:
        case SCALAR_SUBQUERY:
          return qe;
        default:
          throw new PgqlToSqlException(UNSUPPORTED_PATH_TYPE + qe.getExpType());
      }
    }
  }

  /**
   * Double-checked locking on the cache class, so concurrent first calls create a single shared
   * cache.
   */
  private static void initMetadataCache() {
    if (metadataCache == null) {
      synchronized(PgViewMetadataCache.class) {
        if(metadataCache == null) {
          metadataCache = new PgViewMetadataCache();
        }
      }
    }
  }

  /**
   * Each cache operation first ensures the cache exists, since these static methods may run before
   * any translator is constructed. Clearing, disabling, enabling and capacity changes are all
   * keyed by the JDBC connection behind the PGQL connection.
   */
  static void clearGraphMetadataCache(PgqlConnection pgqlConn) {
    initMetadataCache();
    metadataCache.clear(pgqlConn.getJdbcConnection());
  }

  static void disableGraphMetadataCache(PgqlConnection pgqlConn) {
    initMetadataCache();
    metadataCache.disable(pgqlConn.getJdbcConnection());
  }

  static void enableGraphMetadataCache(PgqlConnection pgqlConn) {
    initMetadataCache();
    metadataCache.enable(pgqlConn.getJdbcConnection());
  }

  static void setGraphMetadataCacheMaxCapacity(PgqlConnection pgqlConn, int maxCapacity) {
    initMetadataCache();
    metadataCache.setMaxCapacity(pgqlConn.getJdbcConnection(), maxCapacity);
  }

  /**
   * Removes a single graph's entry, keyed by the JDBC connection, the schema and the graph name.
   */
  static void deleteGraphMetadata(Connection conn, String graphSchema, String graphName) {
    initMetadataCache();
    metadataCache.deleteGraphMetadata(conn, graphSchema, graphName);
  }

  /**
   * Reports whether the shared cache holds metadata for this connection, schema and graph.
   */
  public static boolean containsGraphMetadata(Connection conn, String graphSchema, String graphName) {
    initMetadataCache();
    boolean inCache = metadataCache.containsKey(conn, graphSchema, graphName);
    if (ms_log.isDebugEnabled())
      ms_log.debug("Graph is " + (inCache ? "" : "not ") + "in cache");
    return inCache;
  }
}
