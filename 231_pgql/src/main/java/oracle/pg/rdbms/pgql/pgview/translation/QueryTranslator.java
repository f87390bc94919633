package oracle.pg.rdbms.pgql.pgview.translation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import oracle.pg.rdbms.pgql.PgqlUtils;
import oracle.pg.rdbms.pgql.QueryContext;
import oracle.pg.rdbms.pgql.pgview.metadata.MetadataConnector;
import oracle.pg.rdbms.pgql.pgview.translation.expression.EmptyProjection;
import oracle.pg.rdbms.pgql.pgview.translation.expression.Projection;
import oracle.pg.rdbms.pgql.pgview.translation.expression.TableExpression;
import oracle.pg.rdbms.pgql.pgview.translation.expression.TableReference;
import oracle.pg.rdbms.pgql.pgview.translation.expression.Union;
import oracle.pg.rdbms.pgql.pgview.util.Pair;
import oracle.pgql.lang.ir.ExpAsVar;
import oracle.pgql.lang.ir.GraphPattern;
import oracle.pgql.lang.ir.GraphQuery;
import oracle.pgql.lang.ir.OrderByElem;
import oracle.pgql.lang.ir.QueryEdge;
import oracle.pgql.lang.ir.QueryExpression;
import oracle.pgql.lang.ir.QueryPath;
import oracle.pgql.lang.ir.QueryType;
import oracle.pgql.lang.ir.QueryVariable;
import oracle.pgql.lang.ir.QueryVertex;
import oracle.pgql.lang.ir.SelectQuery;
import oracle.pgql.lang.ir.VertexPairConnection;
import oracle.pgql.lang.ir.modify.ModifyQuery;
import oracle.pgql.lang.util.AbstractQueryExpressionVisitor;

public class QueryTranslator {

  /**
   * Both WITH clause texts are read from classpath resources once, during class initialization;
   * wrapForModificators picks the first when the context supports the shortest path cursor and the
   * 12c text otherwise.
   */
  private static final String WITH_CLAUSE = getWithClause(false);
  private static final String WITH_CLAUSE_12C = getWithClause(true);

  /**
   * Sentinel returned by getCompatibleKeyColumns when a vertex's tables disagree on key shape; a
   * real count is a list size and so is never negative.
   */
  private static final int INCOMPATIBLE_COLS = -1;

  /**
   * Entry point for a top-level query: the SubqueryInfo has no parent variables, a null parent
   * group-by map, no parent connections, forParentWhere false, no parent table binding and is not
   * inside an aggregate.
   */
  public static TableExpression translateQuery(GraphQuery graphQuery, MetadataConnector metadataConnector, QueryContext ctx) {
    return translateQuery(graphQuery, metadataConnector, ctx, new SubqueryInfo(new HashMap<>(), null, new HashSet<>(), false, null, false));
  }

  /**
   * Class that holds information required to translate a subquery query.
   *
   */
  public static class SubqueryInfo {
    /** Vertices and edges from the parent pattern */
    public Map<String, Pair<Boolean, QueryVariable>> parentVariables;

    /** Vertices and edges from the current pattern */
    public Map<String, Pair<Boolean, QueryVariable>> variables;

    /** Variables with an alias (x AS some_alias) */
    public Map<String, Pair<Boolean, QueryVariable>> selectAliases;

    /** Group by variables */
    public Map<String, Pair<Boolean, QueryVariable>> parentGbVariables;
    /**
     * Stays null until translateQuery meets a non-empty GROUP BY. Each grouped vertex or edge is
     * stored under both its variable name and its group-by alias, so isGbVariable matches either
     * spelling.
     */
    public Map<String, Pair<Boolean, QueryVariable>> gbVariables;

    /** Connections from the parent pattern which are shared with the current pattern */
    public Set<VertexPairConnection> parentConnections;
    /**
     * Receives every connection of the current pattern at the start of translateQuery, before any
     * clause is scanned.
     */
    public Set<VertexPairConnection> connections;

    /**
     * When true, the join builders compare parent vertices through their own key columns instead
     * of through columns projected by the parent, and escapePropertyAccess leaves parent
     * references untranslated rather than quoting them as projected column names.
     */
    public boolean forParentWhere;

    /**
     * The parent level's variable-to-table binding, or null at the top level. translateQuery drops
     * child instantiations that bind a shared variable to a different table and copies the missing
     * parent entries into those it keeps.
     */
    public Map<QueryVariable, String> parentConf;

    /**
     * Starts empty here; generateTranslation swaps in a fresh set for each instantiation and
     * restores the original set once all instantiations are done, and getWhereString hands the
     * current set to the expression translator.
     */
    public Set<QueryExpression> extraConstraints;

    public boolean insideAggregate;

    /**
     * Only the parent-side state is supplied by the caller; the current-level maps and sets start
     * empty and gbVariables starts null, which isGbVariable reads as nothing grouped.
     */
    public SubqueryInfo(Map<String, Pair<Boolean, QueryVariable>> parentVariables,
        Map<String, Pair<Boolean, QueryVariable>> parentGbVariables,
        Set<VertexPairConnection> parentConnections, boolean forParentWhere,
        Map<QueryVariable, String> parentConf, boolean insideAggregate) {
      this.parentVariables = parentVariables;
      this.parentGbVariables = parentGbVariables;
      this.parentConnections = parentConnections;
      this.forParentWhere = forParentWhere;
      this.parentConf = parentConf;
      this.extraConstraints = new HashSet<>();
      this.insideAggregate = insideAggregate;

      variables = new HashMap<>();
      selectAliases = new HashMap<>();
      gbVariables = null;
      connections = new HashSet<>();
    }

    /**
     * A null map means no GROUP BY was registered for this level, so every name is reported as
     * ungrouped instead of failing on the lookup.
     */
    public boolean isGbVariable(String variable) {
      if (gbVariables == null) {
        return false;
      }

      return gbVariables.containsKey(variable);
    }
  }

