/*
 * Gathers, once in the constructor, the per-variable facts that translation later queries. These
 * are the connections touching each vertex and at which end, which of those vertices also appear
 * in parent-query connections, single-vertex filter expressions, per-path end filters, and which
 * variables have property accesses. The order matters: local connections come first, then parent
 * connections (kept only for vertices already seen), then an empty constraint list for every
 * connected vertex, then constraint assignment, then PathTranslator.pushFilters for each path, and
 * last the property scan. The public methods answer join and subquery questions from this state
 * and from the SubqueryInfo.
 */
package oracle.pg.rdbms.pgql.pgview.translation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.pg.rdbms.pgql.QueryContext;
import oracle.pg.rdbms.pgql.pgview.util.Pair;
import oracle.pgql.lang.ir.ExpAsVar;
import oracle.pgql.lang.ir.PgqlUtils;
import oracle.pgql.lang.ir.QueryExpression;
import oracle.pgql.lang.ir.QueryPath;
import oracle.pgql.lang.ir.QueryVariable;
import oracle.pgql.lang.ir.QueryVertex;
import oracle.pgql.lang.ir.VertexPairConnection;
import oracle.pgql.lang.util.AbstractQueryExpressionVisitor;

public class TranslationInfo
{
  /**
   * Each vertex maps to its (connection, end) pairs in insertion order. A self-loop adds two pairs
   * to the same vertex.
   */
  private final Map<QueryVariable, List<Pair<VertexPairConnection, Position>>> vertexConnections;
  /**
   * Holds parent-query connections, but only for vertices that also appear in this query's own
   * connections.
   */
  private final Map<QueryVariable, List<Pair<VertexPairConnection, Position>>> commonVertexConnections;
  /**
   * Maps each vertex to the filters whose only variable is that vertex. Every vertex in
   * vertexConnections has a list, possibly empty.
   */
  private final Map<QueryVariable, List<QueryExpression>> vertexConstraints;
  /**
   * Variables used in a property access in the select elements or in any constraint.
   */
  private final Set<QueryVariable> varsWithProperties;
  private final Map<QueryPath, PathFilters> pathConstraints;
  private final Map<QueryExpression.Aggregation, PathTranslator.PathAggregateInfo> pathAggregations;

  public final QueryTranslator.SubqueryInfo subqueryInfo;

  public TranslationInfo(List<ExpAsVar> subSelectElems, Set<VertexPairConnection> connections, Set<QueryExpression> constraints, Map<QueryExpression.Aggregation, PathTranslator.PathAggregateInfo> pathAggregations, QueryContext ctx, QueryTranslator.SubqueryInfo subqueryInfo)
  {
    this.pathAggregations = pathAggregations;
    this.subqueryInfo = subqueryInfo;

    this.vertexConnections = new HashMap<>();
    this.commonVertexConnections = new HashMap<>();
    this.vertexConstraints = new HashMap<>();
    this.pathConstraints = new HashMap<>();

    // Collect the connections and map them to vertices.
    // If connection is a path, create a PathFilters object for it
    connections.forEach(connection -> {
      // The returned pairs are the same objects stored in vertexConnections, so PathFilters shares
      // them, and reverseFilter's position changes are visible through this map too.
      Pair<VertexPairConnection, Position> src = this.addVertexConnection(connection.getSrc(), connection, Position.SRC);
      Pair<VertexPairConnection, Position> dst = this.addVertexConnection(connection.getDst(), connection, Position.DST);

      if (connection.getVariableType() == QueryVariable.VariableType.PATH) {
        QueryPath queryPath = (QueryPath) connection;
        pathConstraints.put(queryPath, new PathFilters(queryPath, src, dst));
      }
    });

    // addParentVertexConnection returns null for a vertex not seen locally, so a parent path gets
    // PathFilters only when both of its ends are local vertices.
    subqueryInfo.parentConnections.forEach(connection -> {
      Pair<VertexPairConnection, Position> src = this.addParentVertexConnection(connection.getSrc(), connection, Position.SRC);
      Pair<VertexPairConnection, Position> dst = this.addParentVertexConnection(connection.getDst(), connection, Position.DST);

      if (connection.getVariableType() == QueryVariable.VariableType.PATH && src != null && dst != null) {
        QueryPath queryPath = (QueryPath) connection;
        pathConstraints.put(queryPath, new PathFilters(queryPath, src, dst));
      }
    });

    // Ensures addVertexConstraint and pushFilters find a list for every connected vertex instead
    // of null.
    for(QueryVariable vertex : this.vertexConnections.keySet()){
      if(!this.vertexConstraints.containsKey(vertex)){
        this.vertexConstraints.put(vertex, new ArrayList<>());
      }
    }

    for (QueryExpression constraint : constraints)
    {
      // Check each constraint to see if it matches to a vertexConstraint
      Set<QueryVariable> variables = PgqlUtils.getVariables(constraint);
      for (QueryVariable vertex : vertexConnections.keySet())
      {
        // A constraint goes to the first vertex, in map order, that is its only variable. For
        // example, a filter mentioning only n goes to n, while one mentioning n and m goes
        // nowhere. A constraint with no variables passes allMatch for any vertex, so it attaches
        // to whichever vertex is visited first.
        if (variables.stream().allMatch((variable -> variable.equals(vertex))))
        {
          this.addVertexConstraint((QueryVertex) vertex, constraint);
          break;
        }
      }
    }

    // Now vertexConnections and vertexConstraints are initialized
    // Let's push them
    for (QueryPath qp : pathConstraints.keySet())
    {
      // This must follow the loops above, since it receives the fully built connection and
      // constraint maps.
      PathTranslator.pushFilters(qp, pathConstraints.get(qp), vertexConnections, vertexConstraints, pathAggregations, ctx);
    }

    this.varsWithProperties = new HashSet<>();
    // Get variables from select elements
      AbstractQueryExpressionVisitor visitor = new AbstractQueryExpressionVisitor() {

        @Override
        public void visit(QueryExpression.PropertyAccess propAccess) {
          TranslationInfo.this.varsWithProperties.add(ExpressionTranslator.getQueryVariable(propAccess.getVariable()));
        }
      };

    // Property accesses are scanned in both the select elements and the constraints, including
    // constraints not attached to any vertex.
    subSelectElems.forEach((expAsVar -> expAsVar.getExp().accept(visitor)));

    // Get variables from constraints
    constraints.forEach((c -> c.accept(visitor)));
  }

