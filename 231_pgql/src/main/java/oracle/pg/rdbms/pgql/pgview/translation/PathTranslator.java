package oracle.pg.rdbms.pgql.pgview.translation;

import static oracle.pg.rdbms.pgql.DbmsUtils.splitClobInChunks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import oracle.pg.rdbms.pgql.QueryContext;
import oracle.pg.rdbms.pgql.pgview.metadata.MetadataConnector;
import oracle.pg.rdbms.pgql.pgview.translation.QueryTranslator.SubqueryInfo;
import oracle.pg.rdbms.pgql.pgview.translation.TableTranslator.VariableTableBinding;
import oracle.pg.rdbms.pgql.pgview.translation.TranslationInfo.PathFilters.Filter;
import oracle.pg.rdbms.pgql.pgview.translation.TranslationInfo.Position;
import oracle.pg.rdbms.pgql.pgview.translation.expression.EmptyProjection;
import oracle.pg.rdbms.pgql.pgview.translation.expression.RecursiveWith;
import oracle.pg.rdbms.pgql.pgview.translation.expression.ShortestPath;
import oracle.pg.rdbms.pgql.pgview.translation.expression.TableExpression;
import oracle.pg.rdbms.pgql.pgview.translation.expression.Union;
import oracle.pg.rdbms.pgql.pgview.util.Pair;
import oracle.pgql.lang.ir.ExpAsVar;
import oracle.pgql.lang.ir.PathFindingGoal;
import oracle.pgql.lang.ir.QueryExpression;
import oracle.pgql.lang.ir.QueryExpression.Aggregation;
import oracle.pgql.lang.ir.QueryExpression.Aggregation.AbstractAggregation;
import oracle.pgql.lang.ir.QueryExpression.BindVariable;
import oracle.pgql.lang.ir.QueryExpression.ConcatExpression;
import oracle.pgql.lang.ir.QueryExpression.Constant.ConstString;
import oracle.pgql.lang.ir.QueryExpression.ExpressionType;
import oracle.pgql.lang.ir.QueryExpression.FunctionCall;
import oracle.pgql.lang.ir.QueryExpression.PropertyAccess;
import oracle.pgql.lang.ir.QueryExpression.RelationalExpression.Equal;
import oracle.pgql.lang.ir.QueryExpression.VarRef;
import oracle.pgql.lang.ir.QueryPath;
import oracle.pgql.lang.ir.QueryVariable;
import oracle.pgql.lang.ir.QueryVariable.VariableType;
import oracle.pgql.lang.ir.QueryVertex;
import oracle.pgql.lang.ir.VertexPairConnection;
import oracle.pgql.lang.ir.unnest.RowsPerMatchType;
import oracle.pgql.lang.util.AbstractQueryExpressionVisitor;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates PGQL path expressions to RDBMS SQL.
 */
public class PathTranslator {

  private static final Logger ms_log = LoggerFactory.getLogger(PathTranslator.class);

  /*
   * Notice that we start with $_, which works since the user will not be able to use variable names that start with
   * $_. Moreover, we do not translate path pattern subgraphs recursively, so there is no risk of a $_dst within a path
   * pattern to overwrite the later $_dst of the external query.
   */
  public static final String PATH_VERTEX_PREFIX = "$_";
  public static final String SRC_PATH_VERTEX = PATH_VERTEX_PREFIX + "src";
  public static final String DST_PATH_VERTEX = PATH_VERTEX_PREFIX + "dst";

  /*
   * Auxiliar class that collects aggregate information.
   */
  static class PathAggregateInfo {
    QueryPath queryPath;
    boolean isReversed;
    int expNumber;
    String dataType;

    public PathAggregateInfo(QueryPath queryPath, int expNumber, String dataType) {
      this.queryPath = queryPath;
      this.expNumber = expNumber;
      this.dataType = dataType;
      this.isReversed = false;
    }
  }