  /**
   * The variable maps must be filled before any clause is scanned, because getSubSelectElements
   * only collects references whose names are already present in the map it is given. The same
   * method serves nested subqueries, which pass a SubqueryInfo describing their parent.
   */
  static TableExpression translateQuery(GraphQuery graphQuery, MetadataConnector metadataConnector, QueryContext ctx, SubqueryInfo subqueryInfo) {
    List<ExpAsVar> selectElements;
    boolean isDistinct;

    // Only SELECT and MODIFY queries are accepted; for a MODIFY the select list is produced by
    // ModifyTranslator and the result is never DISTINCT, and any other query type throws.
    if (graphQuery.getQueryType() == QueryType.SELECT) {
      SelectQuery selectQuery = (SelectQuery) graphQuery;
      selectElements = selectQuery.getProjection().getElements();
      isDistinct = selectQuery.getProjection().isDistinct();
    } else if (graphQuery.getQueryType() == QueryType.MODIFY) {
      selectElements = ModifyTranslator.generateSelectElements((ModifyQuery) graphQuery, metadataConnector);
      isDistinct = false;
    } else {
      throw new UnsupportedOperationException("Query type not supported:" + graphQuery.getQueryType());
    }

    GraphPattern graphPattern = graphQuery.getGraphPattern();

    //maps each vertex, edge variable to its parent PATH variable
    Map<QueryVariable, QueryPath> pathVariables = new HashMap<>();
    // Maps every vertex and edge inside a PATH connection to that path. For example, a path p over
    // vertices a and b with inner edge e yields a→p, b→p and e→p; when an element occurs in two
    // paths, the later put replaces the earlier one, so the last path wins. isPathAggregation
    // reads this map.
    graphPattern.getConnections().stream()
      .filter(conn -> conn.getVariableType() == QueryVariable.VariableType.PATH)
      .forEach(conn -> {
        QueryPath path = (QueryPath) conn;
        path.getVertices().forEach(vertex -> {
          QueryPath path2 = pathVariables.put(vertex, path);
        });
        path.getConnections().forEach(connection -> {
          QueryPath path2 = pathVariables.put(connection, path);
        });
      });

    //It maps an aggregation operation to an index that identifies a group of path elements that must be aggregated together.
    Map<QueryExpression.Aggregation, PathTranslator.PathAggregateInfo> pathAggregations = new HashMap<>();

    //add all select elements that are accessed by the subquery but cannot be accessed directly and need
    //to be projected in the main query. By doing this we "materialize" the common vertices/edges so that they will be
    //joined with the main translation
    List<ExpAsVar> subSelectElems = new ArrayList<>();
    Set<String> subSelectVars = new HashSet<>();

    // Connections are registered first so the shared SubqueryInfo already describes this level's
    // edges and paths when the subquery scan below looks at it.
    subqueryInfo.connections.addAll(graphPattern.getConnections());

    // Connections and vertices are registered by name with flag true; because vertices are put
    // second, a vertex sharing a name with a connection replaces that connection's entry.
    graphPattern.getConnections().forEach(e -> {
      Pair pair = subqueryInfo.variables.put(e.getName(), new Pair<>(true, e));
    });
    graphPattern.getVertices().forEach(v -> {
      Pair pair = subqueryInfo.variables.put(v.getName(), new Pair<>(true, v));
    });

    //TODO: track GB and SELECT expressions matches
    List<ExpAsVar> groupByElements = new ArrayList<>();
    // With no GROUP BY clause groupByElements stays an empty mutable list; this matters because
    // the shared-vertex handling below may append composite key elements to it.
    if (graphQuery.getGroupBy() != null) {
      groupByElements = graphQuery.getGroupBy().getElements();
      if (groupByElements.size() > 0) {
        subqueryInfo.gbVariables = new HashMap<>();
      }

      // Only group-by elements that are plain vertex or edge references are registered. For GROUP
      // BY n AS x, the alias x is added to variables, and both n and x are added to gbVariables
      // pointing at the same ExpAsVar.
      for (ExpAsVar groupByElem : groupByElements) {
        if (groupByElem.getExp().getExpType() == QueryExpression.ExpressionType.VARREF) {
          QueryVariable var = ((QueryExpression.VarRef) groupByElem.getExp()).getVariable();
          QueryVariable.VariableType type = var.getVariableType();
          if (type == QueryVariable.VariableType.VERTEX || type == QueryVariable.VariableType.EDGE) {
            subqueryInfo.variables.put(groupByElem.getName(), new Pair<>(true, groupByElem));

            subqueryInfo.gbVariables.put(var.getName(), new Pair<>(true, groupByElem));
            subqueryInfo.gbVariables.put(groupByElem.getName(), new Pair<>(true, groupByElem));
          }
        }
      }
    }

    Set<QueryVertex> commonVertices = new HashSet<>();
    Set<QueryVertex> commonJoinVertices = new HashSet<>();

    // Select expressions are resolved against the pattern variables only, since aliases are still
    // being gathered; a vertex or edge selected under an alias is recorded so that the later
    // clauses can refer to it by that alias.
    for (ExpAsVar selectElement : selectElements) {
      addSubSelectElements(selectElement.getExp(), subSelectElems, subSelectVars, pathAggregations, pathVariables, true, subqueryInfo.variables, commonJoinVertices, commonVertices);

      if (selectElement.getExp().getExpType() == QueryExpression.ExpressionType.VARREF) {
        QueryVariable var = ((QueryExpression.VarRef) selectElement.getExp()).getVariable();
        QueryVariable.VariableType type = var.getVariableType();

        if (type == QueryVariable.VariableType.VERTEX || type == QueryVariable.VariableType.EDGE) {
          subqueryInfo.selectAliases.put(selectElement.getName(), new Pair<>(true, selectElement));
        }
      }
    }

    // A copy is used so that select aliases become visible to group by, order by, having and where
    // without being added to subqueryInfo.variables itself.
    Map<String, Pair<Boolean, QueryVariable>> varsAndAliases = new HashMap<>(subqueryInfo.variables);
    varsAndAliases.putAll(subqueryInfo.selectAliases);

    for (ExpAsVar groupByElem : groupByElements) {
      addSubSelectElements(groupByElem.getExp(), subSelectElems, subSelectVars, pathAggregations, pathVariables, true, varsAndAliases, commonJoinVertices, commonVertices);
    }

    List<OrderByElem> orderByElems = graphQuery.getOrderBy().getElements();

    for (OrderByElem orderByElem : orderByElems) {
      addSubSelectElements(orderByElem.getExp(), subSelectElems, subSelectVars, pathAggregations, pathVariables, true, varsAndAliases, commonJoinVertices, commonVertices);
    }

    QueryExpression havingExp = graphQuery.getHaving();
    if (havingExp != null) {
      addSubSelectElements(havingExp, subSelectElems, subSelectVars, pathAggregations, pathVariables, true, varsAndAliases, commonJoinVertices, commonVertices);
    }

    // WHERE constraints are scanned with addProjection false: nothing is added to the inner select
    // list, but the scan still records path aggregations and the vertices shared with EXISTS or
    // scalar subqueries.
    for (QueryExpression whereConstraint : graphPattern.getConstraints()) {
      addSubSelectElements(whereConstraint, subSelectElems, subSelectVars, pathAggregations, pathVariables, false, varsAndAliases, commonJoinVertices, commonVertices);
    }

    /**
     * If the key columns of a common vertex are compatible across all its vertex tables, then it is projected through
     * a function call _ora_comp_key_f_(x), which is translated to the original key columns.
     * If the vertex is also grouped, its function call is added to the group by clause.
     * Otherwise the common vertex is projected as a single column.
     */
    for (QueryVertex commonVertex : commonJoinVertices) {
      // Example: if n can be bound to two tables whose key types are [NUMBER] and [INTEGER], both
      // fall in the NUMBER family and the count is 1. The group-by element is then named
      // _ora_comp_key_n_1, and splitCompositeKey later parses that trailing 1 back out.
      int numKeyColumns = getCompatibleKeyColumns(commonVertex, graphPattern, metadataConnector);

      if (numKeyColumns != INCOMPATIBLE_COLS) {
        addSubSelectExpression(new QueryExpression.FunctionCall("_ora_comp_key_f_", Collections.singletonList(new QueryExpression.VarRef(commonVertex))), subSelectVars, subSelectElems);

        //If the variable is also on the group by, then we also need to add it to the group by
        if (subqueryInfo.isGbVariable(commonVertex.getName())) {
          groupByElements.add(new ExpAsVar(new QueryExpression.FunctionCall("_ora_comp_key_f_", Collections.singletonList(new QueryExpression.VarRef(commonVertex))), "_ora_comp_key_" + commonVertex.getName() + "_" + numKeyColumns, true));
        }
      } else {
        addSubSelectExpression(new QueryExpression.VarRef(commonVertex), subSelectVars, subSelectElems);
        // In the incompatible case the vertex is projected whole, and its entries in variables
        // and, if grouped, gbVariables are rewritten with flag false.
        subqueryInfo.variables.put(commonVertex.getName(), new Pair<>(false, commonVertex));

        if (subqueryInfo.isGbVariable(commonVertex.getName())) {
          subqueryInfo.gbVariables.put(commonVertex.getName(), new Pair<>(false, commonVertex));
        }
      }
    }

    //If the subquery is grouping by from the main query, then all attributes used in the
    //subquery must be grouped in the main query: ex: MATCH (n), g = ( MAX(n.age) ) group by n => group by n.age
    if (commonVertices.size() > 0 && subqueryInfo.gbVariables != null && subqueryInfo.gbVariables.size() > 0) {
      Set<ExpAsVar> extraGroupByElements = new HashSet<>();

      for (QueryVertex commonVertex : commonVertices) {
        String vertexName = commonVertex.getName();
        if (subqueryInfo.isGbVariable(vertexName)) {
          QueryVariable gbVariable = subqueryInfo.gbVariables.get(vertexName).second;

          /**
           * If the group by object is an alias such as: x AS location, then resulting properties should reference the property of x: x.location AS location
           */
          final String alias = gbVariable.getVariableType() == QueryVariable.VariableType.EXP_AS_VAR &&
              ((ExpAsVar) gbVariable).getExp().getExpType() == QueryExpression.ExpressionType.VARREF ?
              ((QueryExpression.VarRef)((ExpAsVar) gbVariable).getExp()).getVariable().getName() : vertexName;

          // Each matching reference in the inner select list becomes a group-by element named by
          // its own text; the set drops duplicates only where ExpAsVar equality says two elements
          // are equal.
          for (ExpAsVar select : subSelectElems) {
            select.accept(new AbstractQueryExpressionVisitor() {
              private boolean isSameVariable(String varName) {
                return varName.equals(vertexName) || varName.equals(alias);
              }

              private void addGroupByElement(QueryExpression exp) {
                extraGroupByElements.add(new ExpAsVar(exp, exp.toString(), true));
              }

              //v
              public void visit(QueryExpression.VarRef varRef) {
                if (isSameVariable(varRef.getVariable().getName())) {
                  addGroupByElement(varRef);
                }
              }

              // v.prop
              public void visit(QueryExpression.PropertyAccess propAccess) {
                if (isSameVariable(propAccess.getVariable().getName())) {
                  //TODO: fix group by when using proper property function and variable aliases - ie: x AS location
                  extraGroupByElements.add(new ExpAsVar(propAccess, propAccess.toString(), true));
                }
              }

              // id(v) and label(v)
              // all arguments must refer to the same variable
              public void visit(QueryExpression.FunctionCall functionCall) {
                // id and label calls count when their first argument is a reference to the grouped
                // vertex, has_label counts when its first argument is, and calls to any other
                // function are searched argument by argument.
                if ((functionCall.getFunctionName().equalsIgnoreCase("id") || functionCall.getFunctionName().equalsIgnoreCase("label")) &&
                    functionCall.getArgs().get(0).getExpType() == QueryExpression.ExpressionType.VARREF) {
                  QueryVariable var = ExpressionTranslator.getQueryVariable((QueryExpression.VarRef)functionCall.getArgs().get(0));
                  if (isSameVariable(var.getName())) {
                    extraGroupByElements.add(new ExpAsVar(functionCall, functionCall.toString(), true));
                  }
                } else if (functionCall.getFunctionName().equalsIgnoreCase("has_label")) {
                  QueryVariable var = ExpressionTranslator.getQueryVariable((QueryExpression.VarRef)((List)functionCall.getArgs()).get(0));
                  if (isSameVariable(var.getName())) {
                    extraGroupByElements.add(new ExpAsVar(functionCall, functionCall.toString(), true));
                  }
                } else {
                  functionCall.getArgs().forEach(arg -> arg.accept(this));
                }
              }
            });
          }
        }
      }

      // The extra elements are appended after the user's own group-by elements.
      groupByElements.addAll(extraGroupByElements);
    }

    // The extender yields one or more variants of the pattern. Each index is applied by
    // replaceExtendedEdges before the table binding and instantiations are generated, which is why
    // both are rebuilt inside the lambda; compressExtendedEdges runs only after reduce has
    // consumed the whole stream.
    AnyDirectedEdgeExtender edgeExtender = new AnyDirectedEdgeExtender(graphPattern, subSelectElems);

    TableExpression tab = IntStream.range(0, edgeExtender.getExtendedConnectionsSize()).mapToObj(extension -> {
      edgeExtender.replaceExtendedEdges(extension);

      TableTranslator.VariableTableBinding variableTableBinding =
          TableTranslator.generateVariableTableBinding(graphPattern, metadataConnector);

      List<Map<QueryVariable, String>> patternInstantiation =
          TableTranslator.generateAllPatternInstantiations(graphPattern, variableTableBinding, metadataConnector);

      //drop instantiations that conflict with the parent binding and copy the parent binding into the rest
      if (subqueryInfo.parentConf != null) {
        int size = patternInstantiation.size();
        // Walking from the end lets remove(idx) run without shifting entries that are still to be
        // checked. Example: with parent binding {n→T1}, an instantiation {n→T2, m→T3} is dropped,
        // while {m→T3} becomes {m→T3, n→T1}. The removed flag keeps a map from being removed twice
        // when several shared variables conflict.
        for (int idx = size - 1; idx >= 0; idx--) {
          Map<QueryVariable, String> conf = patternInstantiation.get(idx);
          boolean removed = false;

          for (QueryVariable v : subqueryInfo.parentConf.keySet()) {
            if (conf.containsKey(v)) {
              if (!removed && !conf.get(v).equals(subqueryInfo.parentConf.get(v))) {
                patternInstantiation.remove(idx);
                removed = true;
              }
            } else {
              conf.put(v, subqueryInfo.parentConf.get(v));
            }
          }
        }
      }

      return generateTranslation(patternInstantiation,
          graphPattern, subSelectElems,
          metadataConnector, pathAggregations, ctx, subqueryInfo);
    }).filter(tableExpression -> {
      return !tableExpression.getClass().equals(EmptyProjection.class);
    }).reduce(Union::new)
        .orElse(new EmptyProjection(subSelectElems));

    edgeExtender.compressExtendedEdges();

    // needsWithClause scans the whole query, nested patterns included, so a path that needs the
    // WITH clause anywhere puts it on this level's outer projection.
    return wrapForModificators(tab,
        needsWithClause(graphQuery),
        selectElements,
        isDistinct,
        groupByElements,
        orderByElems,
        havingExp,
        graphQuery.getOffset(),
        graphQuery.getLimit(),
        pathAggregations,
        metadataConnector,
        ctx,
        subqueryInfo);
  }

