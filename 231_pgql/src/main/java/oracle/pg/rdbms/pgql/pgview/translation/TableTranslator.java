/*
 * Assigns each vertex and edge variable of a graph pattern or path a set of candidate table names,
 * then lists every consistent choice of exactly one table per variable. Label sets become table
 * sets through the MetadataConnector. A fixpoint loop then prunes edge tables whose source or
 * destination table no vertex end can take, and vertex tables that some attached edge cannot
 * reach. Enumeration splits on the variable with the fewest options above one, re-prunes each
 * branch, and flattens a branch once every variable is down to one table. Path variables carry a
 * constant value instead of tables and never cause a split.
 */
package oracle.pg.rdbms.pgql.pgview.translation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.pg.rdbms.pgql.pgview.metadata.MetadataConnector;
import oracle.pgql.lang.ir.GraphPattern;
import oracle.pgql.lang.ir.QueryEdge;
import oracle.pgql.lang.ir.QueryPath;
import oracle.pgql.lang.ir.QueryVariable;
import oracle.pgql.lang.ir.QueryVertex;
import oracle.pgql.lang.ir.VertexPairConnection;

/**
 * Translates graph pattern into a set of table instantiations
 * <p>
 * Algorithm:
 * <p>
 * {@link LabelTranslator#generateVariableLabelMap} creates a map of valid labels for each vertex or edge of the
 * query.
 * <p>
 * {@link #generateVariableTableBinding} creates a "partially instantiated" table binding from
 * labels to tables. "Partially instantiated" since some variables can still have many tables
 * associated to it.
 * <p>
 * {@link #generateAllPatternInstantiations} does a For loop (using recursion) to try every possible
 * combination. Uses the partially instantiated other methods along the way to cut off bad
 * possibilities as soon as possible.
 * 
 */
public class TableTranslator
{

  /**
   * Generates the partially instantiated Variable -> Tables binding for the vertices, edges and
   * paths of the given graph pattern. Returns null if there is no graph pattern.
   */
  static VariableTableBinding generateVariableTableBinding(GraphPattern graphPattern, MetadataConnector metadataConnector)
  {
    // A null pattern yields null rather than an empty binding, so callers must check for it.
    if (graphPattern == null)
      return null;
    Map<QueryVariable, Set<String>> variableLabelMap = LabelTranslator.generateVariableLabelMap(graphPattern, metadataConnector);
    return generateVariableTableBinding(variableLabelMap, metadataConnector);
  }

  /**
   * Utility for paths
   */
  static VariableTableBinding generateVariableTableBinding(QueryPath queryPath, MetadataConnector metadataConnector)
  {
    Map<QueryVariable, Set<String>> variableLabelMap = LabelTranslator.generateVariableLabelMap(queryPath, metadataConnector);
    VariableTableBinding variableTableBinding = generateVariableTableBinding(variableLabelMap, metadataConnector);
    return variableTableBinding;
  }

  /**
   * Each variable's tables are the union over its labels. For example, labels {A, B} mapping to
   * tables {T1} and {T1, T2} give {T1, T2}. A variable with no labels gets an empty set, which
   * later makes enumeration return no instantiations. The maps are fresh and are mutated in place
   * by the pruning passes.
   */
  private static VariableTableBinding generateVariableTableBinding(final Map<QueryVariable, Set<String>> variableLabelMap, final MetadataConnector metadataConnector)
  {
    final Map<QueryVertex, Set<String>> vertexTableMap = new HashMap<>();
    final Map<QueryEdge, Set<String>> edgeTableMap = new HashMap<>();
    final Map<QueryPath, String> pathTableMap = new HashMap<>();

    for (QueryVariable var : variableLabelMap.keySet())
    {
      Set<String> labels = variableLabelMap.get(var);
      switch (var.getVariableType())
      {
        case VERTEX: {
          Set<String> vertexTables = new HashSet<>();
          for (String label : labels) {
            vertexTables.addAll(metadataConnector.getVertexTablesForLabel(label));
          }
          vertexTableMap.put((QueryVertex) var, vertexTables);
          break;
        }
        case EDGE: {
          Set<String> edgeTables = new HashSet<>();
          for (String label : labels) {
            edgeTables.addAll(metadataConnector.getEdgeTablesForLabel(label));
          }
          edgeTableMap.put((QueryEdge) var, edgeTables);
          break;
        }
        case PATH: {
          QueryPath qp = (QueryPath) var;
          // Paths get no candidate tables, only a constant entry, so they are carried through to
          // flatten unchanged.
          pathTableMap.put(qp, "");
          break;
        }
        default:
          // Any variable type other than vertex, edge or path is rejected here.
          throw new UnsupportedOperationException("Label for a var that is not vertex nor edge");
      }
    }
    return new VariableTableBinding(vertexTableMap, edgeTableMap, pathTableMap);
  }