  /**
   *
   * Returns the translation of the path pattern
   *
   * @param queryPath
   *
   * @param variableTableMap
   *
   * @param metadataConnector
   *
   * @param translationInfo
   *
   * @param ctx
   *
   * @return the corresponding table expression
   */
  static TableExpression translatePath(QueryPath queryPath, 
      Map<QueryVariable, String> variableTableMap, MetadataConnector metadataConnector,
      TranslationInfo translationInfo, QueryContext ctx) {

    if (queryPath.getPathFindingGoal() == PathFindingGoal.CHEAPEST) {
      throw new UnsupportedOperationException("CHEAPEST finding goal is not supported");
    }

    if (queryPath.getPathFindingGoal() == PathFindingGoal.SHORTEST && queryPath.getWithTies()) {
      throw new UnsupportedOperationException("ALL SHORTEST finding goal is not supported");
    }

    if (queryPath.getRowsPerMatch().getRowsPerMatchType() != RowsPerMatchType.ONE_ROW_PER_MATCH) {
      throw new UnsupportedOperationException("Only ONE ROW PER MATCH is supported");
    }

    // the top select statement for the whole path
    List<ExpAsVar> subSelectElems = new ArrayList<>();

    // add selection of source and destination vertex to top select
    List<QueryVertex> vertices = queryPath.getVertices();

    // At least a source and a destination vertex are needed, because both are projected below.
    if (vertices.size() < 2) {
      throw new UnsupportedOperationException("Need at least one connection in path pattern");
    }

    // add aliases for source an destination vertex (the rest of the path variables will not be visible)
    subSelectElems.add(new ExpAsVar(new VarRef(vertices.get(0)), SRC_PATH_VERTEX, true));
    // The path's internal variables stay hidden; only the two ends and the aggregate expression
    // are visible outside.
    subSelectElems.add(new ExpAsVar(new VarRef(vertices.get(vertices.size() - 1)), DST_PATH_VERTEX, true));

    Map<Aggregation, PathAggregateInfo> pathAggregations = translationInfo.getPathAggregations();

    /*
     * traverse all path aggregations and collect the aggregation expressions in one huge expression
     * of the form
     * <EXPn>-exp-</EXPn><EXPm>-exp-</EXPm> ... <EXPk>-exp-</EXPk>
     * where the numbering corresponds to the numbering of the expressions
     */
    QueryExpression expressions = 
        pathAggregations.keySet().stream()
        // filter expressions from other queryPath than this one
          .filter(agg -> pathAggregations.get(agg).queryPath.equals(queryPath))
          // cast to aggregate
          .map(agg -> (AbstractAggregation) agg)
          // for every aggregate, wrap its expression in numbered tags
          .<QueryExpression> map(agg -> {
                // Bind variables are rejected inside path aggregations regardless of cursor
                // support.
                checkBindVariables(agg.getExp(), true);
                String expTag = "EXP" + pathAggregations.get(agg).expNumber;
                return new ConcatExpression(
                    new ConcatExpression(new ConstString("<" + expTag + ">"), agg.getExp()),
                    new ConstString("</" + expTag + ">"));
            }
          )
          // aggregate by folding with concatenation operator
          .reduce(ConcatExpression::new)
          // path might not have an aggregate, just map to empty string
          .orElse(new ConstString(""));

      /*
       * Concatenate with the previous "main" expression
       * <EXPRESSIONS>-exp-</EXPRESSIONS>
       */
      QueryExpression pathExpressions = 
          new ConcatExpression(
            new ConcatExpression(new ConstString("<EXPRESSIONS>"), expressions), 
          new ConstString("</EXPRESSIONS>"));

      /*
       * Add 
       *  (<EXPRESSIONS>-exp-</EXPRESSIONS>) exp
       * at the top level
       */
      subSelectElems.add(new ExpAsVar(pathExpressions, "exp", true));

    // One translation is produced per extension index, and the non-empty results are unioned. The
    // extender mutates queryPath for each index, so the binding and instantiations must be
    // regenerated inside the loop and not hoisted out of it.
    AnyDirectedEdgeExtender edgeExtender = new AnyDirectedEdgeExtender(queryPath, subSelectElems);
    TableExpression tab = 
        IntStream.range(0, edgeExtender.getExtendedConnectionsSize()).mapToObj(extension -> {
          edgeExtender.replaceExtendedEdges(extension);
          // generate the mapping of query variables to tables
          VariableTableBinding variableTableBinding =
              TableTranslator.generateVariableTableBinding(queryPath, metadataConnector);
          // an assignment of table names to the query variables within the path pattern
          List<Map<QueryVariable, String>> patternInstantiation =
              TableTranslator.generateAllPatternInstantiations(queryPath,
                  variableTableBinding, metadataConnector);

          /*
           * loop aggregations again: for MIN and MAX over a property, look up the column type
           * of the property and store it in the aggregate information.
           */
          pathAggregations.keySet().stream()
            // filter expressions from other queryPath than this one
            .filter(agg -> pathAggregations.get(agg).queryPath.equals(queryPath))
            // cast to aggregate
            .map(agg -> (AbstractAggregation) agg)
            .forEach(agg -> {
              /*
               * If we are calling MIN or MAX and the aggregate is a property access.
               * Just looking the FIRST match where this comes from should sufice to obtain the
               * data type of the property
               */
              if ((agg.getExpType() == ExpressionType.AGGR_MAX || agg.getExpType() == ExpressionType.AGGR_MIN)
                && agg.getExp().getExpType().equals(ExpressionType.PROP_ACCESS)) {

                PropertyAccess pa = (PropertyAccess) agg.getExp();
                String dataType = null;
                // search until find the data type
                for (int i = 0; i < patternInstantiation.size() && dataType == null; i++) {
                  String tableName = patternInstantiation.get(i).get(pa.getVariable());
                  switch (pa.getVariable().getVariableType()) {
                    case VERTEX:
                      // obtain type of the property
                      dataType = metadataConnector.getColumnTypeForVertexProperty(
                          tableName, pa.getPropertyName());
                      break;  
                    case EDGE:
                      // obtain type of the property
                      dataType = metadataConnector.getColumnTypeForEdgeProperty(
                          tableName, pa.getPropertyName());
                      break;
                    default:
                      // only vertices and edges have properties
                      break;
                  }
                }
                // if the property type was not found, fall back to a string type
                if (dataType == null) {
                  // This fallback keeps MIN and MAX valid by comparing the values as strings when
                  // no column type can be found.
                  dataType = "varchar2(4000)";
                }

                // copy the type to our information
                pathAggregations.get(agg).dataType = dataType;
              }
          });

          return generateTranslation(patternInstantiation, queryPath, subSelectElems, 
              metadataConnector, Collections.emptyMap(), ctx, translationInfo.subqueryInfo);
        })
        // filter the empty tables
        .filter(tableExpression -> !tableExpression.getClass().equals(EmptyProjection.class))
        // fold up the tables in a single big union table expression
        .reduce(Union::new)
        // construct an empty projection if the path has no valid instances
        .orElse(new EmptyProjection(subSelectElems));
    // The edges are restored only after every extension has been translated, and before the source
    // and destination translations, which read queryPath.
    edgeExtender.compressExtendedEdges();

    
    String patternTranslation = tab.prettyPrint();

    // get the in line filters
    TranslationInfo.PathFilters filters = translationInfo.getPathFilters(queryPath);

    // translate the source vertex with its in-line filters
    String srcTranslation = generateTranslation(variableTableMap, queryPath.getSrc(), SRC_PATH_VERTEX,
        filters.srcFilter, metadataConnector, Collections.emptyMap(), ctx, translationInfo.subqueryInfo).prettyPrint();

    // Only the ALL goal reaches RecursiveWith, without chunking or a destination translation;
    // every other goal that gets this far is shortest and goes through ShortestPath.
    if (queryPath.getPathFindingGoal() == PathFindingGoal.ALL) {
      // compute all matches of the path pattern that match the in-line path filters
      return new RecursiveWith(queryPath, srcTranslation, "", patternTranslation, queryPath.getKValue(),
          queryPath.getMinHops(), queryPath.getMaxHops());
    }

    /*
     * For shortest path queries, the translations are split in chunks.
     */

    patternTranslation = splitClobInChunks(patternTranslation);

    // The cursor form embeds the source query directly, which is also what lets bind variables be
    // pushed into the source filter.
    if (ctx.isShortestPathCursorSupported()) {
      // pass the source translation as a cursor when supported
      srcTranslation = "cursor(" + srcTranslation + ")";
    } else {
      srcTranslation = splitClobInChunks(srcTranslation);
    }

    String dstTranslation = splitClobInChunks(
        generateTranslation(variableTableMap, queryPath.getDst(), DST_PATH_VERTEX, filters.dstFilter,
            metadataConnector, Collections.emptyMap(), ctx, translationInfo.subqueryInfo).prettyPrint());

    // construct the top level path query
    return new ShortestPath(queryPath, srcTranslation, dstTranslation, patternTranslation, queryPath.getKValue(),
        queryPath.getMinHops(), queryPath.getMaxHops());
  }