  /**
   * true if any path in the query's GraphPattern or subgraph patterns requires the with clause.
   */
  private static boolean needsWithClause(GraphQuery graphQuery) {
    // A one-element array is used because the anonymous visitor can only capture effectively final
    // locals, yet it must set the flag.
    boolean[] needsWithClause = { false };

    graphQuery.accept(new AbstractQueryExpressionVisitor() {
      @Override
      public void visit(QueryPath path) {
        if (PathTranslator.useWithClause(path)) {
          needsWithClause[0] = true;
        }
      }
    });

    return needsWithClause[0];
  }

  /**
   * Convenience overload that passes the pattern's vertices, connections and constraints
   * separately.
   */
  static TableExpression generateTranslation(List<Map<QueryVariable, String>> patternInstantiations,
      GraphPattern graphPattern,
      List<ExpAsVar> subSelectElems,
      MetadataConnector metadataConnector,
      Map<QueryExpression.Aggregation, PathTranslator.PathAggregateInfo> pathAggregations,
      QueryContext ctx,
      SubqueryInfo subqueryInfo) {
    return generateTranslation(patternInstantiations,
        graphPattern.getVertices(),
        graphPattern.getConnections(),
        graphPattern.getConstraints(),
        subSelectElems,
        metadataConnector,
        pathAggregations,
        ctx,
        subqueryInfo);
  }

  /**
   * The core of query translation. Translates given query components to TableExpression with respect to a given a
   * concrete set of table bindings.
   */
  @SuppressWarnings("unchecked")
  static TableExpression generateTranslation(List<Map<QueryVariable, String>> patternInstantiations,
      Set<QueryVertex> vertices,
      Set<VertexPairConnection> connections,
      Set<QueryExpression> constraints,
      List<ExpAsVar> subSelectElems,
      MetadataConnector metadataConnector,
      Map<QueryExpression.Aggregation, PathTranslator.PathAggregateInfo> pathAggr,
      QueryContext ctx,
      SubqueryInfo subqueryInfo) {

    // One TranslationInfo serves all instantiations, so whatever it derives from the select list,
    // connections and constraints is shared by every generated block.
    TranslationInfo translationInfo = new TranslationInfo(subSelectElems, connections, constraints, pathAggr, ctx, subqueryInfo);

    List<Projection> allProjections = new ArrayList<>();

    Map<QueryVariable, String> parentConf = subqueryInfo.parentConf;
    Set<QueryExpression> extraConstraints = subqueryInfo.extraConstraints;

    // Each instantiation, a map from every variable to one table, becomes one inner SELECT with
    // its own FROM list, WHERE and select list.
    for (Map<QueryVariable, String> instantiation : patternInstantiations) {

      List<TableExpression> tables = getTables(vertices, connections, instantiation, translationInfo, metadataConnector, ctx);

      // TODO: add constraints for nodes of the instantiation that are common to the parent pattern

      translationInfo.subqueryInfo.extraConstraints = new HashSet<>();
      translationInfo.subqueryInfo.parentConf = null;
      QueryExpression filterWhere = translateWhere(constraints, instantiation, metadataConnector, translationInfo);

      QueryExpression joinWhere = getJoinFilter(vertices, translationInfo, instantiation, metadataConnector, ctx);

      // Both halves start from a TRUE constant, so normalize removes the TRUE operands and leaves
      // just the real conditions, or TRUE when there are none.
      QueryExpression where = normalize(
          new QueryExpression.LogicalExpression.And(joinWhere, filterWhere));

      List<Pair<String, String>> solutionBlockSpecificSelectElements =
          generateSpecificSelectElements(subSelectElems, instantiation, metadataConnector, translationInfo);

      // Inner blocks are never DISTINCT and carry no WITH clause, grouping, having, ordering,
      // offset or limit; all of those are applied once by the outer wrapper.
      Projection projection = new Projection(
          false,
          "",
          solutionBlockSpecificSelectElements,
          tables,
          getWhereString(where, pathAggr, metadataConnector, ctx, subqueryInfo),
          Collections.emptyList(),
          null,
          Collections.emptyList(),
          "",
          "");
      allProjections.add(projection);
    }

    subqueryInfo.parentConf = parentConf;
    subqueryInfo.extraConstraints = extraConstraints;

    // The blocks are folded into nested Unions in instantiation order; with no instantiations the
    // result is an EmptyProjection, which translateQuery then filters out.
    TableExpression elems = allProjections.stream()
        .map(projection -> (TableExpression) projection)
        .reduce(Union::new)
        .orElse(new EmptyProjection(subSelectElems));

    return elems;
  }

  /**
   * Produces (SQL text, alias) pairs for one instantiation; depending on the element, one select
   * element can yield zero aliases (STAR), one column, or several columns.
   */
  private static List<Pair<String, String>> generateSpecificSelectElements(List<ExpAsVar> selectElements,
      Map<QueryVariable, String> conf, MetadataConnector metadataConnector, TranslationInfo translationInfo) {

    List<Pair<String, String>> translatedExpressions = new ArrayList<>();
    for (ExpAsVar expAsVar : selectElements) {
      QueryExpression translatedExpression = ExpressionTranslator
          .translateForSubSelect(expAsVar.getExp(),
              new ExpressionTranslator.SubSelectTransOptions(conf, metadataConnector, false, translationInfo));

      //expand composite key
      if (expAsVar.getExp().getExpType() == QueryExpression.ExpressionType.FUNCTION_CALL &&
          ((QueryExpression.FunctionCall) expAsVar.getExp()).getFunctionName().equals("_ora_comp_key_f_")) {
        // When the marker call survives translation, each of its arguments becomes a column
        // aliased by variable and position. Example: a vertex n with a two-column key gives n_0
        // for the table (the join builders compare index 0 with the table name) and n_1, n_2 for
        // the keys, matching the names splitCompositeKey generates for _ora_comp_key_n_2.
        // Otherwise the element falls through to the ordinary handling below.
        if (translatedExpression.getExpType() == QueryExpression.ExpressionType.FUNCTION_CALL && ((QueryExpression.FunctionCall) translatedExpression).getFunctionName().equals("_ora_comp_key_f_")) {
          String varName = ((QueryExpression.FunctionCall)expAsVar.getExp()).getArgs().get(0).toString();
          QueryExpression.FunctionCall function = ((QueryExpression.FunctionCall) translatedExpression);
          for (int j = 0; j < function.getArgs().size(); j++) {
            QueryExpression prop = function.getArgs().get(j);
            translatedExpressions.add(new Pair<>(prop.toString(), varName + "_" + j));
          }

          continue;
        }
      }

      // A path vertex translates to a concatenation shaped ((table || X) || key) || Y; the table
      // part and the key part are pulled out of that tree and projected as two columns, with the
      // alias taken from the element name minus its first two characters.
      if (PathTranslator.isPathVertex(expAsVar)) {
        QueryExpression tableExp = ((QueryExpression.ConcatExpression) ((QueryExpression.ConcatExpression) ((QueryExpression.ConcatExpression) translatedExpression).getExp1()).getExp1()).getExp1();
        QueryExpression keyExp = ((QueryExpression.ConcatExpression) ((QueryExpression.ConcatExpression) translatedExpression).getExp1()).getExp2();
        keyExp = escapeforPath(keyExp, false);
        String alias = expAsVar.getName().substring(2);
        translatedExpressions.add(new Pair<>(unescapeTableName(tableExp.toString()), alias + "_table"));
        translatedExpressions.add(new Pair<>(keyExp.toString(), alias +"_key"));
      }
      else if (expAsVar.getExp().getExpType() == QueryExpression.ExpressionType.FUNCTION_CALL && ((QueryExpression.FunctionCall)expAsVar.getExp()).getFunctionName().equalsIgnoreCase("id") && translatedExpression.getExpType() == QueryExpression.ExpressionType.VARREF) {
        translatedExpressions.add(new Pair<>(PgqlUtils.escapeAndEnquoteIdentifier(expAsVar.getExp().toString()), expAsVar.getName()));
      } else {
        // A STAR expression gets a null alias, since a star projection cannot be renamed.
        String alias = null;
        if (!QueryExpression.ExpressionType.STAR.equals(translatedExpression.getExpType())) {
          alias = expAsVar.getName();
        }

        translatedExpressions.add(new Pair<>(escapePropertyAccess(translatedExpression, translationInfo), alias));
      }
    }

    return translatedExpressions;
  }