  public Map<QueryVariable, List<Pair<VertexPairConnection, Position>>> getVertexConnections()
  {
    return this.vertexConnections;
  }

  public List<Pair<VertexPairConnection, Position>> getCommonVertexConnections(QueryVariable vertex)
  {
    List<Pair<VertexPairConnection, Position>> connections = this.commonVertexConnections.get(vertex);
    // Returns an empty list, never null, for a vertex with no common connections.
    return connections == null ? Collections.emptyList() : connections;
  }

  public PathFilters getPathFilters(QueryPath queryPath)
  {
    // Null for a path that has no filters.
    return pathConstraints.get(queryPath);
  }

  public Map<QueryExpression.Aggregation, PathTranslator.PathAggregateInfo> getPathAggregations()
  {
    return pathAggregations;
  }

  /**
   * True when the vertex's properties are read, or when no edge touches it (only paths, or no
   * connections at all). Otherwise it is true only for a parent vertex that has no common
   * connection in this query.
   */
  public boolean needVertexConnectionJoin(QueryVariable vertex)
  {
    // If any other pieces of query have reference to the vertex we need to include all properties
    // i.e. joining the vertex table
    if (varsWithProperties.contains(vertex))
    {
      return true;
    }

    Pair<VertexPairConnection, Position> pair = getEdgeConnection(vertex);
    if (pair == null)
    {
      // This vertex is not linked to an edge - need it for storing properties
      return true;
    }

    return this.isParentVertex(vertex.getName()) && !this.commonVertexConnections.containsKey(vertex);
  }

  public boolean needParentLabelJoin(QueryVariable vertex)
  {
    // In parent-WHERE mode this is always false. Otherwise it follows isParentVertex.
    if (isForParentWhere()){
      return false;
    }

    return this.isParentVertex(vertex.getName());
  }

  /**
   * Appends the pair, creating the vertex's list on first use.
   */
  private Pair<VertexPairConnection, Position> addVertexConnection(QueryVertex vertex, VertexPairConnection connection, Position position)
  {
    if (!this.vertexConnections.containsKey(vertex))
    {
      this.vertexConnections.put(vertex, new ArrayList<>());
    }

    Pair<VertexPairConnection, Position> pair = new Pair<>(connection, position);
    this.vertexConnections.get(vertex).add(pair);

    return pair;
  }

  /**
   * Returns null and records nothing when the vertex has no local connection.
   */
  private Pair<VertexPairConnection, Position> addParentVertexConnection(QueryVertex vertex, VertexPairConnection connection, Position position)
  {
    Pair<VertexPairConnection, Position> pair = null;

    if (this.vertexConnections.containsKey(vertex))
    {
      if (!this.commonVertexConnections.containsKey(vertex))
      {
        this.commonVertexConnections.put(vertex, new ArrayList<>());
      }

      pair = new Pair<>(connection, position);
      this.commonVertexConnections.get(vertex).add(pair);
    }

    return pair;
  }

  /**
   * Relies on the list created in the constructor; a vertex without one would throw a
   * NullPointerException.
   */
  private void addVertexConstraint(QueryVertex vertex, QueryExpression exp)
  {
    this.vertexConstraints.get(vertex).add(exp);
  }

  /**
   * Returns the first edge pair in insertion order, skipping paths, or null if there is none.
   */
  public Pair<VertexPairConnection, Position> getEdgeConnection(QueryVariable vertex)
  {
    if (this.vertexConnections.containsKey(vertex))
    {
      for (Pair<VertexPairConnection, Position> connection : this.vertexConnections.get(vertex))
      {
        if (connection.first.getVariableType() == QueryVariable.VariableType.EDGE)
        {
          return connection;
        }
      }
    }

    return null;
  }