  /**
   * Generates all possible instantiations (from the given Query Pattern, into tables)
   * 
   */
  static List<Map<QueryVariable, String>> generateAllPatternInstantiations(GraphPattern graphPattern, VariableTableBinding variableTableBinding, MetadataConnector metadataConnector)
  {
    return generateAllPatternInstantiations(graphPattern.getVertices(), graphPattern.getConnections(), variableTableBinding, metadataConnector);
  }

  /**
   * Copies the path's vertices and connections into sets so the core overload can be shared; the
   * copies are raw HashSets.
   */
  static List<Map<QueryVariable, String>> generateAllPatternInstantiations(QueryPath queryPath, VariableTableBinding variableTableBinding, MetadataConnector metadataConnector)
  {
    return generateAllPatternInstantiations(new HashSet(queryPath.getVertices()), new HashSet(queryPath.getConnections()), variableTableBinding, metadataConnector);
  }

  /**
   * Recursive core. It prunes the binding in place, counts options per variable and sorts
   * ascending. It returns one flattened map when every count is 1, and nothing when the smallest
   * count is 0. Otherwise it splits on the first variable with more than one option. For counts
   * a=1, b=2, c=3, it skips a, splits on b into two bindings and recurses on each; the branch
   * re-prunes and then splits c if it still has several options.
   */
  static List<Map<QueryVariable, String>> generateAllPatternInstantiations(Set<QueryVertex> vertices, Set<VertexPairConnection> connections, VariableTableBinding variableTableBinding, final MetadataConnector metadataConnector)
  {
    Map<QueryVariable, Integer> possibilitiesPerVar = new HashMap<>();

    // Pruning runs before counting, so a choice fixed by an earlier split can shrink neighbours'
    // counts, down to 0 or 1, in this call.
    sanitizeWhileMakesSense(variableTableBinding, vertices, connections, metadataConnector);

    variableTableBinding.vertexTableMap.forEach((vertexVar, metadata) -> {
      Integer integer = possibilitiesPerVar.put(vertexVar, metadata.size());
    });
    variableTableBinding.edgeTableMap.forEach((edgeVar, metadata) -> {
      Integer integer = possibilitiesPerVar.put(edgeVar, metadata.size());
    });
    variableTableBinding.pathTableMap.forEach((pathVar, metadata) -> {
      // A path counts as exactly one option, so it never triggers a split or a bail-out.
      Integer integer = possibilitiesPerVar.put(pathVar, 1);
    });

    List<QueryVariable> vars = new ArrayList<>(possibilitiesPerVar.keySet());

    // Ascending order puts any zero-count variable first, and makes the split pick the variable
    // with the fewest options.
    vars.sort(Comparator.comparing(possibilitiesPerVar::get));

    // No variables: no instantiations
    if (vars.size() == 0) {
      return Collections.emptyList();
    }
    else if (possibilitiesPerVar.get(vars.get(0)) > 0 && possibilitiesPerVar.get(vars.get(vars.size() - 1)) == 1) {
      // Last variable has size one, thus all are: We are done
      List<Map<QueryVariable, String>> list = new ArrayList<>();
      list.add(variableTableBinding.flatten());
      return list;
    }

    // Variables with exactly one option are skipped. Because of the sort, a 0 can only be met on
    // the first iteration.
    for (Iterator<QueryVariable> firstToSplit = vars.iterator(); firstToSplit.hasNext();)
    {
      QueryVariable splitAt = firstToSplit.next();
      int numOfPossibleDecisions = possibilitiesPerVar.get(splitAt);

      if (numOfPossibleDecisions == 0) {
        // This var doesn't have any options left: bail.
        return Collections.emptyList();
      }
      else if (numOfPossibleDecisions > 1) {
        // We can split here!
        List<VariableTableBinding> newVariableTablesMaps = variableTableBinding.splitAt(splitAt);

        // Each child binding fixes the split variable to one table. The child results are
        // concatenated, and a child with no valid instantiation contributes nothing.
        return newVariableTablesMaps.stream()
                .flatMap(binding -> generateAllPatternInstantiations(vertices, connections, binding, metadataConnector).stream())
                .collect(Collectors.toList());
      }
    }

    throw new IllegalStateException("Not splittable, but also not every one is singleton");
  }