  /**
   * Inside a subquery, a parent vertex or property reference becomes one quoted identifier of its
   * PGQL text, such as n.age, which matches the name addSubSelectExpression gave that column in
   * the parent's inner select list. With forParentWhere set, property accesses go through the
   * expression translator and variable references keep their plain text.
   */
  static String escapePropertyAccess(QueryExpression exp, TranslationInfo info) {
    if (exp.getExpType() == QueryExpression.ExpressionType.PROP_ACCESS) {
      QueryExpression.PropertyAccess propertyAccess = (QueryExpression.PropertyAccess) exp;

      if (info.isParentVariable(propertyAccess.getVariable().getName()) &&
          !info.isForParentWhere()) {

        return PgqlUtils.escapeAndEnquoteIdentifier(propertyAccess.toString());
      }

      return ExpressionTranslator.escapePropertyAccess(propertyAccess);
    } else if (exp.getExpType() == QueryExpression.ExpressionType.VARREF) {
      QueryExpression.VarRef varRef = (QueryExpression.VarRef) exp;

      if (info.isParentVariable(varRef.getVariable().getName()) &&
          !info.isForParentWhere()) {

        return PgqlUtils.escapeAndEnquoteIdentifier(varRef.toString());
      }
    }

    return exp.toString();
  }

  /**
   * Example: the literal '"MY""T"' becomes 'MY"T': the inner double quotes are stripped and
   * doubled quotes collapse to one. Any other string is returned unchanged.
   */
  private static String unescapeTableName(String tableName) {
    if (tableName.startsWith("'\"") && tableName.endsWith("\"'")) {
      return "'" + tableName.substring(2, tableName.length() - 2).replaceAll("\"\"", "\"") + "'";
    }

    return tableName;
  }

  /**
   * Unwraps DECODE key expressions of a path vertex, escaping commas in nested key columns.
   * @param keyExp
   * @param escapeCommas
   */
  private static QueryExpression escapeforPath(QueryExpression keyExp, boolean escapeCommas) {
    // For DECODE the key is the first argument of the call nested as DECODE's first argument. For
    // a concatenation, its two key parts are rewritten in place with comma escaping on, which
    // requires the left operand to be a ConcatExpression itself; other expressions are returned as
    // they are.
    if (keyExp.getExpType() == QueryExpression.ExpressionType.FUNCTION_CALL &&
        ((QueryExpression.FunctionCall)keyExp).getFunctionName().equalsIgnoreCase("DECODE")) {

      QueryExpression.FunctionCall fc1 = (QueryExpression.FunctionCall)keyExp;
      QueryExpression.FunctionCall fc2 =(QueryExpression.FunctionCall) fc1.getArgs().get(0);
      keyExp = fc2.getArgs().get(0);

      if (escapeCommas) {
        keyExp = ExpressionTranslator.escapeCommas(keyExp);
      }
    } else if (keyExp.getExpType() == QueryExpression.ExpressionType.CONCAT) {
      QueryExpression.ConcatExpression ce = (QueryExpression.ConcatExpression) keyExp;

      QueryExpression.ConcatExpression exp1 = (QueryExpression.ConcatExpression) ce.getExp1();
      exp1.setExp1(escapeforPath(exp1.getExp1(), true));

      ce.setExp2(escapeforPath(ce.getExp2(), true));
    }

    return keyExp;
  }

  /**
   * Folds only TRUE operands of AND, recursively. Example: And(TRUE, And(TRUE, x = 1)) becomes x =
   * 1, and And(TRUE, TRUE) becomes TRUE; FALSE operands and all other expression types are kept.
   */
  private static QueryExpression normalize(QueryExpression queryExpression) {
    if (queryExpression.getExpType() == QueryExpression.ExpressionType.AND) {
      QueryExpression.LogicalExpression.And and = (QueryExpression.LogicalExpression.And) queryExpression;
      QueryExpression exp1 = normalize(and.getExp1());
      QueryExpression exp2 = normalize(and.getExp2());

      if (exp1.getExpType() == QueryExpression.ExpressionType.BOOLEAN) {
        QueryExpression.Constant.ConstBoolean constantExpression = (QueryExpression.Constant.ConstBoolean) exp1;
        if (constantExpression.getValue()) {
          return exp2;
        }
      }

      if (exp2.getExpType() == QueryExpression.ExpressionType.BOOLEAN) {
        QueryExpression.Constant.ConstBoolean constantExpression = (QueryExpression.Constant.ConstBoolean) exp2;
        if (constantExpression.getValue()) {
          return exp1;
        }
      }

      return new QueryExpression.LogicalExpression.And(exp1, exp2);
    }

    return queryExpression;
  }

  /**
   * A TRUE condition yields an empty string, meaning no filter; a FALSE constant yields 1 <> 1,
   * which no row satisfies, so the block returns nothing but stays valid SQL.
   */
  private static String getWhereString(QueryExpression whereExpression,
      Map<QueryExpression.Aggregation, PathTranslator.PathAggregateInfo> pathAggregations,
      MetadataConnector metadataConnector, QueryContext ctx, SubqueryInfo subqueryInfo) {
    if (whereExpression.getExpType() == QueryExpression.ExpressionType.BOOLEAN) {
      QueryExpression.Constant.ConstBoolean boolExpr = (QueryExpression.Constant.ConstBoolean) whereExpression;
      if (boolExpr.getValue()) {
        return "";
      }
      return "1 <> 1";
    }

    return ExpressionTranslator.translateQueryExpression(whereExpression,
        new ExpressionTranslator.QueryExpTransOptions(false, false, true, false,
            pathAggregations, metadataConnector, ctx, subqueryInfo.extraConstraints, subqueryInfo.parentConf, subqueryInfo));
  }

  /**
   * Translates query conditions to "join filter". This methods creates join conditions between source table and
   * property table for vertices and edges. It also creates join conditions that ensure that the two ends of an edge are available.
   */
  private static QueryExpression getJoinFilter(Set<QueryVertex> vertices,
      TranslationInfo translationInfo,
      Map<QueryVariable, String> conf,
      MetadataConnector metadataConnector,
      QueryContext ctx) {

    // Conditions are ANDed onto a TRUE seed; the caller's normalize removes the seed again.
    QueryExpression joinFilter = new QueryExpression.Constant.ConstBoolean(true);

    //TODO : replace the vertex table component with an "or"
    for (QueryVertex v : vertices) {
      // A vertex that needs the parent label join is restricted to rows whose label equals the
      // label of the table it is bound to in this instantiation.
      if (!translationInfo.needParentLabelJoin(v)) {
        continue;
      }

      QueryExpression labelExp = new QueryExpression.FunctionCall("label", Collections.singletonList(new QueryExpression.VarRef(v)));
      joinFilter = new QueryExpression.LogicalExpression.And(joinFilter,
          new QueryExpression.RelationalExpression.Equal(
              new QueryExpression.Constant.ConstString(metadataConnector.getLabelForVertexTable(conf.get(v))),
              labelExp));
    }

    Map<QueryVariable, List<Pair<VertexPairConnection, TranslationInfo.Position>>> vertexConnections =
        translationInfo.getVertexConnections();

    for (QueryVariable v : vertexConnections.keySet()) {
      List<Pair<VertexPairConnection, TranslationInfo.Position>> connections = vertexConnections.get(v);

      if (translationInfo.isParentVariable(v.getName())) {
        List<Pair<VertexPairConnection, TranslationInfo.Position>> parentConnections = translationInfo.getCommonVertexConnections(v);

        // Shared vertices are joined to the parent's connections in one of two ways: for a parent
        // WHERE the parent connections are appended to the child's list so the chain join below
        // links them, otherwise one child connection is joined to one parent connection.
        if (parentConnections.size() > 0) {

          if (translationInfo.isForParentWhere()) {
            // A parent path meeting a child edge cannot be expressed when the context reports that
            // subquery joins do not work, so translation stops with an exception.
            if (parentConnections.get(0).first.getVariableType() == QueryVariable.VariableType.PATH &&
                connections.size() > 0 && connections.get(0).first.getVariableType() == QueryVariable.VariableType.EDGE &&
                !ctx.sbqJoinWorks()) {

              //PATH/EDGE
              // i.e. n1 <-/:labelA* /-> n2
              throw new UnsupportedOperationException("Pattern not supported for 21c and older DB versions");
            }

            connections.addAll(parentConnections);
          } else {
            //TODO: join could be applied to all parent connections

            //A child connection is joined with only one parent connection. For example,
            //{(v1, v3), (v2, 7)} and some vertex v1, v2 are shared => v1 should not be joined with v2
            if (connections.size() > 0) {
              Pair<VertexPairConnection, TranslationInfo.Position> child = connections.get(0);
              Pair<VertexPairConnection, TranslationInfo.Position> parent = parentConnections.get(0);
              joinFilter = new QueryExpression.LogicalExpression.And(joinFilter, getChildParentConnectionsJoin(child, parent, conf, metadataConnector));
            }
          }
        }
      }

      // Connections meeting at the same vertex are chained pairwise: with connections c0, c1 and
      // c2 the filter gets c0 = c1 and c1 = c2, which makes all three agree on the vertex.
      if (connections.size() > 1) {
        Pair<VertexPairConnection, TranslationInfo.Position> pos1 = connections.get(0);
        for (int i = 1; i < connections.size(); i++) {
          Pair<VertexPairConnection, TranslationInfo.Position> pos2 = connections.get(i);
          joinFilter = new QueryExpression.LogicalExpression.And(joinFilter, getConnectionsJoin(pos1, pos2, conf, metadataConnector));
          pos1 = pos2;
        }
      }

      // A vertex with its own table is joined to its first connection; otherwise, if it is an edge
      // endpoint, that edge's key columns for the endpoint are required to be non-null.
      if (translationInfo.needVertexConnectionJoin(v)) {
        joinFilter = new QueryExpression.LogicalExpression.And(joinFilter, getVertexConnectionJoin(connections.get(0), (QueryVertex) v, conf, metadataConnector, translationInfo));
      } else {
        Pair<VertexPairConnection, TranslationInfo.Position> edge = translationInfo.getEdgeConnection(v);
        if (edge != null) {
          joinFilter = new QueryExpression.LogicalExpression.And(joinFilter, getEdgeKeyNotNull(edge, conf, metadataConnector));
        }
      }

    }

    return joinFilter;
  }