  /**
   *
   * Returns SubqueryInfo for inline filters translation. The returned subquery info is used while generating 
   * translation for inline filters.
   *
   * @param subqueryInfo
   *
   * @return a new subquery info that keeps forParentWhere and insideAggregate of the given one
   */
  private static SubqueryInfo getSubQueryInfo(SubqueryInfo subqueryInfo) {
    // Each inline filter translation gets fresh collections so that it does not share state with
    // the outer subquery; only the forParentWhere and insideAggregate flags are carried over.
    return new SubqueryInfo(new HashMap<>(), null, new HashSet<>(), subqueryInfo.forParentWhere,
        new HashMap<>(), subqueryInfo.insideAggregate);
  }

  /**
   *
   * The main routine that generates the algebraic translation for a given the instantiation of the query that has
   * table names to the parser variables.
   *
   */
  static TableExpression generateTranslation(List<Map<QueryVariable, String>> patternInstantiations,
      QueryPath queryPath, List<ExpAsVar> subSelectElems, MetadataConnector metadataConnector,
      Map<Aggregation, PathAggregateInfo> pathAggregations, QueryContext ctx, SubqueryInfo subqueryInfo) {

    return QueryTranslator.generateTranslation(patternInstantiations,
        new HashSet<>(queryPath.getVertices()), new HashSet<>(queryPath.getConnections()),
        queryPath.getConstraints(), subSelectElems, metadataConnector, pathAggregations, ctx,
        getSubQueryInfo(subqueryInfo));
  }