  /**
   * Repeats until a full round removes nothing. Because of the short-circuit ||, the vertex pass
   * runs only in rounds where the edge pass changed nothing. The loop ends because every effective
   * round strictly shrinks some finite candidate set.
   */
  private static void sanitizeWhileMakesSense(VariableTableBinding variableTablesMap, Set<QueryVertex> vertices, Set<VertexPairConnection> connections, MetadataConnector metadataConnector)
  {
    boolean hasEffect = true;
    while (hasEffect)
    {
      hasEffect = sanitizeEdgeTables(variableTablesMap, connections, metadataConnector)
              || sanitizeVertexTables(variableTablesMap, vertices, connections, metadataConnector);
    }
  }

  /**
   * Removes edge tables whose source or destination table is not possible for the connected
   * vertices. Returns whether it has any effect.
   */
  private static boolean sanitizeEdgeTables(VariableTableBinding variableTablesMap, Set<VertexPairConnection> connections, MetadataConnector metadataConnector)
  {
    // Each edge should be pairwise matched-wise valid with one of the given schemas
    boolean hasEffect = false;
    // Only edge connections are pruned here; path connections pass through untouched.
    for (VertexPairConnection vertexPairConnection : connections)
    {
      QueryVertex src = vertexPairConnection.getSrc();
      QueryVertex dest = vertexPairConnection.getDst();

      Set<String> possibleSrcTables = variableTablesMap.vertexTableMap.get(src);
      Set<String> possibleDestTables = variableTablesMap.vertexTableMap.get(dest);

      if ((vertexPairConnection).getVariableType() == QueryVariable.VariableType.EDGE)
      {
        QueryEdge queryEdge = (QueryEdge) vertexPairConnection;

        Set<String> possibleEdgeTables = variableTablesMap.edgeTableMap.get(queryEdge);

        // Keeps an edge table only if its source table is a candidate of the source vertex and its
        // destination table a candidate of the destination vertex. For example, with edge
        // candidates {E1, E2}, where E2's destination table T3 is not among the destination
        // vertex's {T1}, E2 is dropped.
        Set<String> updatedPossibleEdgeTables = possibleEdgeTables.stream()
                .filter(edgeTable -> possibleSrcTables.contains(metadataConnector.getSrcTable(edgeTable)))
                .filter(edgeTable -> possibleDestTables.contains(metadataConnector.getDstTable(edgeTable)))
                .collect(Collectors.toSet());

        // The filtered set is a subset of the original, so a smaller size means something was
        // removed.
        if (possibleEdgeTables.size() > updatedPossibleEdgeTables.size()) {
          hasEffect = true;
        }

        // The set is replaced with a new one rather than modified, so sets shared with other
        // bindings after splitAt stay intact.
        variableTablesMap.edgeTableMap.put(queryEdge, updatedPossibleEdgeTables);
      }
    }
    return hasEffect;
  }

  /**
   * Also returns whether it has any effect.
   */
  private static boolean sanitizeVertexTables(final VariableTableBinding variableTablesMap, final Set<QueryVertex> vertices, Set<VertexPairConnection> connections, final MetadataConnector metadataConnector)
  {
    boolean hasEffect = false;

    for (QueryVertex vertex : vertices)
    {
      // Builds one set per edge leaving this vertex: the source tables of that edge's remaining
      // candidates. Vertices are compared by identity. Collecting into a set of sets merges
      // identical entries, which does not change the allMatch test below.
      Set<Set<String>> sourceOf = connections.stream()
              .filter(vc -> vc.getVariableType() == QueryVariable.VariableType.EDGE)
              .map(vc -> ((QueryEdge) vc))
              .filter(edge -> edge.getSrc() == vertex)
              .map(edge -> variableTablesMap.edgeTableMap.get(edge))
              .map(set -> set.stream().map(metadataConnector::getSrcTable).collect(Collectors.toSet()))
              .collect(Collectors.toSet());

      Set<Set<String>> destOf = connections.stream()
              .filter(vc -> vc.getVariableType() == QueryVariable.VariableType.EDGE)
              .map(vc -> ((QueryEdge) vc))
              .filter(edge -> edge.getDst() == vertex)
              .map(edge -> variableTablesMap.edgeTableMap.get(edge))
              .map(set -> set.stream().map(metadataConnector::getDstTable).collect(Collectors.toSet()))
              .collect(Collectors.toSet());

      Set<String> possibleVertexTables = variableTablesMap.vertexTableMap.get(vertex);

      // A vertex table survives only if every outgoing edge can start there and every incoming
      // edge can end there. For example, candidates {T1, T3}, with one outgoing edge whose source
      // tables are {T1}, leave {T1}. A vertex with no edges keeps all its tables, since allMatch
      // over nothing is true.
      Set<String> actuallyPossibleVertexTables = possibleVertexTables.stream()
              // must be src and destination table in all possible schemas
              .filter(vertexTable -> sourceOf.stream().allMatch(set -> set.contains(vertexTable)) && destOf.stream().allMatch(set -> set.contains(vertexTable)))
              .collect(Collectors.toSet());

      if (possibleVertexTables.size() > actuallyPossibleVertexTables.size()) {
        hasEffect = true;
      }

      // This is also a replacement rather than an in-place change, for the same sharing reason as
      // the edge pass.
      variableTablesMap.vertexTableMap.put(vertex, actuallyPossibleVertexTables);
    }

    return hasEffect;
  }