  /**
   * Two edges are compared column by column on their source or destination keys, by position and
   * for as many columns as the first key list has. If either side is a path, the table names and
   * the comma-joined key strings are compared instead.
   */
  private static QueryExpression getConnectionsJoin(Pair<VertexPairConnection, TranslationInfo.Position> pos1,
      Pair<VertexPairConnection, TranslationInfo.Position> pos2,
      Map<QueryVariable, String> conf,
      MetadataConnector metadataConnector) {

    QueryExpression join = new QueryExpression.Constant.ConstBoolean(true);
    VertexPairConnection conn1 = pos1.first;
    VertexPairConnection conn2 = pos2.first;

    if (conn1.getVariableType() == QueryVariable.VariableType.EDGE && conn2.getVariableType() == QueryVariable.VariableType.EDGE) {
      List<String> key1 = getEdgeSrcOrDstKey(pos1, conf, metadataConnector);
      List<String> key2 = getEdgeSrcOrDstKey(pos2, conf, metadataConnector);

      for (int i = 0; i < key1.size(); i++) {
        QueryExpression key1Access = new QueryExpression.PropertyAccess(conn1, key1.get(i));
        QueryExpression key2Access = new QueryExpression.PropertyAccess(conn2, key2.get(i));
        join = new QueryExpression.LogicalExpression.And(join, new QueryExpression.RelationalExpression.Equal(key1Access, key2Access));
      }
    } else {
      Pair<QueryExpression, QueryExpression> exp1 = getSrcOrDstTableAndKeyExp(pos1, conf, metadataConnector);
      Pair<QueryExpression, QueryExpression> exp2 = getSrcOrDstTableAndKeyExp(pos2, conf, metadataConnector);


      join = new QueryExpression.LogicalExpression.And(
          new QueryExpression.RelationalExpression.Equal(exp1.first, exp2.first),
          new QueryExpression.RelationalExpression.Equal(exp1.second, exp2.second)
      );
    }

    return join;
  }

  private static QueryExpression getChildParentConnectionsJoin(Pair<VertexPairConnection, TranslationInfo.Position> child,
      Pair<VertexPairConnection, TranslationInfo.Position> parent,
      Map<QueryVariable, String> conf,
      MetadataConnector metadataConnector) {

    QueryExpression join = new QueryExpression.Constant.ConstBoolean(true);
    VertexPairConnection conn1 = child.first;
    VertexPairConnection conn2 = parent.first;

    // The shared vertex is whichever end of the parent connection the recorded position names.
    QueryVertex commonVertex = parent.second == TranslationInfo.Position.SRC ? conn2.getSrc() : conn2.getDst();

    if (conn1.getVariableType() == QueryVariable.VariableType.EDGE &&
        conn2.getVariableType() == QueryVariable.VariableType.EDGE) {

      // Edge key column i is compared with the parent's projected column i + 1, since index 0 of
      // those projected columns holds the vertex table.
      List<String> key1 = getEdgeSrcOrDstKey(child, conf, metadataConnector);

      for (int i = 0; i < key1.size(); i++) {
        QueryExpression key1Access = new QueryExpression.PropertyAccess(conn1, key1.get(i));
        QueryExpression key2Access = buildKeyColumnReference(commonVertex, i + 1);
        join = new QueryExpression.LogicalExpression.And(join, new QueryExpression.RelationalExpression.Equal(key1Access, key2Access));
      }
    } else {
      // For a path on either side, the child's table and key expressions are compared with the
      // parent's projected table column and the parent key rebuilt as a comma-joined string.
      Pair<QueryExpression, QueryExpression> exp1 = getSrcOrDstTableAndKeyExp(child, conf, metadataConnector);

      QueryExpression parentTable = buildKeyColumnReference(commonVertex, 0);
      QueryExpression parentKey = getKeyExpForParentPath(commonVertex, conf, metadataConnector);

      join = new QueryExpression.LogicalExpression.And(
          new QueryExpression.RelationalExpression.Equal(exp1.first, parentTable),
          new QueryExpression.RelationalExpression.Equal(exp1.second, parentKey)
      );
    }


    return join;
  }

  private static List<String> getEdgeSrcOrDstKey(Pair<VertexPairConnection, TranslationInfo.Position> connection,
      Map<QueryVariable, String> conf,
      MetadataConnector metadataConnector) {
    return getEdgeSrcOrDstKeyPair(connection, conf, metadataConnector)
        .stream().map(pair -> pair.first).collect(Collectors.toList());
  }

  private static List<Pair<String, String>> getEdgeSrcOrDstKeyPair(Pair<VertexPairConnection, TranslationInfo.Position> connection,
      Map<QueryVariable, String> conf,
      MetadataConnector metadataConnector) {

    // Each pair holds an edge column (first) and the vertex column it refers to (second); the
    // position picks the source or destination key of the edge table bound in this instantiation.
    String edge = conf.get(connection.first);

    List<Pair<String, String>> key;

    if (connection.second == TranslationInfo.Position.SRC) {
      key = metadataConnector.getEdgeTableSrcKey(edge);
    } else {
      key = metadataConnector.getEdgeTableDstKey(edge);
    }

    return key;
  }

  private static Pair<QueryExpression, QueryExpression> getSrcOrDstTableAndKeyExp(Pair<VertexPairConnection, TranslationInfo.Position> connection,
      Map<QueryVariable, String> conf,
      MetadataConnector metadataConnector) {

    QueryExpression tableExp, keyExp;

    // A path exposes its ends as columns named from the position's string form followed by _TABLE
    // and _KEY; an edge end is expressed as the bound vertex table name plus its key columns in
    // the path key format.
    if (connection.first.getVariableType() == QueryVariable.VariableType.PATH) {
      tableExp = new QueryExpression.PropertyAccess(connection.first, connection.second + "_TABLE");
      keyExp = new QueryExpression.PropertyAccess(connection.first, connection.second + "_KEY");
    } else {
      tableExp = getSrcOrDstTable(connection, conf);
      keyExp = getKeyExpForPath(getEdgeSrcOrDstKey(connection, conf, metadataConnector), connection.first, conf.get(connection.first), metadataConnector);
    }


    return new Pair<>(tableExp, keyExp);
  }

  private static QueryExpression getSrcOrDstTable(Pair<VertexPairConnection, TranslationInfo.Position> connection,
      Map<QueryVariable, String> conf) {

    QueryVertex vertex;

    if (connection.second == TranslationInfo.Position.SRC) {
      vertex = connection.first.getSrc();
    } else {
      vertex = connection.first.getDst();
    }

    // The table bound to the chosen end vertex, as a string literal, so it can be compared with a
    // path's table column.
    return new QueryExpression.Constant.ConstString(conf.get(vertex));
  }

  /**
   * Extracts key from Path's vertex or node key variable. Handles composite keys.
   * The columns of a composite key are escaped before they are concatenated with commas.
   */
  private static QueryExpression getKeyExpForPath(List<String> keyColumns, QueryVariable variable, String tableName, MetadataConnector metadataConnector) {
    // Builds the key string used by paths. Example: key columns [A, B] give escaped(A) || ',' ||
    // escaped(B); a single column A gives a plain property access to A, since no separator can
    // clash; an empty column list returns null.
    QueryExpression keyExp = null;
    boolean escapeKeyCol = keyColumns.size() > 1;

    for (String keyCol : keyColumns) {
      QueryExpression colAccess;

      if (escapeKeyCol) {
        colAccess = ExpressionTranslator.escapeKeyColumnForPath(variable, keyCol, tableName, metadataConnector);
      } else {
        colAccess = new QueryExpression.PropertyAccess(variable, keyCol);
      }

      if (keyExp == null) {
        keyExp = colAccess;
      } else {
        keyExp = new QueryExpression.ConcatExpression(
            new QueryExpression.ConcatExpression(keyExp, new QueryExpression.Constant.ConstString(",")),
            colAccess
        );
      }
    }

    return keyExp;
  }

  /**
   * Extracts key from parent pattern vertex. Handles composite keys.
   */
  private static QueryExpression getKeyExpForParentPath(QueryVertex commonVertex, Map<QueryVariable, String> conf, MetadataConnector metadataConnector) {
    // Rebuilds the parent vertex key from its projected columns 1 to k, k being the key size of
    // the bound vertex table; column 0, the table, is left out. Example: k = 2 gives n_1 || ',' ||
    // n_2.
    QueryExpression keyExp = null;
    int numKeyCols = metadataConnector.getVertexTableKey(conf.get(commonVertex)).size();

    for (int i = 1; i <= numKeyCols; i++) {
      QueryExpression colAccess = buildKeyColumnReference(commonVertex, i);

      if (keyExp == null) {
        keyExp = colAccess;
      } else {
        keyExp = new QueryExpression.ConcatExpression(
            new QueryExpression.ConcatExpression(keyExp, new QueryExpression.Constant.ConstString(",")),
            colAccess
        );
      }
    }

    return keyExp;
  }

  private static QueryExpression getVertexConnectionJoin(Pair<VertexPairConnection, TranslationInfo.Position> connection,
      QueryVertex vertex,
      Map<QueryVariable, String> conf,
      MetadataConnector metadataConnector,
      TranslationInfo translationInfo) {

    // Edges and paths need different join shapes, and both also depend on whether the vertex comes
    // from the parent pattern and whether its key can be split into separate columns.
    boolean isParentVariable = translationInfo.isParentVertex(vertex.getName());
    boolean canSplitKey = translationInfo.canSplitId(vertex.getName());
    String vertexTable = conf.get(vertex);

    if (connection.first.getVariableType() == QueryVariable.VariableType.EDGE) {
      List<Pair<String, String>> edgeTableKey = getEdgeSrcOrDstKeyPair(connection, conf, metadataConnector);
      return getVertexEdgeJoin(edgeTableKey, (QueryEdge) connection.first, vertex, isParentVariable, canSplitKey, vertexTable, translationInfo.isForParentWhere());
    } else {
      return getVertexPathJoin((QueryPath) connection.first, vertex, connection.second, conf, metadataConnector, isParentVariable, canSplitKey, translationInfo.isForParentWhere());
    }
  }