  /**
   * Translates a single path end vertex together with its pushed filter, projecting only that
   * vertex under the given alias.
   */
  static TableExpression generateTranslation(Map<QueryVariable, String> patternInstantiation,
      QueryVertex queryVertex, String variableName, Filter filter,
      MetadataConnector metadataConnector, Map<Aggregation, PathAggregateInfo> pathAggregations,
      QueryContext ctx, SubqueryInfo subqueryInfo) {
    List<ExpAsVar> subSelectElems =
        Collections.singletonList(new ExpAsVar(new VarRef(queryVertex), variableName, true));
    return QueryTranslator.generateTranslation(Collections.singletonList(patternInstantiation), 
        filter.vertices, filter.connections, filter.constraints, subSelectElems, 
        metadataConnector, pathAggregations, ctx, getSubQueryInfo(subqueryInfo));
  }

  /**
   *
   * Pushes filters from source and destination vertices through the path. 
   * Filters that are possible to be pushed are those in the form var.property = constant or id(var) = constant.
   * 
   */
  static void pushFilters(QueryPath queryPath, TranslationInfo.PathFilters pathFilters, 
      Map<QueryVariable, List<Pair<VertexPairConnection, Position>>> vertexConnections,
      Map<QueryVariable, List<QueryExpression>> vertexConstraints,
      Map<QueryExpression.Aggregation, PathAggregateInfo> pathAggregations,
      QueryContext ctx) {

    // collect the pushable filters around source and destination
    pushFilters(queryPath.getSrc(), queryPath, vertexConnections, vertexConstraints,
        pathFilters.srcFilter, ctx);

    pushFilters(queryPath.getDst(), queryPath, vertexConnections, vertexConstraints,
        pathFilters.dstFilter, ctx);

    // The path is reversed only when the destination side carries the heavier pushable filter, so
    // that the more selective end becomes the source the search starts from. The filters and the
    // aggregation flags are flipped together with it so all three stay consistent.
    if (ctx.reversePath && pathFilters.dstFilter.filterWeight() > pathFilters.srcFilter.filterWeight()) {
      // reverse path
      reversePath(queryPath);
      pathFilters.reverseFilter();
      // reverse flag in aggregation info
      pathAggregations.values().forEach(info -> info.isReversed = true);
    }

    if (!ctx.pushSrcHops) {
      // remove additional constraints from the filter
      pathFilters.srcFilter.removeConnections(vertexConstraints);
    }

    if (!ctx.pushDstHops) {
      // remove additional constraints from the filter
      pathFilters.dstFilter.removeConnections(vertexConstraints);
    }

    // no error is thrown if the query does not use WITH clause (best effort)
    if (useWithClause(queryPath)) {
      // Without cursor support the source translation is embedded as text, so bind variables in it
      // cannot be bound and are rejected here.
      if (!ctx.isShortestPathCursorSupported()) {
        // bind variables in the srcFilter are rejected when the shortest path cursor is not supported
        checkBindVariables(pathFilters.srcFilter.constraints, true);
      }
      // remove the constraints if dstFilter has bind variable
      if (checkBindVariables(pathFilters.dstFilter.constraints, false)) {
        pathFilters.dstFilter.removeConstraints();
      }

      checkBindVariables(queryPath.getConstraints(), true);
    }

    if (ms_log.isDebugEnabled()) {
      ms_log.debug("Query path:" + queryPath);
      ms_log.debug("SRC Vertices:" + pathFilters.srcFilter.vertices);
      ms_log.debug("SRC Constraints:" + pathFilters.srcFilter.constraints);
      ms_log.debug("SRC Connections:" + pathFilters.srcFilter.connections.stream().map(
          x -> x.getSrc().toString() + x + x.getDst()).collect(Collectors.joining("\n")));
      ms_log.debug("DST Vertices:" + pathFilters.dstFilter.vertices);
      ms_log.debug("DST Constraints:" + pathFilters.dstFilter.constraints);
      ms_log.debug("DST Connections:" + pathFilters.dstFilter.connections.stream().map(
          x -> x.getSrc().toString() + x + x.getDst()).collect(Collectors.joining("\n")));
    }
  }