  public boolean isNotCommonVariableInSubquery(String variable) {
    // True when there are no parent variables at all, or when this name is not one of them.
    return this.subqueryInfo.parentVariables.size() == 0 || !this.isParentVariable(variable);
  }

  public boolean isParentVariable(String variable){
    return this.subqueryInfo.parentVariables.containsKey(variable);
  }

  /**
   * Without group-by info, or in parent-WHERE mode, any parent variable counts. Otherwise group-by
   * variables count, and other parent variables count only inside an aggregate.
   */
  public boolean isParentVertex(String vertex){
    if (this.subqueryInfo.forParentWhere || this.subqueryInfo.parentGbVariables == null)
    {
      return this.subqueryInfo.parentVariables.containsKey(vertex);
    }

    return this.subqueryInfo.parentGbVariables.containsKey(vertex) ||
        (this.subqueryInfo.parentVariables.containsKey(vertex) && this.isInsideAggregate());
  }

  public boolean isForParentWhere(){
    return this.subqueryInfo.forParentWhere;
  }

  public boolean isInsideAggregate(){
    return this.subqueryInfo.insideAggregate;
  }

  /**
   * Reads the boolean first element stored for the parent variable. Variables that are not parent
   * variables give false.
   */
  public boolean canSplitId(String variable){
    if(this.subqueryInfo.parentVariables.containsKey(variable)){
      return this.subqueryInfo.parentVariables.get(variable).first;
    }
    return false;
  }

  public enum Position
  {
    SRC, DST
  }

  /**
   * Holds one filter for each end of a path, each of which collects vertices, connections and
   * constraints.
   */
  public static class PathFilters {

    public static class Filter {

      /**
       * Counts pushFilter calls, not merged items, and is not reset by emptyFilter or
       * removeConstraints.
       */
      private int pushedConstraints = 0;

      /**
       * The path's end vertex, restored into vertices by removeConstraints.
       */
      QueryVertex vertex;

      Pair<VertexPairConnection, Position> connection;
      Set<QueryVertex> vertices;
      Set<QueryExpression> constraints;
      Set<VertexPairConnection> connections;

      public Filter(QueryVertex vertex, VertexPairConnection connection) {
        // The position stays null until reverseFilter sets it.
        this(vertex, new Pair<VertexPairConnection, Position>(connection, null));
      }

      public Filter(QueryVertex vertex, Pair<VertexPairConnection, Position> connection) {
        this.vertex = vertex;
        this.connection = connection;
        this.vertices = new HashSet<>();
        this.vertices.add(vertex);

        this.constraints = new HashSet<>();
        this.connections = new HashSet<>();
      }

      /**
       * Replaces all three sets with new empty ones, so after this call vertices no longer
       * contains this end's own vertex.
       */
      public void emptyFilter() {
        this.vertices = new HashSet<>();
        this.constraints = new HashSet<>();
        this.connections = new HashSet<>();
      }

      /**
       * Unions the other filter's sets into this one and adds one to the weight per call, however
       * much was merged.
       */
      public void pushFilter(Filter filter) {
        this.vertices.addAll(filter.vertices);
        this.connections.addAll(filter.connections);
        this.constraints.addAll(filter.constraints);

        pushedConstraints++;
      }

      public int filterWeight() {
        return pushedConstraints;
      }

      public void removeConstraints() {
        this.emptyFilter();
        this.vertices.add(this.vertex);
      }

      /**
       * Keeps only this end's vertex and its own single-vertex constraints, with no connections.
       * The map must hold a list for the vertex, since addAll rejects null.
       */
      public void removeConnections(Map<QueryVariable, List<QueryExpression>> vertexConstraints) {
        this.removeConstraints();
        this.constraints.addAll(vertexConstraints.get(this.vertex));
      }
    }

    Filter srcFilter;
    Filter dstFilter;

    /**
     * In the constructor's call sites both pairs are non-null, and each belongs to the
     * vertexConnections list for its end.
     */
    public PathFilters(QueryPath queryPath, Pair<VertexPairConnection, Position> src, Pair<VertexPairConnection, Position> dst) {
      this.srcFilter = new Filter(queryPath.getSrc(), src);
      this.dstFilter = new Filter(queryPath.getDst(), dst);
    }

    /**
     * Swaps the two ends and rewrites their positions. The former destination filter becomes the
     * source with position SRC, and the former source becomes the destination with position DST.
     * The pairs are shared with vertexConnections, so the map sees the change too.
     */
    public void reverseFilter(){
      Filter aux = this.dstFilter;
      this.dstFilter = this.srcFilter;
      this.srcFilter = aux;

      srcFilter.connection.second = Position.SRC;
      dstFilter.connection.second = Position.DST;
    }
  }
}