  private static QueryExpression getVertexEdgeJoin(List<Pair<String, String>> edgeTableKey,
      QueryEdge edge,
      QueryVertex vertex,
      boolean isParentVariable,
      boolean canSplitKey,
      String vertexTableName,
      boolean forParentWhere) {

    QueryExpression join = new QueryExpression.Constant.ConstBoolean(true);

    // Three cases: a parent vertex with a splittable key is matched table column plus each key
    // column; a parent vertex without one is matched as a whole against a rebuilt id; any other
    // vertex is joined by plain column equality.
    if (isParentVariable && !forParentWhere) {
      if (canSplitKey) {
        QueryExpression tableName = buildKeyColumnReference(vertex, 0);
        QueryExpression tableFilter = new QueryExpression.RelationalExpression.Equal(
            new QueryExpression.Constant.ConstString(vertexTableName), tableName);
        join = new QueryExpression.LogicalExpression.And(join, tableFilter);

        for (int i = 0; i < edgeTableKey.size(); i++) {
          Pair<String, String> keyColumn = edgeTableKey.get(i);

          QueryExpression keyAccess = new QueryExpression.PropertyAccess(edge, keyColumn.first);
          QueryExpression vertexKey = buildKeyColumnReference(vertex, i + 1);
          QueryExpression vertexFilter = new QueryExpression.RelationalExpression.Equal(keyAccess, vertexKey);

          join = new QueryExpression.LogicalExpression.And(join, vertexFilter);
        }
      } else {
        // Example: table T with edge key columns A and B gives v = 'T' || '(' || e.A || ',' || e.B
        // || ')'. The equality replaces the TRUE seed instead of being ANDed onto it.
        final String COMMA = ",";

        QueryExpression concat =  new QueryExpression.PropertyAccess(edge, edgeTableKey.get(0).first);
        for (int i = 1; i < edgeTableKey.size(); i++) {
          concat =  new QueryExpression.ConcatExpression(
              concat,
              new QueryExpression.Constant.ConstString(COMMA));

          concat =  new QueryExpression.ConcatExpression(
              concat,
              new QueryExpression.PropertyAccess(edge, edgeTableKey.get(i).first));
        }

        QueryExpression edgeKey =
            new QueryExpression.ConcatExpression(
                new QueryExpression.ConcatExpression(
                    new QueryExpression.ConcatExpression(
                        new QueryExpression.Constant.ConstString(vertexTableName),
                        new QueryExpression.Constant.ConstString("(")),
                    concat),
                new QueryExpression.Constant.ConstString(")"));

        join = new QueryExpression.RelationalExpression.Equal(
            new QueryExpression.VarRef(vertex),
            edgeKey);
      }
    } else {
      // Each edge key column is set equal to the vertex column that the key pair names as its
      // second element.
      for (Pair<String, String> keyColumn : edgeTableKey) {
        QueryExpression keyAccess = new QueryExpression.PropertyAccess(edge, keyColumn.first);
        QueryExpression vertexKey = new QueryExpression.PropertyAccess(vertex, keyColumn.second);
        QueryExpression vertexFilter = new QueryExpression.RelationalExpression.Equal(keyAccess, vertexKey);
        join = new QueryExpression.LogicalExpression.And(join, vertexFilter);
      }
    }

    return join;
  }

  /**
   * Builds a reference named after the variable that wraps a reference named variable_index; for
   * example (n, 2) yields a reference to n whose inner alias is n_2. Index 0 is used for the table
   * and 1 onward for the key columns.
   */
  private static QueryExpression buildKeyColumnReference(QueryVariable var, int idx) {
    return new QueryExpression.VarRef(new ExpAsVar(
        new QueryExpression.VarRef(new ExpAsVar(
            new QueryExpression.VarRef(var), var.getName() + "_" + idx, false)),
        var.getName(), false));
  }

  /**
   * Joins a vertex with the source or destination end of a path: the path's _TABLE and _KEY columns are compared
   * with the vertex table and key. For a vertex of the parent pattern, the comparison uses the projected parent
   * key columns (split key) or the vertex id built from table and key.
   */
  private static QueryExpression getVertexPathJoin(QueryPath path,
      QueryVertex vertex,
      TranslationInfo.Position variableName,
      Map<QueryVariable, String> conf,
      MetadataConnector metadataConnector,
      boolean isParentVariable,
      boolean canSplitKey,
      boolean isForParentWhere) {

    QueryExpression.PropertyAccess tableAccess = new QueryExpression.PropertyAccess(path, variableName + "_TABLE");
    QueryExpression.PropertyAccess keyAccess = new QueryExpression.PropertyAccess(path, variableName + "_KEY");

    final String tab = conf.get(vertex);

    // Same three cases as getVertexEdgeJoin, but the path end is a single table column and a
    // single comma-joined key column rather than separate key columns.
    if (isParentVariable && !isForParentWhere) {
      if (canSplitKey) {
        QueryExpression tableName = buildKeyColumnReference(vertex, 0);
        QueryExpression tableFilter = new QueryExpression.RelationalExpression.Equal(new QueryExpression.Constant.ConstString(tab), tableName);

        List<String> vertexTableKey = metadataConnector.getVertexTableKey(tab);
        QueryExpression vertexKey = buildKeyColumnReference(vertex, 1);
        // The projected parent key columns are joined with commas so they match the path key
        // format built by getKeyExpForPath; for a three-column key this gives n_1 || ',' || n_2 ||
        // ',' || n_3.
        for (int i = 1; i < vertexTableKey.size(); i++) {
          vertexKey = new QueryExpression.ConcatExpression(
              new QueryExpression.ConcatExpression(vertexKey, new QueryExpression.Constant.ConstString(",")),
              buildKeyColumnReference(vertex, i + 1));
        }

        QueryExpression vertexFilter = new QueryExpression.RelationalExpression.Equal(keyAccess, vertexKey);

        return new QueryExpression.LogicalExpression.And(tableFilter, vertexFilter);
      } else {
        // The parent vertex is compared as a whole with the path end rebuilt as table || '(' ||
        // key || ')'.
        QueryExpression vertexKey = new QueryExpression.VarRef(vertex);

        QueryExpression compositeKey = new QueryExpression.ConcatExpression(
            tableAccess,
            new QueryExpression.ConcatExpression(
                new QueryExpression.Constant.ConstString("("),
                new QueryExpression.ConcatExpression(keyAccess, new QueryExpression.Constant.ConstString(")"))
            )
        );

        return new QueryExpression.RelationalExpression.Equal(compositeKey, vertexKey);
      }
    } else {
      // A vertex of this level is matched by its bound table name and by its own key columns
      // concatenated in the path key format.
      List<String> keyColumns = metadataConnector.getVertexTableKey(tab);
      QueryExpression vertexKey = getKeyExpForPath(keyColumns, vertex, tab, metadataConnector);

      return new QueryExpression.LogicalExpression.And(
        new QueryExpression.RelationalExpression.Equal(tableAccess, new QueryExpression.Constant.ConstString(tab)),
        new QueryExpression.RelationalExpression.Equal(keyAccess, vertexKey)
      );
    }
  }

  /**
   * get Edge.Src or Edge.Dst is not null expression;
   */
  private static QueryExpression getEdgeKeyNotNull(Pair<VertexPairConnection, TranslationInfo.Position> connection,
      Map<QueryVariable, String> conf,
      MetadataConnector metadataConnector) {
    // Example: an endpoint key (A, B) yields NOT(e.A IS NULL) AND NOT(e.B IS NULL) on the TRUE
    // seed.
    QueryExpression join = new QueryExpression.Constant.ConstBoolean(true);

    List<String> edgeKey = getEdgeSrcOrDstKey(connection, conf, metadataConnector);
    for (String keyColumn : edgeKey) {
      QueryExpression keyAccess = new QueryExpression.PropertyAccess(connection.first, keyColumn);
      QueryExpression edgeFilter = new QueryExpression.LogicalExpression.Not(new QueryExpression.IsNull(keyAccess));
      join = new QueryExpression.LogicalExpression.And(join, edgeFilter);
    }

    return join;
  }

  private static QueryExpression translateWhere(Set<QueryExpression> constraints,
      Map<QueryVariable, String> conf,
      MetadataConnector metadataConnector,
      TranslationInfo translationInfo) {

    // Label expressions are left out of the WHERE; every other constraint is translated against
    // the instantiation and ANDed onto TRUE, so an empty constraint set gives TRUE and
    // getWhereString emits no filter.
    return constraints.stream()
        .filter(queryExpression -> !LabelTranslator.isLabelExpression(queryExpression))
        .map(queryExpression -> ExpressionTranslator
        .translateForSubSelect(queryExpression,
            new ExpressionTranslator.SubSelectTransOptions(conf, metadataConnector, true, translationInfo)))
        .reduce(new QueryExpression.Constant.ConstBoolean(true), QueryExpression.LogicalExpression.And::new);
  }

  @SuppressWarnings("unchecked")
  private static List<TableExpression> getTables(Set<QueryVertex> vertices,
      Set<VertexPairConnection> connections,
      Map<QueryVariable, String> variableTableMap,
      TranslationInfo translationInfo, MetadataConnector metadataConnector, QueryContext ctx) {
    // The FROM list holds vertex tables first, then edge tables, then translated paths. A vertex
    // gets its own table only if it needs a connection join and is not a variable shared with the
    // enclosing pattern.
    List<TableExpression> allTables = vertices.stream()
        .filter(translationInfo::needVertexConnectionJoin)
        .filter(v -> translationInfo.isNotCommonVariableInSubquery(v.getName()))
        .map(queryVertex -> new TableReference(metadataConnector.getSchemaQualifiedVertexTableName(variableTableMap.get(queryVertex)), queryVertex))
        .collect(Collectors.toList());

    connections.stream()
        .filter(conn -> conn.getVariableType() == QueryVariable.VariableType.EDGE)
        .map(conn -> (QueryEdge)conn)
        .forEach(queryEdge ->
          allTables.add(new TableReference(metadataConnector.getSchemaQualifiedEdgeTableName(variableTableMap.get(queryEdge)), queryEdge)));

    connections.stream()
        .filter(conn -> conn.getVariableType() == QueryVariable.VariableType.PATH)
        .map(conn -> (QueryPath)conn)
        .forEach(queryPath ->
          allTables.add(PathTranslator.translatePath(queryPath, variableTableMap, metadataConnector, translationInfo, ctx)));

    return allTables;
  }