  /**
   * Breadth-first walk outward from one path end vertex, gathering its neighbouring hops and their
   * constraints. Each queued Filter carries the vertices, connections and constraints accumulated
   * along the route to its vertex, so whatever gets pushed always includes the hops needed to
   * reach a constant predicate.
   */
  private static void pushFilters(QueryVertex vertex, VertexPairConnection edge,
      Map<QueryVariable, List<Pair<VertexPairConnection, Position>>> vertexConnections,
      Map<QueryVariable, List<QueryExpression>> vertexConstraints,
      Filter finalFilter, QueryContext ctx) {
    // save in every iteration the src vertex, the edge and the set of visited vertices and edges
    Queue<Filter> queue = new ArrayDeque<>();
    Filter filter = new Filter(vertex, edge);
    // This assumes vertexConstraints has an entry, possibly empty, for every vertex; a missing key
    // yields null and addAll would throw.
    filter.constraints.addAll(vertexConstraints.get(vertex));
    queue.add(filter);

    Set<QueryVertex> visitedVertices = new HashSet<>();

    while (!queue.isEmpty()) {
      Filter currentFilter = queue.poll();
      // A vertex is expanded only once, which stops the walk on cycles in the pattern; when two
      // routes reach the same vertex, only the first one dequeued is considered.
      if (!visitedVertices.contains(currentFilter.vertex)) {
        visitedVertices.add(currentFilter.vertex);

        // As soon as the accumulated constraints hold one equality against a constant, the whole
        // chain is moved into the final filter and the current filter is emptied, so later
        // extensions from here start fresh instead of carrying the pushed constraints a second
        // time.
        if (isPushableFilter(currentFilter.constraints, ctx)) {
          // move current hops to the final filter
          finalFilter.pushFilter(currentFilter);
          // empty current filter
          currentFilter.emptyFilter();
        }

        // extend using new connections
        List<Pair<VertexPairConnection, Position>> newConnections = vertexConnections.get(currentFilter.vertex);
        // A vertex with a single connection has only the edge it was reached by, so there is
        // nothing new to extend.
        if (newConnections.size() > 1) {
          for (Pair<VertexPairConnection, Position> connectionPair : newConnections) {
            VertexPairConnection newConnection = connectionPair.first;
            // The edge just arrived through is skipped to avoid walking straight back, and PATH
            // connections are never followed, so filters never cross into another path pattern.
            if (!newConnection.equals(currentFilter.connection.first) &&
                newConnection.getVariableType() != VariableType.PATH) {
              // add new edge to the queue
              QueryVertex newVertex = (connectionPair.second == Position.SRC ? newConnection.getDst()
                  : newConnection.getSrc());
              Filter newFilter = new Filter(newVertex, newConnection);
              newFilter.vertices.addAll(currentFilter.vertices);
              newFilter.constraints.addAll(currentFilter.constraints);
              newFilter.constraints.addAll(vertexConstraints.get(newVertex));
              newFilter.connections.addAll(currentFilter.connections);
              newFilter.connections.add(newConnection);
              queue.add(newFilter);
            }
          }
        }
      }
    }
  }