  /**
   * Intermediate representation of a pattern: Variables -> Tables
   */
  static class VariableTableBinding
  {
    /**
     * Vertex and edge entries shrink as pruning and splitting proceed. Path entries are never
     * changed after creation.
     */
    final Map<QueryVertex, Set<String>> vertexTableMap;
    final Map<QueryEdge, Set<String>> edgeTableMap;
    final Map<QueryPath, String> pathTableMap;

    /**
     * Stores the given maps without copying, so the binding owns and mutates them from then on.
     */
    private VariableTableBinding(Map<QueryVertex, Set<String>> vertexTableMap, Map<QueryEdge, Set<String>> edgeTableMap, Map<QueryPath, String> pathTableMap)
    {
      this.vertexTableMap = vertexTableMap;
      this.edgeTableMap = edgeTableMap;
      this.pathTableMap = pathTableMap;
    }

    /**
     * Transforms an already reduced binding (one table per variable) into a Variable -> Table map
     * 
     */
    public Map<QueryVariable, String> flatten()
    {
      Map<QueryVariable, String> entityTables = new HashMap<>();

      for (QueryVertex vertex : vertexTableMap.keySet())
      {
        Set<String> vertexTableNames = vertexTableMap.get(vertex);
        // Any variable with zero or several tables makes this throw, so flatten is valid only once
        // every set is a singleton.
        if (vertexTableNames.size() != 1)
          throw new IllegalStateException();
        entityTables.put(vertex, vertexTableNames.iterator().next());
      }

      for (QueryEdge edge : edgeTableMap.keySet())
      {
        Set<String> edgeTableNames = edgeTableMap.get(edge);
        if (edgeTableNames.size() != 1)
          throw new IllegalStateException();
        entityTables.put(edge, edgeTableNames.iterator().next());
      }

      for (QueryPath path : pathTableMap.keySet())
      {
        entityTables.put(path, pathTableMap.get(path));
      }

      return entityTables;
    }

    /**
     * Tries every possibility for a given variable
     */
    List<VariableTableBinding> splitAt(QueryVariable var)
    {
      // Any variable that is not a vertex is handled as an edge.
      if (var.getVariableType() == QueryVariable.VariableType.VERTEX)
      {
        QueryVertex vertex = (QueryVertex) var;
        Set<String> allOptions = vertexTableMap.get(vertex);
        // Yields one binding per candidate. For example, a vertex with {T1, T2} gives two bindings
        // that fix {T1} and {T2} and leave the rest as it was. The outer maps are copied, but the
        // inner sets are shared with this binding, which is why pruning replaces sets instead of
        // modifying them.
        return allOptions.stream().map(chosenMetadata -> {
          Map<QueryVertex, Set<String>> newVertexTableMaps = new HashMap<>(this.vertexTableMap);
          newVertexTableMaps.put(vertex, Collections.singleton(chosenMetadata));

          Map<QueryEdge, Set<String>> newEdgeTableMaps = new HashMap<>(this.edgeTableMap);
          Map<QueryPath, String> newPathTableMaps = new HashMap<>(this.pathTableMap);

          return new VariableTableBinding(newVertexTableMaps, newEdgeTableMaps, newPathTableMaps);
        }).collect(Collectors.toList());
      }
      else
      {
        QueryEdge edge = (QueryEdge) var;
        Set<String> allOptions = edgeTableMap.get(edge);
        return allOptions.stream().map(chosenMetadata -> {
          Map<QueryVertex, Set<String>> newVertexTableMaps = new HashMap<>(this.vertexTableMap);
          Map<QueryEdge, Set<String>> newEdgeTableMaps = new HashMap<>(this.edgeTableMap);
          newEdgeTableMaps.put(edge, Collections.singleton(chosenMetadata));

          Map<QueryPath, String> newPathTableMaps = new HashMap<>(this.pathTableMap);

          return new VariableTableBinding(newVertexTableMaps, newEdgeTableMaps, newPathTableMaps);
        }).collect(Collectors.toList());
      }
    }

    /**
     * True as soon as the binding holds any path variable.
     */
    public boolean hasPathTable()
    {
      return pathTableMap.size() > 0;
    }
  }

}