  private static TableExpression wrapForModificators(TableExpression translation,
      boolean addWithClause,
      List<ExpAsVar> selectElements,
      boolean isDistinct,
      List<ExpAsVar> groupByElems,
      List<OrderByElem> orderByElems,
      QueryExpression havingExp,
      QueryExpression offsetExp,
      QueryExpression limitExp,
      Map<QueryExpression.Aggregation, PathTranslator.PathAggregateInfo> pathAggregations,
      MetadataConnector metadataConnector,
      QueryContext ctx,
      SubqueryInfo subqueryInfo) {
    // The WITH clause is added only if some path in the query needs it; the variant depends on
    // whether the database supports the shortest path cursor.
    String withClause = addWithClause ?
            (ctx.isShortestPathCursorSupported() ? WITH_CLAUSE : WITH_CLAUSE_12C):
            "";

    List<Pair<String,String>> newSelectElements = new ArrayList<>();
    // Any group-by element, including ones added for shared vertices, switches the select list to
    // aggregate mode.
    boolean addAggregate = groupByElems.size() > 0;

    Map<String, String> selectAliases = new HashMap<>();

    selectElements.forEach(x -> {
      // Composite key markers in the select list expand into one column per split key name, each
      // aggregated only when grouping.
      if (x.getExp().getExpType() == QueryExpression.ExpressionType.FUNCTION_CALL && x.getName().startsWith("_ora_comp_key_")) {
        List<String> keyColumns = splitCompositeKey(x);
        for (String keyColumn : keyColumns) {
          newSelectElements.add(new Pair(ExpressionTranslator.aggregateIfRequired(keyColumn, addAggregate), keyColumn));
        }
      } else {
        String select = ExpressionTranslator.translateQueryExpression(x.getExp(),
            new ExpressionTranslator.QueryExpTransOptions(addAggregate, false, false, true, pathAggregations, metadataConnector, ctx, subqueryInfo));
        newSelectElements.add(new Pair<>(select, x.getName()));

        // Translated select texts are kept by alias so that group-by entries identical to a select
        // item can refer to that item's alias instead.
        selectAliases.put(x.getName(), select);
      }
    });

    List<TableExpression> tabs = Collections.singletonList(translation);

    List<String> groupBy = new ArrayList<>();

    groupByElems.forEach(x -> {
      // Composite key group-by markers expand to the same split column names as in the select
      // list, so both clauses stay aligned.
      if (x.getExp().getExpType() == QueryExpression.ExpressionType.FUNCTION_CALL && x.getName().startsWith("_ora_comp_key_")) {
        groupBy.addAll(splitCompositeKey(x));
      } else {
        String gb = ExpressionTranslator.translateQueryExpression(x.getExp(),
            new ExpressionTranslator.QueryExpTransOptions(false, true, false, false, pathAggregations, metadataConnector, ctx, subqueryInfo));

        // When a group-by element has the same name as a select item and translates to identical
        // SQL, the quoted alias is used instead of repeating the expression.
        if (selectAliases.containsKey(x.getName()) && selectAliases.get(x.getName()).equals(gb)) {
          gb = PgqlUtils.escapeAndEnquoteIdentifier(x.getName());
        }

        groupBy.add(gb);
      }
    });

    // HAVING is translated with the aggregate flag on, since it is evaluated after grouping.
    String having = havingExp == null ? null :
            ExpressionTranslator.translateQueryExpression(havingExp,
                new ExpressionTranslator.QueryExpTransOptions(true, false, false, false, pathAggregations, metadataConnector, ctx, subqueryInfo));

    // ORDER BY uses the aggregate flag only when there is grouping, and DESC is appended for
    // descending elements; ascending is left implicit.
    List<String> orderBy = orderByElems.stream()
            .map(x -> ExpressionTranslator.translateQueryExpression(x.getExp(),
                new ExpressionTranslator.QueryExpTransOptions(groupByElems.size() > 0, true, false, false, pathAggregations, metadataConnector, ctx, subqueryInfo))
            + (x.isAscending() ? "" : " DESC")).collect(Collectors.toList());

    String offset = "";
    // Only an integer literal or a bind variable is accepted for OFFSET and LIMIT; any other
    // expression throws IllegalArgumentException.
    if (offsetExp != null) {
      if (offsetExp.getExpType() == QueryExpression.ExpressionType.INTEGER ||
          offsetExp.getExpType() == QueryExpression.ExpressionType.BIND_VARIABLE) {
        offset = ExpressionTranslator.translateQueryExpression(offsetExp,
            new ExpressionTranslator.QueryExpTransOptions(false, false, false, false, pathAggregations, metadataConnector, ctx, subqueryInfo));
      } else {
        throw new IllegalArgumentException("Unexpected expression type for OFFSET");
      }
    }

    String limit = "";
    if (limitExp != null) {
      if (limitExp.getExpType() == QueryExpression.ExpressionType.INTEGER ||
        limitExp.getExpType() == QueryExpression.ExpressionType.BIND_VARIABLE) {
        limit = ExpressionTranslator.translateQueryExpression(limitExp,
            new ExpressionTranslator.QueryExpTransOptions(false, false, false, false, pathAggregations, metadataConnector, ctx, subqueryInfo));
      } else {
        throw new IllegalArgumentException("Unexpected expression type for LIMIT");
      }
    }

    // The outer projection has no WHERE of its own; all filtering was pushed into the inner
    // blocks.
    return new Projection(isDistinct, withClause, newSelectElements, tabs, "",
            groupBy, having, orderBy, offset, limit);
  }

  /**
   * Reads the key count from the text after the last underscore of the element name and emits
   * columns var_0 to var_count. Example: _ora_comp_key_n_2 gives the quoted n_0, n_1 and n_2,
   * three names for two key columns plus the table.
   */
  private static List<String> splitCompositeKey(ExpAsVar x) {
    List<String> keyColumns = new ArrayList<>();
    int numKeyColumns = Integer.parseInt(x.getName().substring(x.getName().lastIndexOf("_") + 1));
    String var = ((QueryExpression.FunctionCall) x.getExp()).getArgs().get(0).toString();
    for (int i = 0; i <= numKeyColumns; i++) {
      keyColumns.add(PgqlUtils.escapeAndEnquoteIdentifier(var + "_" + i));
    }
    return keyColumns;
  }

  private static String getWithClause(boolean for12c) {
    String fileName = for12c ? "with_clause_12c.sql" : "with_clause.sql";
    // The \A delimiter makes next() return the whole resource as a single token;
    // try-with-resources closes the Scanner and its stream.
    try (Scanner in = new Scanner(QueryTranslator.class.getClassLoader()
        .getResourceAsStream(fileName)).useDelimiter("\\A")) {
      return in.next();
    }
  }