  private static boolean isPushableFilter(Set<QueryExpression> constraints, QueryContext ctx) {
    return constraints.stream().anyMatch(filter -> isConstantFilter(filter, ctx));
  }

  private static boolean isConstantFilter(QueryExpression exp, QueryContext ctx) {
    // Return true if the given expression is an equality comparison predicate that is between `a property or id` and a `constant-value expression`
    if (exp.getExpType() == ExpressionType.EQUAL) {
      Equal equal = (Equal) exp;
      QueryExpression exp1 = equal.getExp1();
      QueryExpression exp2 = equal.getExp2();

      // The constant may sit on either side of the equality, so both a constant equal to a
      // property and a property equal to a constant count.
      return (isConstant(exp1.getExpType(), ctx) && isIdOrProperty(exp2))
          || (isConstant(exp2.getExpType(), ctx) && isIdOrProperty(exp1));
    }
    return false;
  }

  private static boolean isIdOrProperty(QueryExpression exp) {
    ExpressionType type = exp.getExpType();
    return type == ExpressionType.PROP_ACCESS ||
        (type == ExpressionType.FUNCTION_CALL
        && ((FunctionCall) exp).getFunctionName().equalsIgnoreCase("id"));
  }

  private static boolean isConstant(ExpressionType exp, QueryContext ctx) {

    switch (exp) {
      case INTEGER:
      case DECIMAL:
      case STRING:
      case BOOLEAN:
      case DATE:
      case TIME:
      case TIMESTAMP:
      case TIME_WITH_TIMEZONE:
      case TIMESTAMP_WITH_TIMEZONE:
        return true;
      case BIND_VARIABLE:
        // bind variables can be pushed when the shortest path cursor is supported
        return ctx.isShortestPathCursorSupported();
      default:
        return false;
    }
  }

  /**
   * This relies on user variables never starting with the $_ prefix.
   */
  static boolean isPathVertex(ExpAsVar expAsVar) {
    return expAsVar.getName().startsWith(PATH_VERTEX_PREFIX);
  }

  /**
   *
   * Returns true iff the queryPath query can be evaluated using WITH clause
   *
   * @param path
   *
   * @return true iff the queryPath query can be evaluated using WITH clause
   */
  static boolean useWithClause(QueryPath path) {
    return path.getPathFindingGoal() != PathFindingGoal.ALL;
  }

  /**
   *
   * Check if the given query expressions has bind variables or not.
   * Throws an error if a bind variable is found and throwError is true. Otherwise, returns whether one was found.
   *
   * @param queryExpressions
   *
   * @param throwError
   *
   */
  static boolean checkBindVariables(Set<QueryExpression> queryExpressions, boolean throwError) {
    // anyMatch stops at the first expression containing a bind variable, and an empty set returns
    // false.
    return queryExpressions.stream().anyMatch(q -> checkBindVariables(q, throwError));
  }

  static boolean checkBindVariables(QueryExpression queryExpression, boolean throwError) {
    MutableBoolean hasBindVariable = new MutableBoolean(false);
    queryExpression.accept(new AbstractQueryExpressionVisitor() {
      // The visitor may see several bind variables; with throwError false the flag simply ends up
      // true, and with throwError true the first one found aborts the whole translation.
      public void visit(BindVariable bv) {
        if (throwError) {
          throw new UnsupportedOperationException("Use of bind variables for path queries is not supported");
        } else {
          hasBindVariable.setTrue();
          return;
        }
      }
    });
    return hasBindVariable.booleanValue();
  }

  /**
   *
   * Reverses the order of connections and vertices in the given path pattern and swaps head and tail
   *
   * @param queryPath
   *
   */
  private static void reversePath(QueryPath queryPath) {
    // reverse edges
    Collections.reverse(queryPath.getConnections());
    // The vertices are reversed together with the connections so that connection i still joins
    // vertex i to vertex i+1.
    Collections.reverse(queryPath.getVertices());

    // swap first and last vertex
    QueryVertex aux = queryPath.getDst();
    queryPath.setDst(queryPath.getSrc());
    queryPath.setSrc(aux);
  }
}
// end class PathTranslator