  /***
   * Returns all expressions in this query expression that needs to be projected as groupBy objects in the subquery
   */
  static List<QueryExpression> getSubSelectElements(QueryExpression exp,
      Map<QueryExpression.Aggregation, PathTranslator.PathAggregateInfo> pathAggregations,
      Map<QueryVariable, QueryPath> pathVariables,
      Map<String, Pair<Boolean, QueryVariable>> variables,
      Set<QueryVertex> commonJoinVertices,
      Set<QueryVertex> commonVertices) {
    // Results can contain duplicates; addSubSelectExpression drops repeats by text. The visitor
    // also has side effects: it adds path aggregations to pathAggregations, adds shared vertices
    // to the two common sets, and can rebind property accesses in place.
    List<QueryExpression> subSelectElements = new ArrayList<>();

    exp.accept(new AbstractQueryExpressionVisitor() {
      public void visit(QueryExpression.VarRef varRef) {
        QueryVariable variable = varRef.getVariable();
        // Only named vertex and edge references that resolve in the given scope are projected;
        // anonymous variables and paths are skipped.
        if (!variable.isAnonymous() && variables.containsKey(variable.getName())) {
          switch (variable.getVariableType()) {
            case EDGE:
            case VERTEX:
              subSelectElements.add(varRef);
              break;
            default:
              break;
          }
        }
      }

      public void visit(QueryExpression.PropertyAccess prop) {
        if (variables.containsKey(prop.getVariable().getName())) {
          // When the registered entry for the name is a different object, for example a group-by
          // alias, the property access is repointed to it before being projected.
          if (!variables.get(prop.getVariable().getName()).second.equals(prop.getVariable())) {
            prop.setVariable(variables.get(prop.getVariable().getName()).second);
          }

          subSelectElements.add(prop);
        }
        //TODO: handle group by on properties
      }

      public void visit(QueryExpression.FunctionCall functionCall) {
        if ((functionCall.getFunctionName().equalsIgnoreCase("id") || functionCall.getFunctionName().equalsIgnoreCase("label")
            || functionCall.getFunctionName().equalsIgnoreCase("_ora_comp_key_f_")
            || functionCall.getFunctionName().equalsIgnoreCase("is_source_of")
            || functionCall.getFunctionName().equalsIgnoreCase("is_destination_of"))
        ) {
          // Every argument must be a variable reference in scope for the call to be projected; the
          // cast assumes all arguments are references.
          if (functionCall.getArgs().stream().allMatch(arg -> variables.containsKey(((QueryExpression.VarRef)arg).getVariable().getName()))
          ) {
            subSelectElements.add(functionCall);
          }
        } else if (functionCall.getFunctionName().equalsIgnoreCase("has_label")) {
          // has_label(v, ...) is projected as label(v), and its second argument is scanned on its
          // own.
          if (variables.containsKey(((QueryExpression.VarRef)functionCall.getArgs().get(0)).getVariable().getName())) {
            subSelectElements.add(new QueryExpression.FunctionCall("label", Collections.singletonList(functionCall.getArgs().get(0))));
            subSelectElements.addAll(getSubSelectElements(functionCall.getArgs().get(1), pathAggregations, pathVariables, variables, commonJoinVertices, commonVertices));
          }
        } else {
          functionCall.getArgs().forEach(arg ->
              subSelectElements.addAll(
                  getSubSelectElements(arg, pathAggregations, pathVariables, variables, commonJoinVertices, commonVertices)));
        }
      }

      // Each typed aggregation is sent to the shared AbstractAggregation handler so path detection
      // applies to all of them in the same way.
      public void visit(QueryExpression.Aggregation.AggrCount aggrCount) {
        visit((QueryExpression.Aggregation.AbstractAggregation) aggrCount);
      }

      public void visit(QueryExpression.Aggregation.AggrListagg aggrListagg) {
        visit((QueryExpression.Aggregation.AbstractAggregation) aggrListagg);
      }

      public void visit(QueryExpression.Aggregation.AggrMin aggrMin) {
        visit((QueryExpression.Aggregation.AbstractAggregation) aggrMin);
      }

      public void visit(QueryExpression.Aggregation.AggrMax aggrMax) {
        visit((QueryExpression.Aggregation.AbstractAggregation) aggrMax);
      }

      public void visit(QueryExpression.Aggregation.AggrSum aggrSum) {
        visit((QueryExpression.Aggregation.AbstractAggregation) aggrSum);
      }

      public void visit(QueryExpression.Aggregation.AggrAvg aggrAvg) {
        visit((QueryExpression.Aggregation.AbstractAggregation) aggrAvg);
      }

      public void visit(QueryExpression.Aggregation.AggrArrayAgg aggrArrayagg) {
        visit((QueryExpression.Aggregation.AbstractAggregation) aggrArrayagg);
      }

      public void visit(QueryExpression.Aggregation.AbstractAggregation agg) {
        QueryPath queryPath = isPathAggregation(agg, pathVariables);

        if (queryPath != null) {
          // Path aggregations are numbered in discovery order starting at 1, and the whole
          // aggregate is projected; any other aggregate contributes only what its inner expression
          // references.
          pathAggregations.put(agg, new PathTranslator.PathAggregateInfo(queryPath, pathAggregations.size() + 1, null));
          subSelectElements.add(agg);
        } else {
          subSelectElements.addAll(getSubSelectElements(agg.getExp(), pathAggregations, pathVariables, variables, commonJoinVertices, commonVertices));
        }
      }

      @Override
      public void visit(QueryExpression.ScalarSubquery scalarSubquery) {
        visitSubquery(scalarSubquery);
      }

      @Override
      public void visit(QueryExpression.Function.Exists exists) {
        visitSubquery(exists);
      }

      // The inner query is visited with this same visitor, so its expressions add to the same
      // list. Endpoints of inner connections that resolve in the outer scope become common join
      // vertices, and every inner vertex that resolves there becomes a common vertex whose label
      // is projected from the outer variable.
      public void visitSubquery(QueryExpression.Subquery subquery) {
        visit(subquery.getQuery());

        GraphPattern graphPattern = subquery.getQuery().getGraphPattern();

        graphPattern.getConnections().forEach(e -> {
          //TODO: only allow variables that are only part of simple edges to be marked as common
          //This is because any connection that is part of a cycle affects the shortest path query

          if (variables.containsKey(e.getSrc().getName())) {
            commonJoinVertices.add(e.getSrc());
          }

          if (variables.containsKey(e.getDst().getName())) {
            commonJoinVertices.add(e.getDst());
          }
        });

        graphPattern.getVertices().forEach(v -> {
          if (variables.containsKey(v.getName())) {
            commonVertices.add(v);

            subSelectElements.add(new QueryExpression.FunctionCall(
                "label", Collections.singletonList(new QueryExpression.VarRef(variables.get(v.getName()).second))));
          }
        });
      }

    });

   return subSelectElements;
  }

  private static List<QueryExpression> getAggregates(QueryExpression exp) {
    List<QueryExpression> aggregates = new ArrayList<>();

    // Collects each aggregation node the visitor reaches inside the expression.
    exp.accept(new AbstractQueryExpressionVisitor() {
      @Override
      public void visit(QueryExpression.Aggregation.AggrCount aggrCount) {
        aggregates.add(aggrCount);
      }

      @Override
      public void visit(QueryExpression.Aggregation.AggrListagg aggrListagg) {
        aggregates.add(aggrListagg);
      }

      @Override
      public void visit(QueryExpression.Aggregation.AggrMin aggrMin) {
        aggregates.add(aggrMin);
      }

      @Override
      public void visit(QueryExpression.Aggregation.AggrMax aggrMax) {
        aggregates.add(aggrMax);
      }

      @Override
      public void visit(QueryExpression.Aggregation.AggrSum aggrSum) {
        aggregates.add(aggrSum);
      }

      @Override
      public void visit(QueryExpression.Aggregation.AggrAvg aggrAvg) {
        aggregates.add(aggrAvg);
      }

      @Override
      public void visit(QueryExpression.Aggregation.AggrArrayAgg aggrArrayagg) {
        aggregates.add(aggrArrayagg);
      }
    });

    return aggregates;
  }

  /**
   * Checks if path vertices are aggregated;
   */
  private static QueryPath isPathAggregation(QueryExpression.Aggregation aggregation,
      Map<QueryVariable, QueryPath> pathVariables) {
    // Returns the path holding the first variable of the aggregation that lies on a path, in the
    // order getVariables returns them, unless the aggregated expression itself contains another
    // aggregate; null when neither holds.
    boolean hasAggregates = getAggregates(((QueryExpression.Aggregation.AbstractAggregation)aggregation).getExp()).size() > 0;

    for (QueryVariable variable : oracle.pgql.lang.ir.PgqlUtils.getVariables(aggregation)) {
      if (pathVariables.containsKey(variable) && !hasAggregates) {
        return pathVariables.get(variable);
      }
    }

    return null;
  }

  private static void addSubSelectElements(QueryExpression queryExpression,
      List<ExpAsVar> subSelectProj, Set<String> subSelectVars,
      Map<QueryExpression.Aggregation, PathTranslator.PathAggregateInfo> pathAggregations,
      Map<QueryVariable, QueryPath> pathVariables,
      boolean addProjection,
      Map<String, Pair<Boolean, QueryVariable>> variables,
      Set<QueryVertex> commonJoinVertices,
      Set<QueryVertex> commonVertices) {

    List<QueryExpression> queryExpressions =
        getSubSelectElements(queryExpression, pathAggregations, pathVariables, variables, commonJoinVertices, commonVertices);

    // With addProjection false the list is discarded; the call is still made for the side effects
    // of getSubSelectElements.
    for (QueryExpression exp : queryExpressions) {
      if (addProjection) {
        addSubSelectExpression(exp, subSelectVars, subSelectProj);
      }
    }
  }

  /**
   * De-duplicates by escaped text while naming the element by the raw text, so the column name
   * matches what escapePropertyAccess quotes for parent references.
   */
  private static void addSubSelectExpression(QueryExpression exp, Set<String> subSelectVars, List<ExpAsVar> subSelectProj) {
    String subSelectVar = exp.toString();
    String escapedVar = PgqlUtils.escapeAndEnquoteIdentifier(subSelectVar);

    if (!subSelectVars.contains(escapedVar)) {
      subSelectProj.add(new ExpAsVar(exp, subSelectVar, false));
      subSelectVars.add(escapedVar);
    }
  }

  private static int getCompatibleKeyColumns(QueryVertex vertex, GraphPattern graphPattern, MetadataConnector metadataConnector) {
    // The binding is regenerated from the pattern and lists every table the vertex may be bound
    // to. Example: key types [VARCHAR2, NUMBER] and [CHAR, INTEGER] agree by family and give 2,
    // while a one-column key against a two-column key gives INCOMPATIBLE_COLS.
    TableTranslator.VariableTableBinding variableTableBinding =
        TableTranslator.generateVariableTableBinding(graphPattern, metadataConnector);

    int numKeyColumns = INCOMPATIBLE_COLS;
    List<String> keyTypes = null;

    for (String table : variableTableBinding.vertexTableMap.get(vertex)) {
      List<String> currentKeyTypes = metadataConnector.getVertexTableKeyTypes(table);

      if (keyTypes == null) {
        keyTypes = currentKeyTypes;
        numKeyColumns = currentKeyTypes.size();
      } else {
        if (currentKeyTypes.size() != numKeyColumns) {
          return INCOMPATIBLE_COLS;
        }

        for (int i = 0; i < numKeyColumns; i++) {
          if (!areCompatibleTypes(currentKeyTypes.get(i), keyTypes.get(i))) {
            return INCOMPATIBLE_COLS;
          }
        }
      }
    }

    return numKeyColumns;
  }

  private static boolean areCompatibleTypes(String type1, String type2) {
    // A missing type never counts as compatible, even when both sides are missing.
    if (type1 == null || type2 == null) {
      return false;
    }

    if (type1.equals(type2)) {
      return true;
    }

    return getTypeFamily(type1).equals(getTypeFamily(type2));
  }

  /**
   * Maps an Oracle data type to the family of types it is compatible with.
   */
  private static String getTypeFamily(String type) {
    // Types not listed map to themselves, so such types are compatible only when their names are
    // identical.
    switch (type) {
      case "CHAR":
      case "VARCHAR2":
      case "CHARACTER":
      case "VARCHAR":
        return "CHAR";
      case "NCHAR":
      case "NVARCHAR2":
      case "NATIONAL CHARACTER":
      case "NATIONAL CHAR":
        return "NCHAR";
      case "NUMBER":
      case "FLOAT":
      case "BINARY_FLOAT":
      case "BINARY_DOUBLE":
      case "NUMERIC":
      case "DECIMAL":
      case "DEC":
      case "INTEGER":
      case "INT":
      case "DOUBLE PRECISION":
      case "REAL":
        return "NUMBER";
      case "DATE":
      case "TIMESTAMP":
        return "DATE";
      //TODO: add other types
    }

    return type;
  }
}
